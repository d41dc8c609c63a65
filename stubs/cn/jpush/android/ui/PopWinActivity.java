// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: PopWinActivity.
package cn.jpush.android.ui;

import android.app.Activity;

/** Stand-in for the JPush SDK pop-up activity (its Android client is not served): only the members its callers use. */
public class PopWinActivity extends Activity {
}

// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: e_2.
package cn.jpush.android;

import android.content.Context;

/** Stand-in for the JPush SDK settings (most notifications kept) (its Android client is not served): only the members its callers use. */
public final class e_2 {
    public static int a(Context context) {
        return 5;
    }
}

// Stand-in for the Umeng share SDK (not served by Maven Central): the base of the WeChat callback activity.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The real one hands WeChat's answer to the SDK and closes; here there is no SDK to hand it to,
 * so it takes the intent and closes, and the user is back where the share or sign-in began.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}

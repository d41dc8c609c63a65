/*
 * Alternative splash screen. It shows the splash layout and, on each resume, saves any session
 * from the launch intent, opens the homepage or the login screen, and then finishes.
 */
package com.zaltatro.dalvatec.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvatec.app_framework.model.ModelManager;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.find.entity.KugouJumpPageInfo;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.utils.IntentJumpParser;
import com.zaltatro.dalvatec.utils.Navigator;

public class SplashActivityA extends Activity {
    private final String TAG = SplashActivityA.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on the UI thread, so runOnUiThread runs each runnable at once and in
        // order: navigation first, then finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                KugouJumpPageInfo jumpPageInfo = null;
                if (null != intent) {
                    jumpPageInfo = IntentJumpParser.parseJumpPageInfo(intent);
                }
                // Only a non-empty session_id is saved, and it is saved before the session check
                // so that it counts toward choosing the homepage.
                if (null != jumpPageInfo && !TextUtils.isEmpty(jumpPageInfo.session_id)) {
                    ModelManager.getManager().getModel(SplashActivityA.this, LoginModel.class)
                            .saveSession(jumpPageInfo.session_id, jumpPageInfo.user_id, jumpPageInfo.kugou_id);
                }

                if (UserSession.hasSession() && !UserSession.isFirstEditUserInfo()) {
                    Navigator.startHomepage(getApplicationContext(), jumpPageInfo);
                } else {
                    Navigator.startLoginActivity(SplashActivityA.this);
                }
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips finish when the activity is already finishing, for example after an
                // earlier resume already requested it.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }
}

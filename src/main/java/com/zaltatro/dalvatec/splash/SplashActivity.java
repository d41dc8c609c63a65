/*
 * Routes the app launch. It drops a duplicate launcher start, clears stored login data once, saves
 * any session carried in the incoming intent, then opens the homepage or the login screen and
 * closes itself. onCreate runs the relaunch check first and only then handleJumpIntent, which
 * always ends in finish().
 */
package com.zaltatro.dalvatec.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.find.entity.KugouJumpPageInfo;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.utils.IntentJumpParser;
import com.zaltatro.dalvatec.utils.Navigator;

public class SplashActivity extends BaseDalvatecActivity{
    private final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only intents without a jump_to_page extra (read with a default of -1) are checked. When
        // this activity is not the task root and was started as MAIN/LAUNCHER, a task is already
        // running, so this instance finishes instead of restarting the flow.
        if (null != intent && intent.getIntExtra("jump_to_page", -1) == -1) {
            if (!isTaskRoot()) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        handleJumpIntent();

    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_splash, null);
    }

    @Override
    public void initViewOnAnimEnd(View mRoot) {

    }

    private void handleJumpIntent() {
        // The flag defaults to true. The first run therefore clears login data and writes false,
        // and every later launch skips the clearing.
        boolean isNeedClearData = PreferenceStore.getBoolean("clear_login_v132", true);
        if (isNeedClearData) {
            PreferenceStore.putBoolean("clear_login_v132", false);
            getModel(LoginModel.class).clearLoginData();
        }

        Intent intent = getIntent();
        KugouJumpPageInfo jumpPageInfo = null;
        if (null != intent) {
            jumpPageInfo = IntentJumpParser.parseJumpPageInfo(intent);
        }
        // A session is saved only when the parsed info has a non-empty session_id. It must be
        // saved before the UserSession check below so that a session passed in the intent can lead
        // straight to the homepage.
        if (null != jumpPageInfo && !TextUtils.isEmpty(jumpPageInfo.session_id)) {
            getModel(LoginModel.class).saveSession(jumpPageInfo.session_id, jumpPageInfo.user_id, jumpPageInfo.kugou_id);
        }

        // The homepage also requires the user to be past first profile editing; otherwise login is
        // shown. jumpPageInfo, possibly null, is forwarded to the homepage.
        if (UserSession.hasSession() && !UserSession.isFirstEditUserInfo()) {
            Navigator.startHomepage(SplashActivity.this, jumpPageInfo);
        } else {
            Navigator.startLoginActivity(SplashActivity.this);
        }
        finish();
    }

}

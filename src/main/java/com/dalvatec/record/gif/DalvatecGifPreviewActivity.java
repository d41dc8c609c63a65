/*
 * Hosts the GIF preview screen. It keeps the screen on, goes full screen and hides the status bar,
 * then gives its launch extras to a new DalvatecGifPreviewFragment as that fragment's arguments.
 * The remaining lifecycle overrides only log pause and resume or pass through to the base class.
 */
package com.dalvatec.record.gif;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.utils.ActivityUtils;
import com.dalvatec.utils.Logger;

public class DalvatecGifPreviewActivity extends BaseActivity {
    public final String TAG="DalvatecGifPreviewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are added before super.onCreate, and the status bar is hidden only
        // after it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        ActivityUtils.hideStatusBar(this);
    }


    @Override
    protected BasePageFragment onCreateMainFragment(Bundle savedInstanceState) {
        BasePageFragment basePageFragment = null;
        Intent intent = this.getIntent();
        Bundle bundle = null;
        if (null != intent) {
            // With no intent the fragment gets null arguments.
            bundle = intent.getExtras();
        }
        basePageFragment = new DalvatecGifPreviewFragment();
        basePageFragment.setArguments(bundle);
        return basePageFragment;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
    }
}

package com.zaltatro.dalvatec;

import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BaseActivity;

/**
 * An empty page host for tests that push the app's pages onto an activity of their own.
 */
public class PageHostActivity extends BaseActivity {
    @Override
    public void initViewOnAnimEnd(View view) {
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return null;
    }
}

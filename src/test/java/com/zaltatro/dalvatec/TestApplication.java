package com.zaltatro.dalvatec;

import com.dalvatec.app_framework.BaseApplication;
import com.zaltatro.dalvatec.utils.ContextHolder;

/**
 * Test stand-in for the app's Application until DalvaTecApplication is in the build: the framework
 * base with ContextHolder set, as the app's start does.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void onMainProcessCreate() {
        ContextHolder.init(this);
    }

    @Override
    public void onOtherProcessCreate(String processName) {
        ContextHolder.init(this);
    }
}

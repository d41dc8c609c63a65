package com.dalvatec.app_framework;

/**
 * The framework's Application for its own tests, until the app's Application is in the build.
 */
public class FrameworkTestApp extends BaseApplication {
    @Override
    protected void onMainProcessCreate() {
    }

    @Override
    protected void onOtherProcessCreate(String processName) {
    }
}

package com.dalvatec.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Window setup shared by the full-screen pages.
 */
public class ActivityUtils {

    /**
     * Makes the window full screen so the status bar stays hidden while the page shows.
     */
    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}

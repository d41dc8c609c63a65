/*
 * Reads the screen's width and height in pixels from the application context's display metrics,
 * looked up again on each call.
 */
package com.zaltatro.dalvatec.utils;

import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    private static DisplayMetrics getMetrics() {
        return ContextHolder.getAppContext().getResources().getDisplayMetrics();
    }
}

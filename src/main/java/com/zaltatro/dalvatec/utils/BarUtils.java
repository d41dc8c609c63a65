/*
 * Reads the status bar height in pixels by resolving the platform dimen by name at run time.
 */
package com.zaltatro.dalvatec.utils;

import android.content.Context;

public class BarUtils {

    /**
     * 状态栏高度, 取系统 dimen status_bar_height, 没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no resource matches.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}

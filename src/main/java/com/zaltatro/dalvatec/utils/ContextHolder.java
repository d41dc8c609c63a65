/*
 * Holds the application context of whatever context init receives in a static field for code with
 * no context at hand. getAppContext throws NullPointerException until init has run.
 */
package com.zaltatro.dalvatec.utils;

import android.content.Context;

/**
 * 存放context
 */

public class ContextHolder {
    private static Context sContext;


    public static void init(Context context) {
        ContextHolder.sContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        if (sContext == null) {
            throw new NullPointerException("u should init first");
        }
        return sContext;
    }
}

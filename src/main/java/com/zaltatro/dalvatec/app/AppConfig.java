package com.zaltatro.dalvatec.app;

import android.content.pm.ApplicationInfo;

import com.zaltatro.dalvatec.utils.ContextHolder;

/**
 * Build-time switches of the app.
 */
public class AppConfig {

    /**
     * True for a debuggable build, which talks to the test addresses.
     */
    public static boolean isDebug() {
        return (ContextHolder.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

package com.dalvatec.api;

import android.app.Activity;

/**
 * Lets the host report the signed-in user, whether one is signed in, and their video count.
 */
public interface ModuleInfoApi {
    String getUserId();

    boolean checkLogin(Activity activity);

    int getVideoCount();
}

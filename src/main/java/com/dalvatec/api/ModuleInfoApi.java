package com.dalvatec.api;

import android.app.Activity;

/**
 * Lets the host report which module it serves and whether it can run.
 */
public interface ModuleInfoApi {
    int getVersionCode();

    String getModuleName();

    boolean isAvailable(Activity activity);
}

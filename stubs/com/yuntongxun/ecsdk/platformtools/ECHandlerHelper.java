// Stub, plain stand-in for the IM SDK, not in the tree: ECHandlerHelper.
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the IM SDK class ECHandlerHelper, which is not in the tree: only the members its callers use. */
public final class ECHandlerHelper {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    public static void postRunnOnUI(Runnable r) {
        UI.post(r);
    }

    public static void postDelayedRunnOnUI(Runnable r, long delayMillis) {
        UI.postDelayed(r, delayMillis);
    }
}

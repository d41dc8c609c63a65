// Stub, plain stand-in: Tencent ttpic context holder.
package com.tencent.ttpic.util;

import android.content.Context;

/**
 * Stand-in for the ttpic SDK's global context holder, set when the camera view is created.
 */
public class VideoGlobalContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}

// Stub, plain stand-in for the Alibaba feedback SDK (its service cannot be had): it keeps what the app hands it.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Alibaba feedback SDK, whose feedback page talks to Alibaba's service: the extra
 * info the app sets is kept, and opening the feedback page is counted instead of shown.
 */
public final class FeedbackAPI {

    /**
     * The context the SDK is set up with; nothing sets it in this stand-in.
     */
    public static Context mContext;

    private static JSONObject appExtInfo;
    private static int openCount;

    private FeedbackAPI() {
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    public static void openFeedbackActivity() {
        openCount++;
    }

    public static JSONObject getAppExtInfo() {
        return appExtInfo;
    }

    public static int getOpenCount() {
        return openCount;
    }
}

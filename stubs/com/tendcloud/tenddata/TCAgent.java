// Stub, plain stand-in: TalkingData's analytics agent (not served); page views are not reported anywhere.
package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stub (plain stand-in): the start-up init and the page start / end calls of the app's base pages; no SDK, nothing sent.
 */
public class TCAgent {

    public static void init(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}

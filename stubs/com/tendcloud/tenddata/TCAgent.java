// Stub, plain stand-in for the TalkingData analytics SDK (not served): it keeps the page reported as shown and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    private static Context context;
    private static String currentPage;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void onPageStart(Context pageContext, String pageName) {
        currentPage = pageName;
    }

    public static void onPageEnd(Context pageContext, String pageName) {
        if (pageName != null && pageName.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static String getCurrentPage() {
        return currentPage;
    }
}

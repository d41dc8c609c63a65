// Stub, plain stand-in for the IM SDK, not in the tree: SessionInfo.
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.core.service.AppInfo;

/** Stand-in for the IM SDK session of the logged-in IM user, which is not in the tree: only the members its callers use. */
public final class SessionInfo {
    private static String userId = "";
    private static String fileServerUrl = "";

    /**
     * Set by the service stand-in when a login succeeds.
     */
    public static void set(String user, String fileServer) {
        userId = user == null ? "" : user;
        fileServerUrl = fileServer == null ? "" : fileServer;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserName() {
        return userId;
    }

    public static String getFileServerUrl() {
        return fileServerUrl;
    }

    public static String getAccountPrefix() {
        return AppInfo.appId;
    }

    public static String getAppId() {
        return AppInfo.appId;
    }
}

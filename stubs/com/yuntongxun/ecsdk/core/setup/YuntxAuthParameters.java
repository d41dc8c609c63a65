// Stub, plain stand-in for the IM SDK, not in the tree: YuntxAuthParameters.
package com.yuntongxun.ecsdk.core.setup;

/** Stand-in for the IM SDK login parameters handed to the service, which is not in the tree: only the members its callers use. */
public class YuntxAuthParameters {
    private final String userId;
    private final String password;
    private final int mode;

    public YuntxAuthParameters(String userId, String password, int mode) {
        this.userId = userId;
        this.password = password;
        this.mode = mode;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public int getMode() {
        return mode;
    }
}

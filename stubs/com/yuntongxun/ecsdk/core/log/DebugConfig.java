// Stub, plain stand-in for the IM SDK, not in the tree: DebugConfig.
package com.yuntongxun.ecsdk.core.log;

/** Stand-in for the IM SDK debug switch, which is not in the tree: only the members its callers use. */
public final class DebugConfig {
    private static boolean debugEnabled;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }
}

// Stub, plain stand-in for the IM SDK, not in the tree: SetupConfig.
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.core.params.SessionParams;

/** Stand-in for the IM SDK setup config, which is not in the tree: only the members its callers use. */
public final class SetupConfig {
    private static final SessionParams PARAMS = new SessionParams();

    public static SessionParams getSessionParams() {
        return PARAMS;
    }
}

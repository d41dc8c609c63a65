// Stub, plain stand-in for the IM SDK, not in the tree: SetupFlags.
package com.yuntongxun.ecsdk.core.setup;

/** Stand-in for the IM SDK feature flags, which is not in the tree: only the members its callers use. */
public final class SetupFlags {
    public static boolean isCallTypeSupported() {
        return false;
    }
}

// Stub, plain stand-in for the IM SDK, not in the tree: ConfigNotifier.
package com.yuntongxun.ecsdk.core.common;

/** Stand-in for the IM SDK config change notice, which is not in the tree: only the members its callers use. */
public final class ConfigNotifier {
    public static void notifyChanged() {
    }
}

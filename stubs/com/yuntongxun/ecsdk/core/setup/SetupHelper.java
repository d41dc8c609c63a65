// Stub, plain stand-in for the IM SDK, not in the tree: SetupHelper.
package com.yuntongxun.ecsdk.core.setup;

import android.content.Context;

/** Stand-in for the IM SDK setup helper, which is not in the tree: only the members its callers use. */
public final class SetupHelper {
    public static void init(Context context) {
    }
}

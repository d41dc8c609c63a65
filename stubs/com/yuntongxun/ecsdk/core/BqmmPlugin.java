// Stub, plain stand-in for the IM SDK, not in the tree: BqmmPlugin.
package com.yuntongxun.ecsdk.core;

import android.content.Context;

/** Stand-in for the IM SDK plugin (not packaged), which is not in the tree: only the members its callers use. */
final class BqmmPlugin {
    BqmmPlugin(Context context) {
    }
}

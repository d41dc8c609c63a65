// Stub, plain stand-in for the IM SDK, not in the tree: RedPacketPlugin.
package com.yuntongxun.ecsdk.core;

import android.content.Context;

/** Stand-in for the IM SDK plugin (not packaged), which is not in the tree: only the members its callers use. */
final class RedPacketPlugin {
    RedPacketPlugin(Context context) {
    }
}

// Stub, plain stand-in for the IM SDK, not in the tree: MessageIdUtil.
package com.yuntongxun.ecsdk.core.message.util;

/** Stand-in for the IM SDK message id helper, which is not in the tree: only the members its callers use. */
public final class MessageIdUtil {
    public static String buildMsgId(long seed) {
        return String.valueOf(seed);
    }
}

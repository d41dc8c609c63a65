// Stub, plain stand-in for the IM SDK, not in the tree: MessageFactory.
package com.yuntongxun.ecsdk.core.message;

import com.yuntongxun.ecsdk.core.SyncMessage;

/** Stand-in for the IM SDK offline message factory, which is not in the tree: only the members its callers use. */
public final class MessageFactory {
    public static SyncMessage createByVersion(int version) {
        return version > 0 ? new SyncMessage() : null;
    }
}

// Stub, plain stand-in for the IM SDK, not in the tree: SyncMessage.
package com.yuntongxun.ecsdk.core;

/** Stand-in for the IM SDK offline message, which is not in the tree: only the members its callers use. */
public class SyncMessage {
    public String content;
    public int sourceType;
}

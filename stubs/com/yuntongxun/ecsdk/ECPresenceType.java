// Stub, plain stand-in for the IM SDK, not in the tree: ECPresenceType.
package com.yuntongxun.ecsdk;

/** Stand-in for the IM SDK class ECPresenceType, which is not in the tree: only the members its callers use. */
public enum ECPresenceType {
    ONLINE, OFFLINE
}

// Stub, plain stand-in for the IM SDK, not in the tree: ECInviterMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECInviterMsg, which is not in the tree: only the members its callers use. */
public class ECInviterMsg extends ECGroupNoticeMessage {
}

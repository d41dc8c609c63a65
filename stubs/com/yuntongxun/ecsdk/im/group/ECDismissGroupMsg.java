// Stub, plain stand-in for the IM SDK, not in the tree: ECDismissGroupMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECDismissGroupMsg, which is not in the tree: only the members its callers use. */
public class ECDismissGroupMsg extends ECGroupNoticeMessage {
}

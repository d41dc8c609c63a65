// Stub, plain stand-in for the IM SDK, not in the tree: ECRemoveMemberMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECRemoveMemberMsg, which is not in the tree: only the members its callers use. */
public class ECRemoveMemberMsg extends ECGroupNoticeMessage {
}

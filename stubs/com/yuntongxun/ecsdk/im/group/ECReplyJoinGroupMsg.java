// Stub, plain stand-in for the IM SDK, not in the tree: ECReplyJoinGroupMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECReplyJoinGroupMsg, which is not in the tree: only the members its callers use. */
public class ECReplyJoinGroupMsg extends ECGroupNoticeMessage {
}

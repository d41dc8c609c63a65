// Stub, plain stand-in for the IM SDK, not in the tree: ECJoinGroupMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECJoinGroupMsg, which is not in the tree: only the members its callers use. */
public class ECJoinGroupMsg extends ECGroupNoticeMessage {
}

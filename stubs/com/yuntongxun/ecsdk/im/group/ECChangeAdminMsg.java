// Stub, plain stand-in for the IM SDK, not in the tree: ECChangeAdminMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECChangeAdminMsg, which is not in the tree: only the members its callers use. */
public class ECChangeAdminMsg extends ECGroupNoticeMessage {
}

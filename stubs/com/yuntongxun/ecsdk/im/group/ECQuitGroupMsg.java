// Stub, plain stand-in for the IM SDK, not in the tree: ECQuitGroupMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECQuitGroupMsg, which is not in the tree: only the members its callers use. */
public class ECQuitGroupMsg extends ECGroupNoticeMessage {
}

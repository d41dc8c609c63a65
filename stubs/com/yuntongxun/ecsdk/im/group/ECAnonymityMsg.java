// Stub, plain stand-in for the IM SDK, not in the tree: ECAnonymityMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECAnonymityMsg, which is not in the tree: only the members its callers use. */
public class ECAnonymityMsg extends ECGroupNoticeMessage {
    private boolean isAnonymity;

    public void setIsAnonymity(boolean isAnonymity) { this.isAnonymity = isAnonymity; }
}

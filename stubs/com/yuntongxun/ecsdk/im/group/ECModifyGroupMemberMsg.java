// Stub, plain stand-in for the IM SDK, not in the tree: ECModifyGroupMemberMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECModifyGroupMemberMsg, which is not in the tree: only the members its callers use. */
public class ECModifyGroupMemberMsg extends ECGroupNoticeMessage {
    private String modifyDoc;

    public void setModifyDoc(String modifyDoc) { this.modifyDoc = modifyDoc; }
}

// Stub, plain stand-in for the IM SDK, not in the tree: ECModifyGroupMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECModifyGroupMsg, which is not in the tree: only the members its callers use. */
public class ECModifyGroupMsg extends ECGroupNoticeMessage {
    private String modifyDoc;

    public void setModifyDoc(String modifyDoc) { this.modifyDoc = modifyDoc; }
}

// Stub, plain stand-in for the IM SDK, not in the tree: ECChangeMemberRoleMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECChangeMemberRoleMsg, which is not in the tree: only the members its callers use. */
public class ECChangeMemberRoleMsg extends ECGroupNoticeMessage {
    private String roleMsg;

    public void setRoleMsg(String roleMsg) { this.roleMsg = roleMsg; }
}

// Stub, plain stand-in for the IM SDK, not in the tree: ECReplyInviteGroupMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECReplyInviteGroupMsg, which is not in the tree: only the members its callers use. */
public class ECReplyInviteGroupMsg extends ECGroupNoticeMessage {
    private String adminNickName;
    private int ver;

    public void setAdminNickName(String adminNickName) { this.adminNickName = adminNickName; }
    public void setVer(int ver) { this.ver = ver; }
}

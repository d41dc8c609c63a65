// Stub, plain stand-in for the IM SDK, not in the tree: ECInviteMember.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECInviteMember, which is not in the tree: only the members its callers use. */
public class ECInviteMember {
    private String member;
    private String nickName;

    public void setMember(String member) { this.member = member; }
    public void setNickName(String nickName) { this.nickName = nickName; }
}

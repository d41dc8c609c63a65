// Stub, plain stand-in for the IM SDK, not in the tree: FriendInner.
package com.yuntongxun.ecsdk.im.friend;

import java.io.Serializable;

/** Stand-in for the IM SDK class FriendInner, which is not in the tree: only the members its callers use. */
public class FriendInner implements Serializable {
    private String avatar;
    private String dealState;
    private String friendAcc;
    private String source;
    private String msg;
    private ECFriendMessageBody.FriendNoticeType subType;

    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setDealState(String dealState) { this.dealState = dealState; }
    public void setFriendAcc(String friendAcc) { this.friendAcc = friendAcc; }
    public void setSource(String source) { this.source = source; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setSubType(ECFriendMessageBody.FriendNoticeType subType) { this.subType = subType; }
}

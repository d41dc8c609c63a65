// Stub, plain stand-in for the IM SDK, not in the tree: ECFriendMessageBody.
package com.yuntongxun.ecsdk.im.friend;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the IM SDK class ECFriendMessageBody, which is not in the tree: only the members its callers use. */
public class ECFriendMessageBody extends ECMessageBody {
    public enum FriendNoticeType { NONE, ADD_FRIEND, IS_FRIENDLY, AGREE_ADD_FRIEND, REFUSE_ADD_FRIEND, DELETE_FRIEND }

    private FriendInner inner;

    public void setInner(FriendInner inner) { this.inner = inner; }
}

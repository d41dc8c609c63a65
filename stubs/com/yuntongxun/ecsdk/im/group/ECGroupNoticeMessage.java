// Stub, plain stand-in for the IM SDK, not in the tree: ECGroupNoticeMessage.
package com.yuntongxun.ecsdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the IM SDK class ECGroupNoticeMessage, which is not in the tree: only the members its callers use. */
public class ECGroupNoticeMessage implements Parcelable {
    protected String msgId;
    protected String sender;
    protected String groupId;
    protected String groupName;
    protected long dateCreated;
    protected boolean isDiscuss;
    protected String member;
    protected String nickName;
    protected String admin;
    protected String declared;
    protected int confirm;

    public void setMsgId(String msgId) { this.msgId = msgId; }
    public void setSender(String sender) { this.sender = sender; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public void setDateCreated(long dateCreated) { this.dateCreated = dateCreated; }
    public void setIsDiscuss(boolean isDiscuss) { this.isDiscuss = isDiscuss; }
    public void setMember(String member) { this.member = member; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setAdmin(String admin) { this.admin = admin; }
    public void setDeclared(String declared) { this.declared = declared; }
    public void setConfirm(int confirm) { this.confirm = confirm; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(sender);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeLong(dateCreated);
    }

    public static final Creator<ECGroupNoticeMessage> CREATOR = new Creator<ECGroupNoticeMessage>() {
        @Override
        public ECGroupNoticeMessage createFromParcel(Parcel in) {
            ECGroupNoticeMessage m = new ECGroupNoticeMessage();
            m.msgId = in.readString();
            m.sender = in.readString();
            m.groupId = in.readString();
            m.groupName = in.readString();
            m.dateCreated = in.readLong();
            return m;
        }

        @Override
        public ECGroupNoticeMessage[] newArray(int size) {
            return new ECGroupNoticeMessage[size];
        }
    };
}

// Stub, plain stand-in for the IM SDK, not in the tree: ECMessageNotify.
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the IM SDK class ECMessageNotify, which is not in the tree: only the members its callers use. */
public class ECMessageNotify implements Parcelable {
    public enum NotifyType { DELETE, READ, REVOKE }

    protected String msgId;
    protected String sessionId;
    protected String sender;
    protected long dateCreated;

    public ECMessageNotify(Parcel in) {
        if (in != null) {
            msgId = in.readString();
            sessionId = in.readString();
            sender = in.readString();
            dateCreated = in.readLong();
        }
    }

    public void setMsgId(String msgId) { this.msgId = msgId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setSender(String sender) { this.sender = sender; }
    public void setDateCreated(long dateCreated) { this.dateCreated = dateCreated; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(sessionId);
        dest.writeString(sender);
        dest.writeLong(dateCreated);
    }

    public static final Creator<ECMessageNotify> CREATOR = new Creator<ECMessageNotify>() {
        @Override
        public ECMessageNotify createFromParcel(Parcel in) {
            return new ECMessageNotify(in);
        }

        @Override
        public ECMessageNotify[] newArray(int size) {
            return new ECMessageNotify[size];
        }
    };
}

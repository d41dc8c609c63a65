// Stub, plain stand-in for the IM SDK, not in the tree: ECMessage.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the IM SDK class ECMessage, which is not in the tree: only the members its callers use. */
public class ECMessage implements Parcelable {

    public enum Type { NONE, TXT, VOICE, VIDEO, IMAGE, LOCATION, FILE, RICH_TEXT, CALL, STATE, CMD, FRIEND }

    public enum MessageStatus { SENDING, SUCCESS, FAILED, RECEIVE }

    public enum Direction { SEND, RECEIVE }

    private Type type;
    private MessageStatus msgStatus;
    private Direction direction;
    private ECMessageBody body;
    private String msgId;
    private String from;
    private String to;
    private String nickName;
    private String sessionId;
    private String userData;
    private String apsAlert;
    private long msgTime;
    private int version;
    private boolean anonymity;

    public static ECMessage createECMessage(Type type) {
        ECMessage message = new ECMessage();
        message.type = type;
        return message;
    }

    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public MessageStatus getMsgStatus() { return msgStatus; }
    public void setMsgStatus(MessageStatus msgStatus) { this.msgStatus = msgStatus; }
    public void setDirection(Direction direction) { this.direction = direction; }
    public ECMessageBody getBody() { return body; }
    public void setBody(ECMessageBody body) { this.body = body; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getUserData() { return userData; }
    public void setUserData(String userData) { this.userData = userData; }
    public String getApsAlert() { return apsAlert; }
    public void setApsAlert(String apsAlert) { this.apsAlert = apsAlert; }
    public long getMsgTime() { return msgTime; }
    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
    public void setVersion(int version) { this.version = version; }
    public boolean isAnonymity() { return anonymity; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeSerializable(msgStatus);
        dest.writeSerializable(direction);
        dest.writeSerializable(body);
        dest.writeString(msgId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(nickName);
        dest.writeString(sessionId);
        dest.writeString(userData);
        dest.writeString(apsAlert);
        dest.writeLong(msgTime);
        dest.writeInt(version);
        dest.writeInt(anonymity ? 1 : 0);
    }

    public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
        @Override
        public ECMessage createFromParcel(Parcel in) {
            ECMessage m = new ECMessage();
            m.type = (Type) in.readSerializable();
            m.msgStatus = (MessageStatus) in.readSerializable();
            m.direction = (Direction) in.readSerializable();
            m.body = (ECMessageBody) in.readSerializable();
            m.msgId = in.readString();
            m.from = in.readString();
            m.to = in.readString();
            m.nickName = in.readString();
            m.sessionId = in.readString();
            m.userData = in.readString();
            m.apsAlert = in.readString();
            m.msgTime = in.readLong();
            m.version = in.readInt();
            m.anonymity = in.readInt() == 1;
            return m;
        }

        @Override
        public ECMessage[] newArray(int size) {
            return new ECMessage[size];
        }
    };
}

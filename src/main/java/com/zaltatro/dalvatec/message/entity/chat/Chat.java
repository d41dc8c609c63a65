/*
 * Holds one chat message with its content, sender, receiver and emotion, and copies it across
 * Android Parcels field by field. Fields marked @Expose(serialize = false) are read by Gson but
 * left out when Gson writes, if Gson is set up to honour @Expose. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a mismatch shifts every later
 * read onto the wrong value.
 */
package com.zaltatro.dalvatec.message.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Chat implements Parcelable {
    public int type;
    public int emotion_id;
    public String hash_str;

    /**
     * Nested objects start non-null, so a new Chat can be filled in without null checks. Building
     * one also builds a SenderUserInfo, which reads the current user from UserSession.
     */
    public Content content = new Content();
    public SenderUserInfo senderUserInfo = new SenderUserInfo();
    public ReceiverUserInfo receiverUserInfo = new ReceiverUserInfo();

    public String message;

    public long created_at;

    public int userType;

    public String messageId;
    public String tempMessage;

    @Expose(serialize = false)
    public Emotion emotion = new Emotion();

    @Expose(serialize = false)
    public int id;

    @Expose(serialize = false)
    public long previous_created_at;

    @Expose(serialize = false)
    public int position;

    @Expose(serialize = false)
    public int status = ChatConstant.STATUS_CHAT_SEND_OK;

    @Expose(serialize = false)
    public boolean isSayHi = false;

    public int video_id; //系统消息视频id
    public String intro_url;//系统消息http链接跳转
    public String video_cover_url; //系统消息视频Icon
    public String video_hash; //系统消息视频hash

    public Chat() {
    }

    /**
     * Field initializers run before this body, so the default nested objects are created first and
     * then replaced by what the Parcel holds, which is null if a null was written.
     */
    protected Chat(Parcel in) {
        type = in.readInt();
        emotion_id = in.readInt();
        hash_str = in.readString();
        content = in.readParcelable(Content.class.getClassLoader());
        senderUserInfo = in.readParcelable(SenderUserInfo.class.getClassLoader());
        receiverUserInfo = in.readParcelable(ReceiverUserInfo.class.getClassLoader());
        message = in.readString();
        created_at = in.readLong();
        userType = in.readInt();
        messageId = in.readString();
        emotion = in.readParcelable(Emotion.class.getClassLoader());
        id = in.readInt();
        previous_created_at = in.readLong();
        position = in.readInt();
        status = in.readInt();
        // A boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isSayHi = in.readByte() != 0;
        tempMessage = in.readString();
        video_id = in.readInt();
        intro_url = in.readString();
        video_cover_url = in.readString();
        video_hash = in.readString();
    }

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(emotion_id);
        dest.writeString(hash_str);
        dest.writeParcelable(content, flags);
        dest.writeParcelable(senderUserInfo, flags);
        dest.writeParcelable(receiverUserInfo, flags);
        dest.writeString(message);
        dest.writeLong(created_at);
        dest.writeInt(userType);
        dest.writeString(messageId);
        dest.writeParcelable(emotion, flags);
        dest.writeInt(id);
        dest.writeLong(previous_created_at);
        dest.writeInt(position);
        dest.writeInt(status);
        dest.writeByte((byte) (isSayHi ? 1 : 0));
        dest.writeString(tempMessage);
        dest.writeInt(video_id);
        dest.writeString(intro_url);
        dest.writeString(video_cover_url);
        dest.writeString(video_hash);
    }
}

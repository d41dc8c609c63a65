/*
 * Describes the message sender and copies it across Android Parcels in the same field order as
 * ReceiverUserInfo. The no-argument constructor fills id, name, avatar and SIP name from
 * UserSession, while the Parcel constructor takes every field from the Parcel and never consults
 * the session.
 */
package com.zaltatro.dalvatec.message.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dalvatec.provider.UserSession;

public class SenderUserInfo implements Parcelable {

    public String userAvatar;
    public int userId;
    public String userName;
    public String userSipName;
    public int age;
    public String constellation;
    public int distance;
    public String location_name;
    public String gender;

    protected SenderUserInfo(Parcel in) {
        userAvatar = in.readString();
        userId = in.readInt();
        userName = in.readString();
        userSipName = in.readString();
        gender = in.readString();
        age = in.readInt();
        constellation = in.readString();
        distance = in.readInt();
        location_name = in.readString();
    }

    /**
     * Chat creates a SenderUserInfo in its field initializer, so every new Chat starts with the
     * current session user as sender. Gender, age, constellation, distance and location_name stay
     * unset.
     */
    public SenderUserInfo() {
        userId = UserSession.peekUserId();
        userName = UserSession.getNickName();
        userAvatar = UserSession.getUserIcon();
        userSipName = UserSession.getSipUsername();
    }

    public static final Creator<SenderUserInfo> CREATOR = new Creator<SenderUserInfo>() {
        @Override
        public SenderUserInfo createFromParcel(Parcel in) {
            return new SenderUserInfo(in);
        }

        @Override
        public SenderUserInfo[] newArray(int size) {
            return new SenderUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userAvatar);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(userSipName);
        dest.writeString(gender);
        dest.writeInt(age);
        dest.writeString(constellation);
        dest.writeInt(distance);
        dest.writeString(location_name);
    }

    /**
     * These are not parceled and have no initializer, so they read back false after a Parcel round
     * trip.
     */
    public boolean is_notice;
    public boolean is_fan;
}

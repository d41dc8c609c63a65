/*
 * Describes the message receiver and copies it across Android Parcels. The Parcel constructor
 * reads fields in the same order writeToParcel writes them, with gender placed after userSipName
 * rather than in declaration order.
 */
package com.zaltatro.dalvatec.message.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ReceiverUserInfo implements Parcelable {
    public String userAvatar;
    public int userId;
    public String userName;
    public String userSipName;
    public int age;
    public String constellation;
    public int distance;
    public String location_name;
    public String gender;

    protected ReceiverUserInfo(Parcel in) {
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
     * Leaves strings null and numbers 0.
     */
    public ReceiverUserInfo() {
    }

    public static final Creator<ReceiverUserInfo> CREATOR = new Creator<ReceiverUserInfo>() {
        @Override
        public ReceiverUserInfo createFromParcel(Parcel in) {
            return new ReceiverUserInfo(in);
        }

        @Override
        public ReceiverUserInfo[] newArray(int size) {
            return new ReceiverUserInfo[size];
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
     * is_notice and is_fan are not parceled. Field initializers run in every constructor, so a
     * copy read from a Parcel always has both set to true, whatever the source held.
     */
    public boolean is_notice = true;
    public boolean is_fan = true;
}

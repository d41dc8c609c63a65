/*
 * Holds the card's fields public and mutable, with a no-argument constructor for filling them one
 * by one. The same fields are mirrored through a Parcel so the card can ride inside a parcelled
 * object.
 */
package com.zaltatro.dalvatec.message.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video card a chat carries: the video and the user it belongs to. Written into the chat
 * table as Gson and carried inside a parcelled Chat.
 */
public class Content implements Parcelable {
    public int videoId;
    public String videoHash;
    public String coverUrl;
    public int videoStatus;
    public int userId;
    public String userName;
    public String userAvatar;
    public int age;
    public String city;
    public String constellation;

    /**
     * Reads in exactly the order writeToParcel writes, from videoId to constellation, with ints
     * and strings interleaved. A change to one method must be made in the other, or every later
     * field is misread.
     */
    protected Content(Parcel in) {
        videoId = in.readInt();
        videoHash = in.readString();
        coverUrl = in.readString();
        videoStatus = in.readInt();
        userId = in.readInt();
        userName = in.readString();
        userAvatar = in.readString();
        age = in.readInt();
        city = in.readString();
        constellation = in.readString();
    }

    /**
     * Kept alongside the Parcel constructor so instances can be built empty and filled field by
     * field.
     */
    public Content() {
    }

    /**
     * Parcel finds this static CREATOR to rebuild a Content.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoId);
        dest.writeString(videoHash);
        dest.writeString(coverUrl);
        dest.writeInt(videoStatus);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeInt(age);
        dest.writeString(city);
        dest.writeString(constellation);
    }
}

/*
 * Bundles an event code with session and user identifiers so they can be passed between Android
 * components as a Parcelable.
 */
package com.zaltatro.dalvatec.find.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class KugouJumpPageInfo implements Parcelable {
    /**
     * Used by the framework to rebuild instances through the protected constructor.
     */
    public static final Creator<KugouJumpPageInfo> CREATOR = new Creator<KugouJumpPageInfo>() {
        @Override
        public KugouJumpPageInfo createFromParcel(Parcel source) {
            return new KugouJumpPageInfo(source);
        }

        @Override
        public KugouJumpPageInfo[] newArray(int size) {
            return new KugouJumpPageInfo[size];
        }
    };

    public int event;
    public String session_id;
    public String kugou_id;
    public String user_id;
    public String guest_id;
    public String guest_name;

    public KugouJumpPageInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes, the int event first and then the five strings;
     * both sides must change together.
     */
    protected KugouJumpPageInfo(Parcel in) {
        event = in.readInt();
        session_id = in.readString();
        kugou_id = in.readString();
        user_id = in.readString();
        guest_id = in.readString();
        guest_name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(event);
        dest.writeString(session_id);
        dest.writeString(kugou_id);
        dest.writeString(user_id);
        dest.writeString(guest_id);
        dest.writeString(guest_name);
    }
}

/*
 * Parcelable tab descriptor with an image URL, a name and a numeric id.
 */
package com.zaltatro.dalvatec.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SongTab implements Parcelable {

    public String img_url;

    public String tag_name;

    public int tag_id;

    protected SongTab(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them (img_url, tag_name,
        // tag_id); changing only one side scrambles the fields.
        img_url = in.readString();
        tag_name = in.readString();
        tag_id = in.readInt();
    }

    /**
     * Leaves all fields at their defaults: null strings and id 0.
     */
    public SongTab() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img_url);
        dest.writeString(tag_name);
        dest.writeInt(tag_id);
    }

    public static final Creator<SongTab> CREATOR = new Creator<SongTab>() {
        @Override
        public SongTab createFromParcel(Parcel in) {
            return new SongTab(in);
        }

        @Override
        public SongTab[] newArray(int size) {
            return new SongTab[size];
        }
    };
}

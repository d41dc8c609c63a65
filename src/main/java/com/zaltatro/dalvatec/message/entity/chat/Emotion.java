/*
 * Holds one emotion entry and moves it through Gson JSON and Android Parcels. Equality and hashing
 * both depend only on key, so two instances with the same key match in sets, maps and list lookups
 * even if their other fields differ.
 */
package com.zaltatro.dalvatec.message.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class Emotion implements Parcelable {
    public static int IS_MY_EMOTION = 1;
    public static int IS_COLLECT_EMOTION = 2;
    public static int TYPE_DELETE = 1;
    public static int IS_ENABLE = 0;
    public static int IS_NOT_ENABLE = 1;

    public int id;
    public int status;

    public String hash_str;
    public String name;
    public String url;

    public int created_at;
    public int key;
    public int cnt;
    public int type;
    public int isEnable = IS_ENABLE;
    public boolean isCheck;
    public String message;
    public int is_collect;
    public int fromPage;

    public Emotion() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. id, isCheck and message are not in the
     * Parcel, so a copy comes back with id 0, isCheck false and message null.
     */
    protected Emotion(Parcel in) {
        status = in.readInt();
        hash_str = in.readString();
        name = in.readString();
        url = in.readString();
        created_at = in.readInt();
        key = in.readInt();
        cnt = in.readInt();
        type = in.readInt();
        isEnable = in.readInt();
        is_collect = in.readInt();
        fromPage = in.readInt();
    }

    public static Emotion objectFromData(String str) {
        // Builds a fresh Gson on each call, and malformed JSON makes Gson throw
        // JsonSyntaxException.
        return new Gson().fromJson(str, Emotion.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Emotion emotion = (Emotion) o;

        // Only key is compared, so two entries with key 7 are equal even if their url or name
        // differ.
        return key == emotion.key;
    }

    @Override
    public int hashCode() {
        // Returning key keeps hashCode consistent with equals.
        return key;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(hash_str);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(created_at);
        dest.writeInt(key);
        dest.writeInt(cnt);
        dest.writeInt(type);
        dest.writeInt(isEnable);
        dest.writeInt(is_collect);
        dest.writeInt(fromPage);
    }

    public static final Creator<Emotion> CREATOR = new Creator<Emotion>() {
        @Override
        public Emotion createFromParcel(Parcel in) {
            return new Emotion(in);
        }

        @Override
        public Emotion[] newArray(int size) {
            return new Emotion[size];
        }
    };
}

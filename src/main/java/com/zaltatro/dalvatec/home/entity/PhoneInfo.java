/*
 * A name and phone pair that can travel in a Bundle or Intent as a Parcelable.
 */
package com.zaltatro.dalvatec.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone-book entry: the contact's name and number, handed to the home page as "contacts".
 */
public class PhoneInfo implements Parcelable {
    public String name;
    public String phone;

    public PhoneInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    /**
     * Reads name and then phone, the order writeToParcel writes them; changing only one side swaps
     * or corrupts the fields.
     */
    protected PhoneInfo(Parcel in) {
        name = in.readString();
        phone = in.readString();
    }

    public static final Creator<PhoneInfo> CREATOR = new Creator<PhoneInfo>() {
        @Override
        public PhoneInfo createFromParcel(Parcel in) {
            return new PhoneInfo(in);
        }

        @Override
        public PhoneInfo[] newArray(int size) {
            return new PhoneInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing inside is a file descriptor, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
    }
}

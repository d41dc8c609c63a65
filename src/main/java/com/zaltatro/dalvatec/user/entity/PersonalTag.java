package com.zaltatro.dalvatec.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tag of a profile (a label, a hobby, a career). isChoose is the picked state on the choose
 * page; it travels in the parcel too, so a chosen tag stays chosen after a page hands it on.
 */
public class PersonalTag implements Parcelable {
    public int id;
    public String name;
    public boolean isChoose;

    public PersonalTag() {
    }

    protected PersonalTag(Parcel in) {
        id = in.readInt();
        name = in.readString();
        isChoose = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PersonalTag> CREATOR = new Parcelable.Creator<PersonalTag>() {
        @Override
        public PersonalTag createFromParcel(Parcel in) {
            return new PersonalTag(in);
        }

        @Override
        public PersonalTag[] newArray(int size) {
            return new PersonalTag[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeByte((byte) (isChoose ? 1 : 0));
    }
}

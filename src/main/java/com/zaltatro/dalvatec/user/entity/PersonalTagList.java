/*
 * Parcelable pair of an image address and a PersonalTag list, written and read in the same
 * two-step order.
 */
package com.zaltatro.dalvatec.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PersonalTagList implements Parcelable {
    public String img_url;
    public List<PersonalTag> tags;

    /**
     * The only constructor takes a Parcel; tags comes back null when a null list was written,
     * since this class sets no default list.
     */
    protected PersonalTagList(Parcel in) {
        img_url = in.readString();
        tags = in.createTypedArrayList(PersonalTag.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PersonalTagList> CREATOR = new Parcelable.Creator<PersonalTagList>() {
        @Override
        public PersonalTagList createFromParcel(Parcel in) {
            return new PersonalTagList(in);

        }

        @Override
        public PersonalTagList[] newArray(int size) {
            return new PersonalTagList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(img_url);
        out.writeTypedList(tags);
    }
}

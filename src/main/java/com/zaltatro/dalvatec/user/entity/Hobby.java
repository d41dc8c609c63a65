/*
 * Extends PersonalTag with a parent id, parent name and weight, and parcels these three after the
 * inherited fields.
 */
package com.zaltatro.dalvatec.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Hobby extends PersonalTag implements Parcelable {
    public int parent_id;
    public int weight;

    public String parent_name;

    public Hobby() {
    }

    /**
     * Copies only name and id from the tag; parent_id and weight stay 0 and parent_name stays
     * null.
     */
    public Hobby(PersonalTag tag) {
        name = tag.name;
        id = tag.id;
    }


    /**
     * super(in) must run first because super.writeToParcel writes the parent's fields before these
     * three are written.
     */
    protected Hobby(Parcel in) {
        super(in);
        parent_id = in.readInt();
        weight = in.readInt();
        parent_name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<Hobby> CREATOR = new Parcelable.Creator<Hobby>() {
        @Override
        public Hobby createFromParcel(Parcel in) {
            return new Hobby(in);

        }

        @Override
        public Hobby[] newArray(int size) {
            return new Hobby[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(parent_id);
        out.writeInt(weight);
        out.writeString(parent_name);

    }
}

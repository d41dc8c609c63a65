/*
 * Named group of PersonalTag entries with image, description, id, name and type, parceled field by
 * field in one fixed order.
 */
package com.zaltatro.dalvatec.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LabelList implements Parcelable {
    public final static int MUTI_TYPE = 2;
    public final static int SINGLE_TYPE = 1;

    /**
     * These defaults keep img_url, tags and description non-null for objects built with the no-arg
     * constructor.
     */
    public String img_url = "";
    public List<PersonalTag> tags = new ArrayList<>();
    public String description = "";

    public int id;
    public String name;
    public int type;

    public LabelList() {
    }

    protected LabelList(Parcel in) {
        img_url = in.readString();
        // createTypedArrayList rebuilds every entry through PersonalTag.CREATOR and returns null
        // if a null list was written, replacing the empty default.
        tags = in.createTypedArrayList(PersonalTag.CREATOR);
        description = in.readString();
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<LabelList> CREATOR = new Parcelable.Creator<LabelList>() {
        @Override
        public LabelList createFromParcel(Parcel in) {
            return new LabelList(in);

        }

        @Override
        public LabelList[] newArray(int size) {
            return new LabelList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(img_url);
        out.writeTypedList(tags);
        out.writeString(description);
        out.writeInt(id);
        out.writeString(name);
        out.writeInt(type);
    }
}

/*
 * Carries two boolean share flags between Android components as a Parcelable. Each flag is written
 * as one byte, 1 or 0, and read back as true for any nonzero byte.
 */
package com.zaltatro.dalvatec.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PublicSharedInfo implements Parcelable {

    public boolean shareSina;
    public boolean shareWeixinCircle;

    public PublicSharedInfo() {
    }

    /**
     * Reads the first flag before the second, matching writeToParcel; reversing either side alone
     * would swap the two values.
     */
    protected PublicSharedInfo(Parcel in) {
        shareSina = in.readByte() != 0;
        shareWeixinCircle = in.readByte() != 0;
    }

    public static final Creator<PublicSharedInfo> CREATOR = new Creator<PublicSharedInfo>() {
        @Override
        public PublicSharedInfo createFromParcel(Parcel in) {
            return new PublicSharedInfo(in);
        }

        @Override
        public PublicSharedInfo[] newArray(int size) {
            return new PublicSharedInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (shareSina ? 1 : 0));
        dest.writeByte((byte) (shareWeixinCircle ? 1 : 0));
    }
}

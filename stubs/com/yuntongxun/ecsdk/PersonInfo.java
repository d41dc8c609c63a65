// Stub, plain stand-in for the IM SDK, not in the tree: PersonInfo.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the IM SDK class PersonInfo, which is not in the tree: only the members its callers use. */
public class PersonInfo implements Parcelable {
    public enum Sex { MALE, FEMALE }

    private String userId;
    private String nickName;
    private String birth;
    private String sign;
    private Sex sex;
    private int version;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getBirth() { return birth; }
    public String getSign() { return sign; }
    public Sex getSex() { return sex; }
    public int getVersion() { return version; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(birth);
        dest.writeString(sign);
        dest.writeInt(sex == null ? -1 : sex.ordinal());
        dest.writeInt(version);
    }

    public static final Creator<PersonInfo> CREATOR = new Creator<PersonInfo>() {
        @Override
        public PersonInfo createFromParcel(Parcel in) {
            PersonInfo p = new PersonInfo();
            p.userId = in.readString();
            p.nickName = in.readString();
            p.birth = in.readString();
            p.sign = in.readString();
            int sex = in.readInt();
            p.sex = sex < 0 ? null : Sex.values()[sex];
            p.version = in.readInt();
            return p;
        }

        @Override
        public PersonInfo[] newArray(int size) {
            return new PersonInfo[size];
        }
    };
}

/*
 * Holds the payload of a login answer and lets it travel between Android components as a Parcel.
 * Data carries the session, the user id and the client-side isThirdRegister flag, and nests
 * AccountInfoBean for the profile. Each class writes its fields in a fixed order, and its Parcel
 * constructor reads them back in that same order; any added field has to keep that rule. The
 * public no-argument constructors leave every field at its default so callers can fill the fields
 * directly.
 */
package com.zaltatro.dalvatec.login.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dalvatec.http.ResultJson;

/**
 * Answer of every login and register call: the session and the account it belongs to.
 */
public class ResultLoginInfo extends ResultJson<ResultLoginInfo.Data> {

    public static class Data implements Parcelable {
        public String session_id;
        public String kugou_token;
        public int user_id;
        /**
         * Set by the client for a first login through a third party, whose profile is to be
         * completed.
         */
        public boolean isThirdRegister;
        public AccountInfoBean account_info;

        public Data() {
        }

        /**
         * Reads in exactly the order writeToParcel writes. A field added, removed or moved on only
         * one side shifts every later read onto the wrong data.
         */
        protected Data(Parcel in) {
            session_id = in.readString();
            kugou_token = in.readString();
            user_id = in.readInt();
            // The boolean travels as one byte, 1 for true and 0 for false, to match writeByte
            // below.
            isThirdRegister = in.readByte() != 0;
            // The nested bean is rebuilt with AccountInfoBean's own class loader. A null
            // account_info written by writeParcelable comes back as null.
            account_info = in.readParcelable(AccountInfoBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(session_id);
            dest.writeString(kugou_token);
            dest.writeInt(user_id);
            dest.writeByte((byte) (isThirdRegister ? 1 : 0));
            // The same flags are passed on, so the nested bean is written in the same context as
            // its parent.
            dest.writeParcelable(account_info, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel looks up this static CREATOR to rebuild a Data; newArray serves typed arrays of
         * it.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        public static class AccountInfoBean implements Parcelable {
            public String kugou_id;
            public String sip_username;
            public String sip_password;
            public String contact;
            public int local_account_type;
            /**
             * "m" or "f".
             */
            public String gender;
            public String nickname;
            public String user_name;
            public String birthday;
            public String logo_image_addr;
            public String logo_thumb_image_addr;

            public AccountInfoBean() {
            }

            /**
             * Same order as writeToParcel: kugou_id first, logo_thumb_image_addr last, and
             * local_account_type as the only int, read fifth.
             */
            protected AccountInfoBean(Parcel in) {
                kugou_id = in.readString();
                sip_username = in.readString();
                sip_password = in.readString();
                contact = in.readString();
                local_account_type = in.readInt();
                gender = in.readString();
                nickname = in.readString();
                user_name = in.readString();
                birthday = in.readString();
                logo_image_addr = in.readString();
                logo_thumb_image_addr = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(kugou_id);
                dest.writeString(sip_username);
                dest.writeString(sip_password);
                dest.writeString(contact);
                dest.writeInt(local_account_type);
                dest.writeString(gender);
                dest.writeString(nickname);
                dest.writeString(user_name);
                dest.writeString(birthday);
                dest.writeString(logo_image_addr);
                dest.writeString(logo_thumb_image_addr);
            }

            @Override
            public int describeContents() {
                // Zero because neither class holds file descriptors.
                return 0;
            }

            public static final Creator<AccountInfoBean> CREATOR = new Creator<AccountInfoBean>() {
                @Override
                public AccountInfoBean createFromParcel(Parcel in) {
                    return new AccountInfoBean(in);
                }

                @Override
                public AccountInfoBean[] newArray(int size) {
                    return new AccountInfoBean[size];
                }
            };
        }
    }
}

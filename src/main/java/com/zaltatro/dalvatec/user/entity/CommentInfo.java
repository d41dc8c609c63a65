/*
 * Carries one comment with sender and receiver user details and moves it between Android
 * components as a Parcelable. Both constructors read fields in the exact order the matching
 * writeToParcel writes them, and the nested CommentUserInfo travels inside the outer parcel
 * through writeParcelable and readParcelable. Equality and hashing use only comment_id, so two
 * copies with different like counts or text still count as the same comment in sets and list
 * lookups.
 */
package com.zaltatro.dalvatec.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentInfo implements Parcelable {

    public int status;
    public int from_account_id;
    public long created_at;
    public int video_id;
    public int like_cnt;
    public String content;
    public int to_account_id;
    public int key;
    public int type;
    public int message_id;
    public CommentUserInfo to_user_info;
    public CommentUserInfo from_user_info;
    public int comment_id;
    public int is_like;

    /**
     * Transient and left out of writeToParcel, so it is false in any copy rebuilt from a parcel.
     */
    public transient boolean isHotLast;

    public static class CommentUserInfo implements Parcelable {

        public String logo_image_addr;
        public String nickname;
        public String logo_thumb_image_addr;
        public int is_noticed;


        /**
         * Read order must match writeToParcel exactly, three strings then the int, or fields shift
         * and take wrong values.
         */
        protected CommentUserInfo(Parcel in) {
            logo_image_addr = in.readString();
            nickname = in.readString();
            logo_thumb_image_addr = in.readString();
            is_noticed = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<CommentUserInfo> CREATOR = new Parcelable.Creator<CommentUserInfo>() {
            @Override
            public CommentUserInfo createFromParcel(Parcel in) {
                return new CommentUserInfo(in);

            }

            @Override
            public CommentUserInfo[] newArray(int size) {
                return new CommentUserInfo[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(logo_image_addr);
            out.writeString(nickname);
            out.writeString(logo_thumb_image_addr);
            out.writeInt(is_noticed);
        }
    }

    /**
     * Mirrors writeToParcel step by step; created_at is read as a long to match writeLong, and a
     * mismatch at any step misaligns every later field.
     */
    protected CommentInfo(Parcel in) {
        status = in.readInt();
        from_account_id = in.readInt();
        created_at = in.readLong();
        video_id = in.readInt();
        like_cnt = in.readInt();
        content = in.readString();
        to_account_id = in.readInt();
        key = in.readInt();
        type = in.readInt();
        message_id = in.readInt();
        // readParcelable returns null when a null user was written, so to_user_info and
        // from_user_info may be null after unparceling.
        to_user_info = in.readParcelable(CommentUserInfo.class.getClassLoader());
        from_user_info = in.readParcelable(CommentUserInfo.class.getClassLoader());
        comment_id = in.readInt();
        is_like = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommentInfo that = (CommentInfo) o;

        // Only comment_id decides equality; every other field is ignored.
        return comment_id == that.comment_id;

    }

    @Override
    public int hashCode() {
        // Returns comment_id itself, consistent with equals: equal ids give equal hashes, so id 42
        // hashes to 42.
        return comment_id;
    }


    public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);

        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(status);
        out.writeInt(from_account_id);
        out.writeLong(created_at);
        out.writeInt(video_id);
        out.writeInt(like_cnt);
        out.writeString(content);
        out.writeInt(to_account_id);
        out.writeInt(key);
        out.writeInt(type);
        out.writeInt(message_id);
        // writeParcelable also writes the class name, which readParcelable uses with
        // CommentUserInfo's class loader to rebuild the object.
        out.writeParcelable(to_user_info, flags);
        out.writeParcelable(from_user_info, flags);
        out.writeInt(comment_id);
        out.writeInt(is_like);
    }


}

/*
 * Defines a user profile payload carried in a ResultJson, with the profile held in the nested data
 * class. data can be built from a JSON string by Gson, copied shallowly with clone, or sent across
 * Android components as a Parcelable. Some fields are private behind getters and setters while the
 * rest are public, so callers use both styles. The parcel constructor and writeToParcel must walk
 * the same 42 fields in the same order; photo_hash, info_score, photos_count_max and emotion_list
 * are not parceled and come back as null or 0.
 */
package com.zaltatro.dalvatec.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;

import java.util.ArrayList;
import java.util.List;

/**
 * ResultJson is parameterized with the nested data class as its type argument.
 */
public class ResultUserInfo extends ResultJson<ResultUserInfo.data> {

    /**
     * Implements Cloneable so that super.clone in clone does not throw.
     */
    public static class data implements Parcelable, Cloneable {

        /**
         * Declaring the Parcel constructor removes Java's implicit default one, so this explicit
         * no-arg constructor is what new data() and Gson's default instance creation use.
         */
        public data() {
        }

        /**
         * Each read mirrors a write at the same position in writeToParcel; for example created_at
         * is the seventh value and must be read with readInt because it was written with writeInt.
         * Adding a field means adding it at the same spot in both methods.
         */
        protected data(Parcel in) {
            status = in.readInt();
            attention_count = in.readInt();
            video_count = in.readInt();
            account_id = in.readInt();
            fans_count = in.readInt();
            nickname = in.readString();
            created_at = in.readInt();
            logo_thumb_image_addr = in.readString();
            logo_image_addr = in.readString();
            birthday = in.readString();
            gender = in.readString();
            description = in.readString();
            location_name = in.readString();
            attention_status = in.readInt();
            is_fan = in.readInt();
            is_noticed = in.readInt();
            location = in.readString();
            type = in.readInt();
            age = in.readInt();
            // createTypedArrayList rebuilds each VideoInfo through its CREATOR and gives null if a
            // null list was written.
            video_list = in.createTypedArrayList(VideoInfo.CREATOR);
            like_cnt = in.readInt();
            openid = in.readString();
            local_account_type = in.readInt();
            hobby_list = in.createTypedArrayList(LabelList.CREATOR);
            // tag_list is a single LabelList, not a list, so it goes through readParcelable with
            // LabelList's class loader; a written null comes back null.
            tag_list = in.readParcelable(LabelList.class.getClassLoader());
            // Restores photos_list as a new ArrayList of strings, or null if null was written.
            photos_list = in.createStringArrayList();
            career_name = in.readString();
            photo_path = in.readString();
            constellation = in.readString();
            career = in.readString();
            distance = in.readInt();
            height = in.readString();
            weight = in.readString();
            // heartbeat is the only long in the sequence, matched by writeLong.
            heartbeat = in.readLong();
            from_city = in.readString();
            from_city_name = in.readString();
            contact = in.readString();
            notice_send = in.readInt();
            kugou_account = in.readString();
            kugou_phone = in.readString();
            change_bind_status = in.readInt();
            private_chat = in.readInt();
        }

        /**
         * Rebuilds data from a parcel through the protected constructor; newArray returns a
         * null-filled array of the requested size.
         */
        public static final Parcelable.Creator<data> CREATOR = new Parcelable.Creator<data>() {
            @Override
            public data createFromParcel(Parcel in) {
                return new data(in);
            }

            @Override
            public data[] newArray(int size) {
                return new data[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the 42 parceled fields; this order is a contract with the Parcel constructor, and
         * photo_hash, info_score, photos_count_max and emotion_list are skipped.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status);
            dest.writeInt(attention_count);
            dest.writeInt(video_count);
            dest.writeInt(account_id);
            dest.writeInt(fans_count);
            dest.writeString(nickname);
            dest.writeInt(created_at);
            dest.writeString(logo_thumb_image_addr);
            dest.writeString(logo_image_addr);
            dest.writeString(birthday);
            dest.writeString(gender);
            dest.writeString(description);
            dest.writeString(location_name);
            dest.writeInt(attention_status);
            dest.writeInt(is_fan);
            dest.writeInt(is_noticed);
            dest.writeString(location);
            dest.writeInt(type);
            dest.writeInt(age);
            dest.writeTypedList(video_list);
            dest.writeInt(like_cnt);
            dest.writeString(openid);
            dest.writeInt(local_account_type);
            dest.writeTypedList(hobby_list);
            dest.writeParcelable(tag_list, flags);
            dest.writeStringList(photos_list);
            dest.writeString(career_name);
            dest.writeString(photo_path);
            dest.writeString(constellation);
            dest.writeString(career);
            dest.writeInt(distance);
            dest.writeString(height);
            dest.writeString(weight);
            dest.writeLong(heartbeat);
            dest.writeString(from_city);
            dest.writeString(from_city_name);
            dest.writeString(contact);
            dest.writeInt(notice_send);
            dest.writeString(kugou_account);
            dest.writeString(kugou_phone);
            dest.writeInt(change_bind_status);
            dest.writeInt(private_chat);
        }


        /**
         * Gson still fills these private fields through reflection, setting them directly without
         * calling the setters below.
         */
        private int status;
        private int age;
        private int attention_count;
        private int video_count;
        private int account_id;
        private int attention_status;
        private int is_fan;
        private int fans_count;
        private String nickname;
        private int created_at;
        private String logo_thumb_image_addr;
        private String gender;
        private String birthday;
        private String logo_image_addr;
        private String description;
        private String location_name;
        private String location;
        private int type;
        private List<VideoInfo> video_list;
        private int is_noticed;
        private int like_cnt;
        private String openid;
        private int local_account_type;
        private String career_name;
        /**
         * Not parceled, so it is null after a parcel round trip even when it was set before.
         */
        public ArrayList<String> photo_hash;
        public int info_score;

        /**
         * Parses a JSON object string into a new data with a fresh Gson; keys must match field
         * names, unknown keys are ignored, null input gives null, and malformed JSON makes Gson
         * throw JsonSyntaxException.
         */
        public static data objectFromData(String str) {

            return new Gson().fromJson(str, data.class);
        }

        public LabelList tag_list;

        public ArrayList<LabelList> hobby_list;
        public String photo_path;
        private int private_chat;
        public ArrayList<String> photos_list;
        public long heartbeat;

        public String constellation;
        public String career;
        public int distance;
        public String height;
        public String weight;
        public String contact;
        public String from_city;
        public String from_city_name;
        public int photos_count_max;
        public int notice_send;
        public String kugou_account;
        public String kugou_phone;
        public int change_bind_status;

        /**
         * Not parceled, so emotion_list is null after unparceling.
         */
        public EmotionList emotion_list;

        /**
         * Non-static inner class, so each EmotionList keeps a reference to its enclosing data, and
         * code must create it as outer.new EmotionList().
         */
        public class EmotionList {
            public int total_num;
            public List<Emotion> emotion;
        }

        /**
         * super.clone copies field values only, so the clone shares video_list, hobby_list,
         * photos_list, photo_hash, tag_list and emotion_list with the original, and a change to
         * one of them shows in both. Because data is Cloneable the exception is not thrown here,
         * but callers must still catch it as declared.
         */
        @Override
        public data clone() throws
                CloneNotSupportedException {
            return (data) super.clone();
        }

        /**
         * Setters store values as given, with no range or null checks.
         */
        public void setPrivate_chat(int private_chat) {
            this.private_chat = private_chat;
        }

        public void setVideo_count(int video_count) {
            this.video_count = video_count;
        }


        public void setStatus(int status) {
            this.status = status;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setAttention_count(int attention_count) {
            this.attention_count = attention_count;
        }


        public void setAccount_id(int account_id) {
            this.account_id = account_id;
        }

        public void setAttention_status(int attention_status) {
            this.attention_status = attention_status;
        }

        public void setIs_fan(int is_fan) {
            this.is_fan = is_fan;
        }

        public void setFans_count(int fans_count) {
            this.fans_count = fans_count;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }


        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public void setLogo_thumb_image_addr(String logo_thumb_image_addr) {
            this.logo_thumb_image_addr = logo_thumb_image_addr;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setLogo_image_addr(String logo_image_addr) {
            this.logo_image_addr = logo_image_addr;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLocation_name(String location_name) {
            this.location_name = location_name;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Stores the caller's list itself, so later changes made through that reference show here.
         */
        public void setVideo_list(List<VideoInfo> video_list) {
            this.video_list = video_list;
        }


        public void setLocal_account_type(int local_account_type) {
            this.local_account_type = local_account_type;
        }


        public void setLike_cnt(int like_cnt) {
            this.like_cnt = like_cnt;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setIs_noticed(int is_noticed) {
            this.is_noticed = is_noticed;
        }

        public void setCareer_name(String career_name) {
            this.career_name = career_name;
        }

        /**
         * Getters return fields directly; none of them copies.
         */
        public int getStatus() {
            return status;
        }

        public int getAge() {
            return age;
        }

        public int getAttention_count() {
            return attention_count;
        }

        public int getVideo_count() {
            return video_count;
        }

        public int getAccount_id() {
            return account_id;
        }

        public int getAttention_status() {
            return attention_status;
        }

        public int getIs_fan() {
            return is_fan;
        }

        public int getFans_count() {
            return fans_count;
        }

        public String getNickname() {
            return nickname;
        }

        public int getCreated_at() {
            return created_at;
        }

        public String getLogo_thumb_image_addr() {
            return logo_thumb_image_addr;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getLogo_image_addr() {
            return logo_image_addr;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation_name() {
            return location_name;
        }

        public String getLocation() {
            return location;
        }

        public int getType() {
            return type;
        }

        /**
         * Returns the internal list, so a caller editing it changes this profile and any clone
         * that shares it.
         */
        public List<VideoInfo> getVideo_list() {
            return video_list;
        }

        public int getIs_noticed() {
            return is_noticed;
        }


        public String getOpenid() {
            return openid;
        }

        public int getLocal_account_type() {
            return local_account_type;
        }

        public int getLike_cnt() {
            return like_cnt;
        }


        public String getCareer_name() {
            return career_name;
        }

        public int getPrivate_chat() {
            return private_chat;
        }

        /**
         * change_bind_status is public and has a getter but no setter, so writes go through the
         * field.
         */
        public int getChange_bind_status() {
            return change_bind_status;
        }
    }
}

/*
 * Carries one user's profile and video list between Android components as a Parcelable, plus a
 * cursor into that list. The parcel constructor reads fields in the order writeToParcel writes
 * them, so both must change together. Each of the three accessors resolves a video from
 * video_list, each with its own fallback for a null list or an out-of-range position.
 */
package com.zaltatro.dalvatec.find.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dalvatec.user.entity.VideoInfo;

import java.util.List;

public class FindVideoInfo implements Parcelable {
    /**
     * Lets the framework rebuild instances through the protected constructor and size typed
     * arrays.
     */
    public static final Creator<FindVideoInfo> CREATOR=new Creator<FindVideoInfo>() {
        @Override
        public FindVideoInfo createFromParcel(Parcel source) {

            return new FindVideoInfo(source);
        }

        @Override
        public FindVideoInfo[] newArray(int size) {
            return new FindVideoInfo[size];
        }
    };
    /**
     * Index into video_list of the video currently shown; every accessor range-checks it before
     * use.
     */
    public int currVideoPos;
    public int account_id;
    public String nickname;
    public String logo_thumb_image_addr;
    public String logo_image_addr;
    public int age;
    public String weight;
    public String height;
    public String gender;
    public String constellation;
    public float distance;
    public List<VideoInfo> video_list;
    public int is_noticed;
    public int is_fan;
    public int notice_send;
    public int fan_send;
    public boolean hasSeen;

    public FindVideoInfo(){}

    /**
     * Reordering a read here without the matching write misaligns every later field.
     */
    protected FindVideoInfo(Parcel in) {
        account_id = in.readInt();
        logo_thumb_image_addr = in.readString();
        logo_image_addr = in.readString();
        nickname = in.readString();
        age = in.readInt();
        weight = in.readString();
        height = in.readString();
        gender = in.readString();
        constellation = in.readString();
        distance = in.readFloat();
        video_list = in.createTypedArrayList(VideoInfo.CREATOR);
        currVideoPos = in.readInt();
        is_fan = in.readInt();
        is_noticed = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(account_id);
        dest.writeString(logo_thumb_image_addr);
        dest.writeString(logo_image_addr);
        dest.writeString(nickname);
        dest.writeInt(age);
        dest.writeString(weight);
        dest.writeString(height);
        dest.writeString(gender);
        dest.writeString(constellation);
        dest.writeFloat(distance);
        dest.writeTypedList(video_list);
        dest.writeInt(currVideoPos);
        dest.writeInt(is_fan);
        dest.writeInt(is_noticed);
    }

    /**
     * 获取当前播放视频id
     */
    public int getCurrVideoId(){
        // A null list or out-of-range index yields 0 rather than throwing, e.g. position 3 on a
        // three-item list returns 0.
        if(video_list != null && currVideoPos >= 0 && currVideoPos < video_list.size()){
            return video_list.get(currVideoPos).video_id;
        }
        return 0;
    }
    /**
     * 获取当前播放视频信息
     */
    public VideoInfo getCurrVideoInfo(){
        if(video_list != null && !video_list.isEmpty()){
            if(currVideoPos >= 0 && currVideoPos < video_list.size()){
                return video_list.get(currVideoPos);
            }
        } else {
            // A null or empty list yields a new blank VideoInfo, so this branch never returns
            // null.
            VideoInfo videoInfo = new VideoInfo();
            return videoInfo;
        }
        // Reached only with a non-empty list and an out-of-range currVideoPos, e.g. position 5 on
        // a three-item list falls back to item 0.
        return video_list.get(0);
    }

    /**
     * 获取视频播放信息
     */
    public VideoInfo getVideoInfoPos(int pos) {
        // Unlike the other accessors, any invalid position or list here gives null, so callers
        // must check.
        if(video_list != null && !video_list.isEmpty() && pos >= 0 && pos < video_list.size()) {
            return video_list.get(pos);
        }
        return null;
    }
}

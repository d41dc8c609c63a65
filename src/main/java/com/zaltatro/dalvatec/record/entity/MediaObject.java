/*
 * Holds the data of one video item and moves it between Android components as a Parcelable. That
 * data covers file paths, audio choice, duration and time range, a filter number, lyric data, a
 * list of parts and an attached MediaAttach. The outer class and its two nested classes each write
 * their fields in a fixed order in writeToParcel. Each reads them back in that same order in its
 * Parcel constructor, handing nested objects to their own CREATOR. MediaAttach can also be turned
 * into JSON with fastjson and rebuilt from JSON through toMediaAttach.
 */
package com.zaltatro.dalvatec.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.dalvatec.record.video.lrc.LyricWordData;

import java.util.ArrayList;
import java.util.List;

public class MediaObject implements Parcelable {

    public static final int MEDIA_RECORD = 0;
    public static final int MEDIA_ORIGINAL = 1;

    public String key; // 视频标识
    public String videoPath; // 视频L路径
    public String videoTempPath; // 视频L路径
    public String videoCoverPath; // 视频L封面路径

    public int audio_id;
    public String audio_name;
    public String sizable_cover;
    public int duration;
    /**
     * Starts at -1 until assigned; it is parceled as a plain int, so -1 round-trips unchanged.
     */
    public int filter = -1; // 滤镜编号
    public LyricWordData lyricWordData;
    /**
     * Non-null on a new object; if it is set to null, writeTypedList records it as absent and
     * createTypedArrayList reads it back as null.
     */
    public List<MediaPart> medaParts = new ArrayList<MediaPart>();
	public int start_time;
	public int end_time;
	public MediaAttach mediaAttach = new MediaAttach();
    public boolean isRecord = true;

    public MediaObject() {
    }


    /**
     * Must read in exactly the order writeToParcel writes; reading one field out of place shifts
     * every value after it, for example swapping audio_id and audio_name would read the int slot
     * as a string.
     */
    protected MediaObject(Parcel in) {
        key = in.readString();
        videoPath = in.readString();
        videoTempPath = in.readString();
        videoCoverPath = in.readString();
        audio_id = in.readInt();
        audio_name = in.readString();
        sizable_cover = in.readString();
        duration = in.readInt();
        filter = in.readInt();
        // The class loader lets readParcelable find the CREATOR of the nested lyric object.
        lyricWordData = in.readParcelable(LyricWordData.class.getClassLoader());
        medaParts = in.createTypedArrayList(MediaPart.CREATOR);
        start_time = in.readInt();
        end_time = in.readInt();
        mediaAttach = in.readParcelable(MediaAttach.class.getClassLoader());
        // Booleans travel as one byte, 1 for true and 0 for false, so any nonzero byte reads as
        // true.
        isRecord = in.readByte() != 0;
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    @Override
	public int describeContents() {
		// 0 marks that no file descriptors are written into the parcel.
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(videoPath);
        dest.writeString(videoTempPath);
        dest.writeString(videoCoverPath);
        dest.writeInt(audio_id);
        dest.writeString(audio_name);
        dest.writeString(sizable_cover);
        dest.writeInt(duration);
        dest.writeInt(filter);
        dest.writeParcelable(lyricWordData, flags);
        // The parts list goes as a typed list, so each MediaPart writes only its own two fields
        // and MediaPart.CREATOR rebuilds them on the other side.
        dest.writeTypedList(medaParts);
        dest.writeInt(start_time);
        dest.writeInt(end_time);
        dest.writeParcelable(mediaAttach, flags);
        dest.writeByte((byte) (isRecord ? 1 : 0));
    }

    public static class MediaPart implements Parcelable {

        public int duration;
        public boolean remove;

        public MediaPart() {
        }


        /**
         * Reads duration before remove, the order writeToParcel uses.
         */
        protected MediaPart(Parcel in) {
            duration = in.readInt();
            remove = in.readByte() != 0;
        }

        public static final Creator<MediaPart> CREATOR = new Creator<MediaPart>() {
            @Override
            public MediaPart createFromParcel(Parcel in) {
                return new MediaPart(in);
            }

            @Override
            public MediaPart[] newArray(int size) {
                return new MediaPart[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(duration);
            dest.writeByte((byte) (remove ? 1 : 0));
        }
    }

    public static class MediaAttach implements Parcelable {
        public int video_type = 0;

        public MediaAttach() {
        }

        protected MediaAttach(Parcel in) {
            video_type = in.readInt();
        }

        public static final Creator<MediaAttach> CREATOR = new Creator<MediaAttach>() {
            @Override
            public MediaAttach createFromParcel(Parcel in) {
                return new MediaAttach(in);
            }

            @Override
            public MediaAttach[] newArray(int size) {
                return new MediaAttach[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(video_type);
        }

        /**
         * Serializes the public field through fastjson; on an exception the stack trace is printed
         * and null is returned.
         */
        public String toJson() {
            String jsonString = null;
            try {
                jsonString = JSON.toJSONString(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonString;
        }
    }

    /**
     * Starts from a default MediaAttach with video_type 0, so an exception while parsing returns
     * that default instead of throwing; a successful parse returns fastjson's result in its place.
     */
    public static MediaAttach toMediaAttach(String jsonString) {
        MediaAttach mediaAttach = new MediaAttach();
        try {
            mediaAttach = JSON.parseObject(jsonString, MediaAttach.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaAttach;
    }
}

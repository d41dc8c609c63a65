/*
 * Holds one song's teach video list. Each VideoInfo is Parcelable, so a single video can be passed
 * through a Parcel with its five fields.
 */
package com.dalvatec.record.music_library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The teach video list of one song, as /show/v1/song/teach_video_list returns it.
 */
public class TeachVideoRet {
    public List<VideoInfo> video_list;

    /**
     * One teach video; video_path is the local file once it is downloaded.
     */
    public static class VideoInfo implements Parcelable {
        public String video_hash;

        public int video_id;

        public String video_path;

        public long lrc_start;

        public int change_rate;

        public VideoInfo() {
        }

        /**
         * Must read the fields in the exact order writeToParcel writes them: hash, id, path,
         * lrc_start, change_rate. Reordering either method breaks unparcelling.
         */
        protected VideoInfo(Parcel in) {
            video_hash = in.readString();
            video_id = in.readInt();
            video_path = in.readString();
            lrc_start = in.readLong();
            change_rate = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(video_hash);
            dest.writeInt(video_id);
            dest.writeString(video_path);
            dest.writeLong(lrc_start);
            dest.writeInt(change_rate);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no special contents to report.
            return 0;
        }

        public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel in) {
                return new VideoInfo(in);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }
}

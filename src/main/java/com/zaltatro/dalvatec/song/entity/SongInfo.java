/*
 * Describes one song: cover, names, file hash, clip start and end times, and list UI flags. It can
 * be parceled, cloned, converted into the SongInfoForRecord used for recording, and mapped to its
 * downloaded .m4a file named after hash_128. Its download state lives in a SongDownloadInfo that
 * is created lazily for audio_id.
 */
package com.zaltatro.dalvatec.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.zaltatro.dalvatec.storage.AppDirectory;

import java.io.File;

public final class SongInfo implements Parcelable, Cloneable {

    public String sizable_cover;
    public int time_length;
    public int start_time;
    public String author_name;

    /**
     * 作为文件名称使用, {@link AppDirectory#getDownloadFile(String)}
     */
    public String hash_128;
    public String audio_name;

    public String filename;
    public int key;
    public int parent_id;
    public int end_time;
    public int audio_id;

    public int status;

    /**
     * Kept out of fastjson output; it may be null until getDownloadInfo creates it.
     */
    @JSONField(serialize = false)
    private SongDownloadInfo mDownloadInfo;
    /**
     * check marks the row as selected in the history list's edit mode.
     */
    public volatile boolean check;
    public volatile boolean isLoading;
    public volatile boolean isPlaying;


    protected SongInfo(Parcel in) {
        // A null written by writeParcelable reads back as null here, and getDownloadInfo later
        // rebuilds it from audio_id.
        mDownloadInfo = in.readParcelable(SongDownloadInfo.class.getClassLoader());
        check = in.readByte() != 0;
        isLoading = in.readByte() != 0;
        isPlaying = in.readByte() != 0;
        status = in.readInt();
        sizable_cover = in.readString();
        time_length = in.readInt();
        start_time = in.readInt();
        author_name = in.readString();
        hash_128 = in.readString();
        audio_name = in.readString();
        filename = in.readString();
        key = in.readInt();
        parent_id = in.readInt();
        end_time = in.readInt();
        audio_id = in.readInt();
    }

    public SongInfo() {
    }

    @Override
    public Object clone() {
        SongInfo obj = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares the same SongDownloadInfo
            // instance; because Cloneable is implemented, the catch does not run.
            obj = (SongInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public SongInfoForRecord getRecordSongInfo() {
        SongInfoForRecord info = new SongInfoForRecord();
        // The record type takes the id as text, so 42 becomes "42".
        info.audio_id = audio_id + "";
        info.audio_name = audio_name;
        info.author_name = author_name;
        info.end_time = end_time;
        info.filename = filename;
        info.hash_128 = hash_128;
        info.sizable_cover = sizable_cover;
        info.start_time = start_time;
        info.time_length = time_length;
        // This may create the download info and query SongTaskManager for lyrics when none are
        // cached.
        info.setKrcContent(getDownloadInfo().getKrcContent());
        return info;
    }

    public SongDownloadInfo getDownloadInfo() {
        if (mDownloadInfo == null) {
            // Created once and then reused, so the status and lyrics cached on it persist across
            // calls.
            mDownloadInfo = new SongDownloadInfo(audio_id);
        }
        return mDownloadInfo;
    }


    public File loadSongFile() {
        // A song whose hash_128 is "abc" maps to the file "abc.m4a" in the download directory.
        return AppDirectory.getManager().getDownloadFile(hash_128 + ".m4a");
    }

    public String loadSongPath() {
        return AppDirectory.getManager().getDownloadFilePath(hash_128 + ".m4a");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly.
        dest.writeParcelable(mDownloadInfo, flags);
        dest.writeByte((byte) (check ? 1 : 0));
        dest.writeByte((byte) (isLoading ? 1 : 0));
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(sizable_cover);
        dest.writeInt(time_length);
        dest.writeInt(start_time);
        dest.writeString(author_name);
        dest.writeString(hash_128);
        dest.writeString(audio_name);
        dest.writeString(filename);
        dest.writeInt(key);
        dest.writeInt(parent_id);
        dest.writeInt(end_time);
        dest.writeInt(audio_id);
    }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}

/*
 * Holds one song chosen for recording and carries it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must write and read the fields in exactly the same
 * order. snippetAjust is not written, so it comes back as 0 after a round trip. The audio file
 * path comes from hash_128 unless mAccSongPath is set. Lyric content is fetched on first use and
 * then cached.
 */
package com.dalvatec.record.music_library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dalvatec.storage.AppDirectory;
import com.dalvatec.draft.ApiProvider;

public class SongInfoForRecord implements Parcelable {

    public String audio_id;

    public String audio_name;

    public String sizable_cover;

    public int start_time;

    public int end_time;
    /**
     * Written to the parcel first and may be null; readParcelable then gives null back, and
     * getTeachVideoInfo returns it as is.
     */
    public volatile TeachVideoRet.VideoInfo mVideoInfo;

    public String author_name;

    public String hash_128;

    public int teach_video;

    public String filename;

    /**
     * 音频类型：默认音频 ； 彩铃音频 。
     */
    public int audio_type = AUDIO_TYPE_DEFAULT;

    public final static int AUDIO_TYPE_DEFAULT = 1;

    public final static int AUDIO_TYPE_RING = 2;

    public final static int AUDIO_TYPE_RING_SEARCH = AUDIO_TYPE_RING;

    public int time_length;

    public long snippetAjust;

    /**
     * 存储歌词内容
     */
    private String mKrcContent;

    /**
     * When set, loadSongPath returns this path instead of the hash-based download path.
     */
    public volatile String mAccSongPath;

    /**
     * Reports false whatever the fields hold.
     */
    public boolean exists() {
        return false;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * With hash_128 "abc" and no mAccSongPath, this gives the download path for "abc.m4a". A null
     * hash_128 gives the path for "null.m4a".
     */
    public String loadSongPath() {
        if (mAccSongPath == null) {
            return AppDirectory.getManager().getDownloadFilePath(hash_128 + ".m4a");
        }
        return mAccSongPath;
    }

    /**
     * Always uses the hash-based download path and ignores mAccSongPath.
     */
    public String loadSongPathNoAcc() {
        return AppDirectory.getManager().getDownloadFilePath(hash_128 + ".m4a");
    }

    public SongInfoForRecord() {
    }

    /**
     * The field order here must match the reads in the Parcel constructor below, or later fields
     * would be read into the wrong members.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.mVideoInfo, flags);
        out.writeString(this.mAccSongPath);
        out.writeString(hash_128);
        out.writeString(audio_id);
        out.writeString(audio_name);
        out.writeString(author_name);
        out.writeInt(end_time);
        out.writeString(filename);
        out.writeString(sizable_cover);
        out.writeInt(start_time);
        out.writeInt(time_length);
        out.writeInt(teach_video);
        out.writeInt(audio_type);
        out.writeString(mKrcContent);
    }

    public static final Parcelable.Creator<SongInfoForRecord> CREATOR = new Parcelable.Creator<SongInfoForRecord>() {

        public SongInfoForRecord createFromParcel(Parcel in) {
            return new SongInfoForRecord(in);
        }

        public SongInfoForRecord[] newArray(int size) {
            return new SongInfoForRecord[size];
        }
    };

    protected SongInfoForRecord(Parcel in) {
        mVideoInfo = in.readParcelable(TeachVideoRet.VideoInfo.class.getClassLoader());
        mAccSongPath = in.readString();
        hash_128 = in.readString();
        audio_id = in.readString();
        audio_name = in.readString();
        author_name = in.readString();
        end_time = in.readInt();
        filename = in.readString();
        sizable_cover = in.readString();
        start_time = in.readInt();
        time_length = in.readInt();
        teach_video = in.readInt();
        audio_type = in.readInt();
        mKrcContent = in.readString();
    }

    /**
     * Fetches the value from the music library API's getSongPath for audio_id on first call and
     * keeps it. A null result is not cached, so the next call fetches again.
     */
    public String getKrcContent() {
        if (mKrcContent == null) {
            mKrcContent = ApiProvider.getMusicLibraryApi().getSongPath(
                    audio_id
            );
        }
        return mKrcContent;
    }

    public void setKrcContent(String krcContent) {
        mKrcContent = krcContent;
    }

    /**
     * Returns mVideoInfo unchanged, which is null when no teach video info was set or parceled.
     */
    public TeachVideoRet.VideoInfo getTeachVideoInfo() {
        if (mVideoInfo == null) {
            return null;
        }
        return mVideoInfo;
    }
}

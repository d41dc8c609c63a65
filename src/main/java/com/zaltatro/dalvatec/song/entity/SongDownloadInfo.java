/*
 * Tracks the download state and lyric text of one song by audio_id. It caches a status read from
 * SongTaskManager and falls back to the manager for the lyric text when none was set. It is
 * Parcelable so it can travel inside SongInfo.
 */
package com.zaltatro.dalvatec.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.song.DownloadListener;

public class SongDownloadInfo implements Parcelable {

    private final int audio_id;
    private String krcContent;
    /**
     * Stays 0 until syncDownloadStatus copies the manager's value; isDownloading tests for 100 and
     * isFinish for 200.
     */
    private int status = 0;
    /**
     * Not written to the parcel, so the listener is lost after unparceling.
     */
    private DownloadListener downloadListener;

    public SongDownloadInfo(int audio_id) {
        this.audio_id = audio_id;
    }

    protected SongDownloadInfo(Parcel in) {
        audio_id = in.readInt();
        status = in.readInt();
        krcContent = in.readString();
    }

    public static final Creator<SongDownloadInfo> CREATOR = new Creator<SongDownloadInfo>() {
        @Override
        public SongDownloadInfo createFromParcel(Parcel in) {
            return new SongDownloadInfo(in);
        }

        @Override
        public SongDownloadInfo[] newArray(int size) {
            return new SongDownloadInfo[size];
        }
    };

    public int syncDownloadStatus() {
        status = SongTaskManager.getInstance().querySongTaskStatus(audio_id);
        // Unlike getDownloadStatus, this refreshes the cached value first.
        return status;
    }

    public int getDownloadStatus() {
        return status;
    }

    public boolean isDownloading() {
        return status == 100;
    }

    public boolean isFinish() {
        return status == 200;
    }

    public String getKrcContent() {
        // The manager's lyric text is returned but not stored, so each call made while no local
        // text is set queries the manager again.
        return krcContent == null ? SongTaskManager.getInstance().querySongTaskKrcContent(audio_id) : krcContent;
    }

    public void setKrcContent(String krcContent) {
        this.krcContent = krcContent;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: audio_id, status, krcContent.
        dest.writeInt(audio_id);
        dest.writeInt(status);
        dest.writeString(krcContent);
    }
}

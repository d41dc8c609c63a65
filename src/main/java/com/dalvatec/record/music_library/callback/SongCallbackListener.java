package com.dalvatec.record.music_library.callback;

/**
 * Download of one song: its start, its progress, then a success with the song's file path or a
 * failure.
 */
public interface SongCallbackListener {
    void onDownloadProgress(int progress);

    void onDownloadSucceeded(String songPath);

    void onDownloadStarted();

    void onDownloadFailed(String error);

}

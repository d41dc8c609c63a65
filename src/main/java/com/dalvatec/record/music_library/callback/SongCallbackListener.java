package com.dalvatec.record.music_library.callback;

/**
 * Songs are identified by hash string when selected or removed.
 */
public interface SongCallbackListener {
    void onStatusChanged(int code);

    void onSongSelected(String hash);

    void onCancelled();

    void onSongRemoved(String hash);

}

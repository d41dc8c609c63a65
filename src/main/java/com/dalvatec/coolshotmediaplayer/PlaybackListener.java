package com.dalvatec.coolshotmediaplayer;

/**
 * Playback callbacks. The error and info callbacks pass what before extra.
 */
public interface PlaybackListener {
    void onBufferingUpdate(int percent);

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onPrepared();

    void onCompletion();

    void onRelease();

    void onSeekComplete();

    void onVideoSizeChanged();

    void onVideoPause();

    void onVideoResume();
}

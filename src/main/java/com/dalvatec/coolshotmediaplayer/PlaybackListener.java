package com.dalvatec.coolshotmediaplayer;

/**
 * Playback callbacks from PlayerManager to the view that holds the shared player.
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

package com.dalvatec.coolshotmediaplayer;

/**
 * Playback callbacks. The range callbacks pass total before current.
 */
public interface PlaybackListener {
    void onStateA(int percent);

    void onRangeA(int total, int current);

    void onRangeB(int total, int current);

    void onStateG();

    void onStateH();

    void onStateI();

    void onStateJ();

    void onStateL();

    void onStateM();

    void onStateN();
}

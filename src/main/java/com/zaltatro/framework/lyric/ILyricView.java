package com.zaltatro.framework.lyric;

/**
 * A view that shows lyrics and follows the play time.
 */
public interface ILyricView {
    void setLyricData(LyricData lyricData);

    LyricData getLyricData();

    void refreshPlayTime(long playTime);

    void requestRedraw();

    void release();
}

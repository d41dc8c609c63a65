package com.zaltatro.framework.lyric;

public class LyricConstants {
    /**
     * Shown by a lyric view that has no lyrics.
     */
    public static final String DEFAULT_MESSAGE = "暂无歌词";
}

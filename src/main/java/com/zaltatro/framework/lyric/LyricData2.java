package com.zaltatro.framework.lyric;

/**
 * A parse result: the lyrics, or failed with no lyrics when the text held no timed line.
 */
public class LyricData2 {
    public LyricData lyricData;
    public boolean failed;
}

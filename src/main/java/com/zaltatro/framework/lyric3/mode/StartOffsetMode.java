package com.zaltatro.framework.lyric3.mode;

/**
 * Where the playing row sits in the view: first row, second row, middle, or a set offset.
 */
public enum StartOffsetMode {
    FIRST,
    SECOND,
    MIDDLE,
    CUSTOM
}

package com.zaltatro.framework.lyric.model.type;

/**
 * Which text of a row is shown: the original, its translation or its transliteration.
 */
public enum LyricType {
    Origin,
    Translation,
    Transliteration
}

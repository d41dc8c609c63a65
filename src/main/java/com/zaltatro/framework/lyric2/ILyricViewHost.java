package com.zaltatro.framework.lyric2;

import android.graphics.Paint;

/**
 * What a lyric cell reads from the view it is drawn in.
 */
public interface ILyricViewHost {
    boolean isMultiLine();

    float getRowHeight();

    float getContentWidth();

    float getTextSize();

    Paint getPen();
}

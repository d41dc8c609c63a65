package com.zaltatro.framework.lyric3.helper;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws one run of a cell's text, clipped to the part between left and right.
 */
public interface LyricCellHelper {
    void drawText(Canvas canvas, String text, float x, float baseline, float clipLeft, float clipRight, Paint paint);
}

/*
 * Draws a run of text clipped to a horizontal span, and vertically to the paint's ascent and
 * descent around the baseline, with the canvas saved and restored around the clip.
 */
package com.zaltatro.framework.lyric3.helper;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultLyricCellHelper implements LyricCellHelper {
    @Override
    public void drawText(Canvas canvas, String text, float x, float baseline, float clipLeft, float clipRight, Paint paint) {
        // An empty or reversed span draws nothing.
        if (clipRight <= clipLeft) {
            return;
        }
        canvas.save();
        canvas.clipRect(clipLeft, baseline + paint.ascent(), clipRight, baseline + paint.descent());
        canvas.drawText(text, x, baseline, paint);
        canvas.restore();
    }
}

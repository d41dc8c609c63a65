package com.zaltatro.framework.lyric2.util.paint;

import android.graphics.Paint;
import android.text.TextPaint;

public class PaintUtil {
    /**
     * The height of one line of text in this paint: descent minus ascent.
     */
    public static float getTextHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}

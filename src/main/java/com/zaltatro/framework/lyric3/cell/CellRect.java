/*
 * A highlight band with a stored top and height, drawn across a given width only while visible. It
 * borrows the caller's paint and restores its colour afterwards, so later drawing with that paint
 * is unaffected.
 */
package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A band drawn across the view behind the playing row.
 */
public class CellRect {
    public boolean visible;
    private float top;
    private float height;
    private int color = 0x33FFFFFF;

    public float getTop() {
        return top;
    }

    public float getHeight() {
        return height;
    }

    public void setBounds(float top, float height) {
        this.top = top;
        this.height = height;
    }

    public void draw(Canvas canvas, int left, float y, int width, Paint paint) {
        // The band is drawn at the y passed in; the stored top is only read through getTop.
        if (!visible || height <= 0) {
            return;
        }
        int old = paint.getColor();
        paint.setColor(color);
        canvas.drawRect(left, y, left + width, y + height, paint);
        paint.setColor(old);
    }
}

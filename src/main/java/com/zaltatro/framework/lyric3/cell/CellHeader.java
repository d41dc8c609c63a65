/*
 * A single line of text with its own paint, drawn with its top at a given y and placed left, right
 * or centred by horizontal gravity in the lyric view. A null or empty text has no height and draws
 * nothing, so a caller can stack it above the rows without checking.
 */
package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.Gravity;

import com.zaltatro.framework.lyric2.util.paint.PaintUtil;
import com.zaltatro.framework.lyric3.BaseLyricView;

/**
 * A line of text drawn above the first row (a title or a credit).
 */
public class CellHeader {
    private final String text;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private int gravity = Gravity.CENTER;

    public CellHeader(String text, int color) {
        this.text = text;
        paint.setColor(color);
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public float getHeight() {
        return text == null || text.isEmpty() ? 0 : PaintUtil.getTextHeight(paint);
    }

    public void draw(Canvas canvas, float y, BaseLyricView view) {
        // Zero height stands for no text, so this also keeps measureText away from a null text.
        if (getHeight() <= 0) {
            return;
        }
        float width = paint.measureText(text);
        float x;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            x = view.getPaddingLeft();
        } else if (horizontal == Gravity.RIGHT) {
            x = view.getWidth() - view.getPaddingRight() - width;
        } else {
            // Centring uses the whole view width, while the left and right cases keep to the
            // padding.
            x = (view.getWidth() - width) / 2;
        }
        // y is the top of the line; ascent is negative, so subtracting it moves down to the
        // baseline: y 100 with ascent -30 draws at 130.
        canvas.drawText(text, x, y - paint.ascent(), paint);
    }
}

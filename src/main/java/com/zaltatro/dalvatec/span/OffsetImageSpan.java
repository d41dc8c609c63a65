/*
 * Image span that draws its drawable from the line's top plus a settable vertical offset, rather
 * than aligning it to the baseline.
 */
package com.zaltatro.dalvatec.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class OffsetImageSpan extends ImageSpan {

    /**
     * Pixels added below the line top. It defaults to zero, which draws the image flush with the
     * top.
     */
    private int offsetY;

    public OffsetImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public OffsetImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public OffsetImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public OffsetImageSpan(Drawable d) {
        super(d);
    }

    /**
     * 设置Y轴偏移量
     *
     * @param y Y轴偏移量
     */
    public void setOffsetY(int y) {
        this.offsetY = y;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable b = getDrawable();
        // save and restore keep the translation from shifting anything drawn on the canvas
        // afterwards.
        canvas.save();

        // draw from the line top, shifted down by the offset
        canvas.translate(x, offsetY + top);
        // With top 10 and offsetY 4, the image's top lands at 14. Neither the baseline y nor
        // bottom affects placement.
        b.draw(canvas);
        canvas.restore();
    }

}

/*
 * Draws a badge dot over a view, placed at fractions of the view's width and height and painted
 * only while marked visible. Toggling visibility posts an invalidate. Changing the ratios does
 * not, so a new ratio shows on the next redraw.
 */
package com.zaltatro.dalvatec.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

public class RedDotDrawable extends Drawable {

    private final float density;
    private final int dotColor;
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean visible;
    private float xRatio = 0.8f;
    private float yRatio = 0.12f;

    public RedDotDrawable(View view) {
        this.view = view;

        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Density converts the dp radii in draw to pixels.
        density = metrics.density;
        dotColor = Color.parseColor("#FF3E77");
    }

    /**
     * 横向偏移大小
     */
    public void setXRatio(float scale) {
        xRatio = scale;
    }

    /**
     * 纵向偏移大小
     */
    public void setYRatio(float scale) {
        yRatio = scale;
    }

    /**
     * 是否显示
     */
    public void setDotVisible(boolean visible) {
        // An unchanged state returns early and skips a needless redraw.
        if (this.visible == visible)
            return;

        this.visible = visible;
        view.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (visible) {
            // A 5dp white circle drawn first, then a 4dp colored one on top, leaves a 1dp white
            // ring; at density 2 the radii are 10 and 8 px.
            paint.setColor(Color.WHITE);
            // With the default ratios, a 100x50 view centers the dot at (80, 6).
            canvas.drawCircle(view.getWidth() * xRatio, view.getHeight() * yRatio, 5 * density, paint);
            paint.setColor(dotColor);
            canvas.drawCircle(view.getWidth() * xRatio, view.getHeight() * yRatio, 4 * density, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}

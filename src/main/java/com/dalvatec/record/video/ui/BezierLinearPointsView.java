/*
 * Draws count dots spaced evenly across the view's width, the dot at selectedIndex in opaque white
 * and the rest in translucent white. Each setter stores its value and invalidates, so onDraw
 * repaints with it.
 */
package com.dalvatec.record.video.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the effect pager: one dot per page, the selected one drawn full white.
 */
public class BezierLinearPointsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selectedIndex;

    public BezierLinearPointsView(Context context) {
        this(context, null);
    }

    public BezierLinearPointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        // Shrinking the count moves a selection that would fall past the end back to the last dot,
        // or to 0 when there are no dots.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // Each dot sits at the centre of an equal cell. For example, width 300 with 3 dots gives
        // cells of 100 and centres at 50, 150 and 250; with height 30 the radius is min(100, 30)/6
        // = 5.
        float cell = (float) getWidth() / count;
        float radius = Math.min(cell, getHeight()) / 6f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedIndex ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }
}

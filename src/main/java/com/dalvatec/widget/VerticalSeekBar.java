/*
 * Stands a stock SeekBar upright by swapping width and height wherever the superclass measures or
 * sizes itself, and by rotating the canvas before it draws. Touch handling is replaced: the height
 * of each touch becomes a progress value, and the size callback is run again after each change so
 * the thumb follows it.
 */
package com.dalvatec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top: the bottom is 0, the top max. Touches set the progress from their
 * height; the listener hears them as progress changes.
 */
@android.annotation.SuppressLint("AppCompatCustomView")
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays its track along its width, so it is given the view's height as its
        // width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // After a -90 degree rotation a point drawn at x lands at height -x, above the view;
        // shifting by -height first puts x = 0, where progress 0 is drawn, on the bottom edge.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * Sets the progress and moves the thumb to it at once.
     */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The height is forced to at least 1 so a touch before layout does not divide by
                // zero.
                int height = Math.max(getHeight(), 1);
                // Height is counted up from the bottom: with max 100 and a 200-pixel view, y = 50
                // gives 100 - 25 = 75; touches above or below the view are clamped to 0..max by
                // the next line.
                int progress = getMax() - (int) (getMax() * event.getY() / height);
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            default:
                break;
        }
        return true;
    }
}

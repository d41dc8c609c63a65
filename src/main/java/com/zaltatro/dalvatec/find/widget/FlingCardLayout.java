/*
 * A frame layout that passes a gesture to its children until the drag turns horizontal, then hands
 * the rest of it to its own OnTouchListener. setOnTouchListener is overridden to keep the listener
 * here instead of on the View. Once a move exceeds the paging slop horizontally, the children get
 * a cancel and every later event of that gesture goes to the listener.
 */
package com.zaltatro.dalvatec.find.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class FlingCardLayout extends FrameLayout {
    private boolean intercepted;
    private float downX, downY;
    private final int touchSlop;
    private OnTouchListener touchListener;

    public FlingCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlingCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The listener sees the down, and the down also reaches the children through super
                // below.
                downX = ev.getX();
                downY = ev.getY();
                intercepted = false;
                if (touchListener != null) {
                    touchListener.onTouch(this, ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = Math.abs(ev.getX() - downX);
                float offsetY = Math.abs(ev.getY() - downY);
                // Example: with slop 16, dx 20 and dy 5 cancels the children and intercepts. dx 20
                // with dy 30 instead sends the listener a cancel, and the check repeats on later
                // moves.
                if (!intercepted && offsetX > touchSlop) {
                    MotionEvent event = MotionEvent.obtain(ev);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    if (offsetX > offsetY) {
                        super.dispatchTouchEvent(event);
                        intercepted = true;
                    } else if (touchListener != null) {
                        touchListener.onTouch(this, event);
                    }
                    event.recycle();
                }
                break;
        }
        // Until intercepted, events go on to the children; afterwards the listener's result
        // becomes the return value.
        return (intercepted && touchListener != null) ? touchListener.onTouch(this, ev) : super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }
}

/*
 * A RecyclerView that, on each down and move event, tells an optional outer ViewGroup whether it
 * may intercept the gesture, judged by distance from the down point. The event then goes on to
 * normal RecyclerView handling. Without setNestedpParent it behaves as a plain RecyclerView.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class FixRecyclerView extends RecyclerView {

    private int downX;
    private int downY;
    /**
     * Platform distance in pixels a touch may move before it counts as a drag.
     */
    private int touchSlop;

    public FixRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            // Falls through to ACTION_MOVE with distances of 0, so unless touchSlop is 0 or less,
            // the parent is told not to intercept at the start of each gesture.
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
            case MotionEvent.ACTION_MOVE: {
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                int disX = moveX - downX;
                int disY = moveY - downY;
                if (nestedParent != null) {
                    // mostly vertical drags go to the parent, the rest stay here
                    if (Math.abs(disX) <= touchSlop && Math.abs(disY) >= touchSlop) {
                        nestedParent.requestDisallowInterceptTouchEvent(false);
                    } else {
                        nestedParent.requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Outer view to steer; null until setNestedpParent is called.
     */
    private ViewGroup nestedParent;

    public void setNestedpParent(ViewGroup viewGroup) {
        nestedParent = viewGroup;
    }

}

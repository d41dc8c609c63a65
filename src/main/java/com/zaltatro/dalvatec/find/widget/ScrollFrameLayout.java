/*
 * A frame layout that takes over a mostly horizontal drag when its listener agrees, reporting
 * incremental deltas, flings and cancels through OnScrollListener. onInterceptTouchEvent watches
 * gestures headed to children and steals them once scrolling starts. onTouchEvent then handles
 * both stolen gestures and gestures no child consumed. The two methods share the last positions,
 * the scrolling flag and one VelocityTracker.
 */
package com.zaltatro.dalvatec.find.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ScrollFrameLayout extends FrameLayout {
    private boolean scrolling;
    /**
     * Position of the previous move; onScroll gets the change since then.
     */
    private float lastX, lastY;
    /**
     * Position of the last down; the slop and direction tests use the total travel since then.
     */
    private float lastDownX, lastDownY;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;
    private final int touchSlop;
    private VelocityTracker velocityTracker = null;
    private OnScrollListener scrollListener;

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Created lazily; recycleVelocityTracker returns it to the pool, and the next event obtains a
     * new one.
     */
    private void obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A new gesture starts with a fresh tracker, so velocity from an earlier gesture is not
        // mixed in.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            recycleVelocityTracker();
        }
        obtainVelocityTracker();
        velocityTracker.addMovement(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                lastX = downX;
                lastDownX = downX;
                lastY = downY;
                lastDownY = downY;
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float absDeltaX = Math.abs(curX - lastDownX);
                float curY = event.getY();
                float absDeltaY = Math.abs(curY - lastDownY);
                // The slop is a straight-line distance: dx 12 and dy 9 give 15, which is below a
                // slop of 16.
                if (!scrolling && Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) >= touchSlop) {
                    // A mostly vertical move leaves scrolling false, and later moves are checked
                    // again.
                    if (absDeltaX > absDeltaY) {
                        // The signed total delta lets the listener accept or refuse by direction.
                        scrolling = (scrollListener != null && scrollListener.shouldStartScroll(curX - lastDownX));
                    }
                }
                if (scrolling && scrollListener != null) {
                    scrollListener.onScroll(curX - lastX, curY - lastY);
                }

                lastX = curX;
                lastY = curY;
                break;
        }
        // Returning true takes the gesture over: the children receive a cancel, and later events
        // arrive at onTouchEvent.
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        obtainVelocityTracker();
        velocityTracker.addMovement(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                scrolling = false;
                lastX = event.getX();
                lastDownX = lastX;
                lastY = event.getY();
                lastDownY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                if (!scrolling) {
                    // Despite the names, these deltas are signed; Math.abs is applied where size
                    // matters.
                    float absDeltaX = curX - lastDownX;
                    float absDeltaY = curY - lastDownY;
                    // A horizontal move still inside the slop is skipped without starting a
                    // scroll, but the last position is updated.
                    if (Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) < touchSlop) {
                        if (Math.abs(absDeltaX) > Math.abs(absDeltaY)) {
                            lastX = curX;
                            lastY = curY;
                            return false;
                        }
                    }
                    scrolling = Math.abs(absDeltaX) > Math.abs(absDeltaY) && scrollListener != null
                            && scrollListener.shouldStartScroll(absDeltaX);
                }
                // onScroll is reported only once a mostly horizontal move has started a scroll
                // that shouldStartScroll agreed to.
                if (scrolling && scrollListener != null) {
                    scrollListener.onScroll(curX - lastX, curY - lastY);
                }

                lastX = curX;
                lastY = curY;

                break;
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, capped at the maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velX = velocityTracker.getXVelocity();
                // onFling fires for any fast release this view receives, whether or not a scroll
                // began; for example, -2500 with a minimum of 150 reports onFling(-2500).
                if (Math.abs(velX) > minFlingVelocity) {
                    if (scrollListener != null) {
                        scrollListener.onFling(velX);
                    }
                    recycleVelocityTracker();
                    break;
                }
                // a release below fling speed is handled like a cancel
            case MotionEvent.ACTION_CANCEL:
                if (scrollListener != null) {
                    scrollListener.onScrollCancel();
                }
                recycleVelocityTracker();
                break;
        }
        // Always true, so this view keeps receiving the rest of any gesture that reaches it.
        return true;
    }

    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public interface OnScrollListener {
        boolean shouldStartScroll(float deltaX);

        void onScroll(float deltaX, float deltaY);

        void onFling(float xVelocity);

        void onScrollCancel();
    }
}

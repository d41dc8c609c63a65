/*
 * Consumes every touch event on a view and acts only on ACTION_UP. Each release bumps a shared
 * count and restarts a timer on the main looper. When getDelay() passes with no further release,
 * onThrottledTouch receives a copy of the last event and the count, and the count then resets.
 */
package com.dalvatec.record.video.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects taps that follow each other within a delay and reports them once, with their count.
 */
public abstract class ThrottledTouchListener implements View.OnTouchListener {

    protected int getDelay() {
        return 250;
    }

    public abstract void onThrottledTouch(View v, MotionEvent event, int count);

    private long lastTouchTime = 0;
    private AtomicInteger touchCount = new AtomicInteger(0);
    private Runnable pendingRunnable = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            final long touchTime = System.currentTimeMillis();
            lastTouchTime = touchTime;
            touchCount.incrementAndGet();

            cancelPending();

            // The event is copied because the runnable runs after dispatch has finished; the copy
            // is recycled after use.
            final MotionEvent eventCopy = MotionEvent.obtain(event);
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // Only the latest release reports. For example, three taps 100 ms apart give
                    // one call 250 ms after the third tap, with count 3.
                    if (touchTime == lastTouchTime) {
                        onThrottledTouch(view, eventCopy, touchCount.get());
                        touchCount.set(0);
                    }
                    eventCopy.recycle();
                }
            };
            handler.postDelayed(pendingRunnable, getDelay());
        }
        return true;
    }

    public void cancelPending() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

}

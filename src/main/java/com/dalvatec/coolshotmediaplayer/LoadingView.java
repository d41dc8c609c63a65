/*
 * Draws a thin indeterminate loading bar: a line along the top edge that grows outward from the
 * centre to full width, then starts again. A main-looper Handler runs a loop of message 1 that
 * re-sends itself every 40 ms. On each message while the view is visible, it adds 0.05 to progress
 * and requests a redraw. Attaching or becoming visible starts the loop, and detaching or hiding
 * removes the pending message. After release() the handler is null, so later start or stop calls
 * do nothing.
 */
package com.dalvatec.coolshotmediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
    private Paint paint;
    private float progress = 0;
    // Advances the progress every 40 ms while visible and redraws
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (getVisibility() == VISIBLE) {
                    // 0.05 per 40 ms tick gives 20 ticks, so one sweep takes about 800 ms before
                    // progress wraps to 0.
                    progress += 0.05;
                    if (progress >= 1) {
                        progress = 0;
                    }
                    postInvalidate();
                }
                // The message is re-sent even while hidden, so the chain runs until its messages
                // are removed.
                sendEmptyMessageDelayed(1, 40);
            }
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        // Semi-transparent white, with alpha CC.
        paint.setColor(Color.parseColor("#CCFFFFFF"));
        paint.setStrokeWidth(dpToPx(2));
    }

    private void setLoopOpen(Boolean open) {
        if (handler != null) {
            if (open) {
                startAnimation();
            } else {
                handler.removeMessages(1);
            }
        }
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 2 dp at density 2.75
        // gives 5.5 + 0.5, so 6.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void startAnimation() {
        progress = 0;
        if (handler != null) {
            // Clearing the pending message first keeps a single tick chain. Without it, each start
            // would add another chain and speed up the bar.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // With a null handler, setLoopOpen and startAnimation become no-ops.
            handler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            setLoopOpen(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setLoopOpen(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Line grows outward from the horizontal center
        int x = (int) ((getWidth() - getWidth() * progress) / 2);
        canvas.drawLine(x, 0, (int) (x + getWidth() * progress), 0, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == VISIBLE) {
            setLoopOpen(true);
        } else {
            setLoopOpen(false);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

}

/*
 * A text view that scrolls its content across itself by moving its scroll position one pixel every
 * 10 ms, posting itself as the Runnable until paused. setText and window visibility restart the
 * loop and mark the text width for measuring on the next draw. setLargeMarqueeText also sizes the
 * view to the text plus 15 dp, capped by maxWidth.
 */
package com.zaltatro.dalvatec.find.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.utils.ScreenUtils;

public class FindMarqueeTextView extends AppCompatTextView implements Runnable {

    /**
     * Text width in pixels from the paint; used as the scroll position the loop jumps back to.
     */
    private int textWidth;
    private boolean paused = false;
    private boolean widthMeasured = false;
    /**
     * Decremented each tick; smaller scroll values move the content to the right.
     */
    private int scrollOffset;

    public FindMarqueeTextView(Context context) {
        this(context, null);
    }

    public FindMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measured on the first draw after each text change.
     */
    private void measureTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        textWidth = (int) paint.measureText(str);
    }

    public void applyScreenWidth() {
        // The cast assumes the parent is a LinearLayout; with no params yet, MATCH_PARENT params
        // are created before the width is set.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) getLayoutParams();
        if (param == null) {
            param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        param.width = ScreenUtils.getScreenWidth();
        setLayoutParams(param);
    }

    /**
     * Also removes the pending callback, whereas pauseScroll lets one queued run take a last step.
     */
    public void stopScroll() {
        pauseScroll();
        removeCallbacks(this);
    }

    public void startScroll() {
        paused = false;
        // Removing first ensures only one loop is queued at a time.
        removeCallbacks(this);
        post(this);
    }

    public void pauseScroll() {
        paused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!widthMeasured) {
            measureTextWidth();
            widthMeasured = true;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Scrolling runs only while the window is visible and there is text.
        if (visibility == VISIBLE && !TextUtils.isEmpty(getText()))
            startScroll();
        else
            pauseScroll();
    }

    @Override
    public void run() {
        scrollOffset--;
        scrollTo(scrollOffset, 0);
        // A paused run still moves one pixel, but it does not wrap or repost.
        if (!paused) {
            // Once the text has moved a full view width right, the scroll jumps to textWidth,
            // which puts the text just past the left edge, and it moves in from there.
            if (getScrollX() <= -(this.getWidth())) {
                scrollTo(textWidth, 0);
                scrollOffset = textWidth;
            }
            postDelayed(this, 10);
        }
    }


    public void setLargeMarqueeText(String newStr) {
        setText(newStr);
        startScroll();
        if (!TextUtils.isEmpty(newStr)) {
            float textSize = getPaint().measureText(newStr);
            // Example: a 200 px text plus 15 dp (30 px at density 2) gives 230, and a cap of 180
            // makes it 180. With maxWidth left at -1 the result is -1, which is MATCH_PARENT.
            int width = (int) Math.min(textSize + FormatUtils.dpToPx(15), maxWidth);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) getLayoutParams();
            if (param == null) {
                param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            param.width = width;
            setLayoutParams(param);
        }

    }

    private float maxWidth = -1;

    public void setMaxTextWidth(float max) {
        maxWidth = max;
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Clearing the flag makes the next onDraw measure the new text.
        widthMeasured = false;
        startScroll();
    }
}

/*
 * Draws a one-line recording progress bar for a GifObject, where each GifPart becomes a horizontal
 * segment sized by its share of the scale. The scale is maxDuration, or the object's own duration
 * when that is longer. Removed parts get a flat fill, kept parts the gradient, and any time past
 * maxDuration goes in the overflow fill. Thin dividers split the segments, a marker shows where
 * minDuration falls while the total is still shorter, and a blinking cursor sits at the end. A
 * Handler loop started on attach and stopped on detach invalidates and toggles the cursor every
 * 300 ms, which is also what makes new data appear, so setMaxDuration needs a positive value
 * before parts are drawn.
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dalvatec.record.R;
import com.dalvatec.record.gif.entity.GifObject;
import com.dalvatec.record.gif.entity.GifPart;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.Logger;

import java.util.Iterator;

public class GifProgressView extends View {

    /**
     * Width in pixels of the dividers between segments and of the minimum-duration marker, 1dp
     * converted in initFromAttributes.
     */
    private int dividerWidth;
    private Paint gradientPaint;
    private Paint cursorPaint;
    private Paint dividerPaint;
    private Paint removedPaint;
    private Paint remainingPaint;
    private Paint textPaint;
    private Paint overflowPaint;

    private Rect tempRect;

    /**
     * detached stops the blink loop from rescheduling itself; blinkOn is flipped on each tick and
     * decides whether onDraw paints the cursor.
     */
    private boolean detached;
    private boolean animating;
    private boolean blinkOn;

    private GifObject gifObject;
    private String durationText;

    private int minDuration = 5 * 1000; // 最小时长(毫秒)

    /**
     * Stays 0 until setMaxDuration is called; onDraw divides by it, so it must be positive before
     * the view draws parts.
     */
    private int maxDuration;// 最大时长,大于则认为选择的是超过录制时长.

    /**
     * Height in pixels of every bar; onDraw uses it instead of the view's own height, and 20
     * applies when the layout gives no dalvatec_lineHeight.
     */
    private int lineHeight = 20;
    private Drawable backgroundDrawable;

    public GifProgressView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public GifProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public GifProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    /**
     * Shared by all constructors; with a null AttributeSet the 30 px text size and 20 px line
     * height stay, and every Paint is created here, before any draw.
     */
    private void initFromAttributes(AttributeSet attributeSet) {

        float titleTextSize = 30;
        if (attributeSet != null) {
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.DalvatecProgressView);
            titleTextSize = a.getDimension(R.styleable.DalvatecProgressView_textSize, titleTextSize);
            lineHeight = a.getDimensionPixelSize(R.styleable.DalvatecProgressView_dalvatec_lineHeight, lineHeight);
            a.recycle();
        }

        gradientPaint = new Paint();
        cursorPaint = new Paint();
        dividerPaint = new Paint();
        removedPaint = new Paint();
        remainingPaint = new Paint();
        overflowPaint = new Paint();
        textPaint = new Paint();

        tempRect = new Rect();
        dividerWidth = FormatUtils.dpToPx(1.0F);
        backgroundDrawable = ContextCompat.getDrawable(getContext(), R.color.dalvatec_black_20);

        // The gradient runs in canvas coordinates from x=0 to 50dp and CLAMP holds the end color
        // beyond it, so it is anchored to the bar's left edge: a segment starting past 50dp is
        // filled with the end color only.
        Shader shader = new LinearGradient(0, 0, FormatUtils.dpToPx(50.0F), 0, ContextCompat.getColor(getContext(), R.color.dalvatec_P_LINE0), ContextCompat.getColor(getContext(), R.color.dalvatec_P_LINE1), Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);

        cursorPaint.setColor(Color.parseColor("#CCCFEA"));
        cursorPaint.setStyle(Paint.Style.FILL);

        dividerPaint.setColor(Color.WHITE);
        dividerPaint.setStyle(Paint.Style.FILL);

        removedPaint.setColor(Color.parseColor("#C84A49"));
        removedPaint.setStyle(Paint.Style.FILL);

        remainingPaint.setColor(ContextCompat.getColor(getContext(), R.color.dalvatec_CT));
        remainingPaint.setStyle(Paint.Style.FILL);

        overflowPaint.setColor(Color.parseColor("#FF6160"));
        overflowPaint.setStyle(Paint.Style.FILL);

        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setShadowLayer(2, 2, 2, ContextCompat.getColor(getContext(), R.color.dalvatec_black_10));

        // Run again so durationText is derived from the default 5000 ms, giving "5S".
        setMinDuration(minDuration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // Starts the blink loop: message 0 reposts itself every 300 ms until detached.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Drops the pending tick, and detached=true keeps a tick already being handled from
        // reposting.
        handler.removeMessages(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backgroundDrawable != null) {
            // Bounds follow the view's own width, so later size changes resize the band.
            if (backgroundDrawable.getBounds().width() != getWidth()) {
                backgroundDrawable.setBounds(0, 0, getWidth(), lineHeight);
            }
            backgroundDrawable.draw(canvas);
        }

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = lineHeight;
        int startX = 0;

        // 已绘制片段的累计时长
        int duration = 0;

        // With no object or part list only the marker and cursor are drawn, and duration stays 0.
        if (gifObject != null && gifObject.getGifList() != null) {
            Iterator<GifPart> iterator = gifObject.getGifList().iterator();
            boolean hasNext = iterator.hasNext();

            int totalDuration = maxDuration;

            int objectDuration = gifObject.getDuration();
            // A recording longer than maxDuration switches the scale to its own duration so all of
            // it fits. Example: maxDuration 10000, parts 4000 and 8000 (12000 total), width 1200
            // px gives scale 12000, so 100 ms is 10 px.
            boolean isLT5s = objectDuration > maxDuration;
            if (isLT5s) {
                totalDuration = objectDuration;
            }
            while (hasNext) {
                GifPart part = iterator.next();
                int partDuration = part.getDuration();
                // Truncated to int, so rounding loss builds up and the last end can fall a few
                // pixels short of the full width.
                int endX = startX + (int) (partDuration * 1.0f / totalDuration * measuredWidth);
                if (part.remove) {
                    canvas.drawRect(startX, 0, endX, measuredHeight, removedPaint);
                } else {
                    if (isLT5s) {
                        // withinMax is how much of this part still fits under maxDuration after
                        // the time already drawn, clamped to 0..partDuration. In the example the
                        // first part gets min(4000, 10000) = 4000: gradient 0–400 px, empty
                        // overflow. The second gets min(8000, 10000-4000) = 6000: gradient
                        // 400–1000 px, then 2000 ms of overflow at 1000–1200 px.
                        int withinMax = Math.max(0, Math.min(partDuration, maxDuration - duration));
                        int gradientEnd = startX + (int) (withinMax * 1.0f / totalDuration * measuredWidth);
                        canvas.drawRect(startX, 0, gradientEnd, measuredHeight, gradientPaint);

                        // endX is rebuilt from the two truncated pieces so the overflow starts
                        // exactly where the gradient ended.
                        endX = gradientEnd + (int) ((partDuration - withinMax) * 1.0f / totalDuration * measuredWidth);
                        canvas.drawRect(gradientEnd, 0, endX, measuredHeight, overflowPaint);
                    } else {
                        canvas.drawRect(startX, 0, endX, measuredHeight, gradientPaint);
                    }
                }

                hasNext = iterator.hasNext();

                if (hasNext) {
                    // The divider covers the last dividerWidth pixels of this segment and is
                    // skipped after the final part.
                    canvas.drawRect(endX - dividerWidth, 0, endX, measuredHeight, dividerPaint);
                }
                // Removed parts still count toward duration and position, so they keep their slot
                // in the bar.
                duration += partDuration;
                startX = endX;
            }
        }

        // The marker uses the maxDuration scale even when segments use a longer total: minDuration
        // 5000, maxDuration 10000, width 1200 px put it at x = 600.
        if (duration < minDuration) {
            int minX = (int) (minDuration * 1.0f / maxDuration * measuredWidth);
            canvas.drawRect(minX, 0, minX + dividerWidth, measuredHeight, remainingPaint);
        }

        // 光标宽度
        int leftWidth = 8;
        // The 8 px cursor starts where the last segment ended and is pulled back when it would
        // pass the edge: width 1200 and startX 1200 draw it at 1192–1200.
        if (blinkOn) {
            if ((startX + leftWidth) >= measuredWidth) {
                startX = measuredWidth - leftWidth;
            }
            canvas.drawRect(startX, 0, startX + leftWidth, measuredHeight, cursorPaint);
        }

    }

    /**
     * Only stores the reference; nothing invalidates here, so the change shows on the next blink
     * tick while attached.
     */
    public void setData(GifObject gifObject) {

        this.gifObject = gifObject;
    }

    /**
     * Created without a Looper, so it is bound to the looper of the thread constructing the view.
     * Message 0 invalidates, flips blinkOn and reposts after 300 ms unless detached; the frame is
     * drawn later, so it sees the flipped value.
     */
    @SuppressWarnings("all")
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    invalidate();
                    blinkOn = !blinkOn;
                    if (!detached) {
                        sendEmptyMessageDelayed(0, 300);
                    }
                    break;
                case 1:

                    invalidate();
                    if (animating) {
                        sendEmptyMessageDelayed(0, 50);
                    }
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * 设置总共时长(用于和最小时长比较)
     */
    public void setMaxDuration(int maxDuration) {
        // Not followed by invalidate; the next blink tick redraws with the new scale.
        this.maxDuration = maxDuration;
        Logger.debug(getClass().getSimpleName(), "setMaxDuration(" + maxDuration + ")");
    }

    /**
     * 设置最小时长.
     */
    public void setMinDuration(int duration) {
        minDuration = duration;
        // Whole seconds by integer division, e.g. 5500 ms gives "5S".
        durationText = (minDuration / 1000) + "S";
    }

}

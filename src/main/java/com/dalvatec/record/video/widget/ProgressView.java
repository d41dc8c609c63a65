/*
 * Draws a one-line recording progress bar for an IMediaObject, where each IMediaPart is a segment
 * whose width is its duration over the scale. The scale is maxDuration or, when the object runs
 * longer, the object's own duration. Removed parts use a flat fill, kept parts the gradient, and
 * time past maxDuration in a kept part the overflow fill. Dividers split segments, a marker shows
 * minDuration while the total is below it, and a blinking cursor marks the end. A main-looper
 * Handler started on attach invalidates and toggles the cursor every 300 ms until detach, which is
 * what brings new data or scale on screen; the background drawable is painted last.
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
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dalvatec.record.R;
import com.dalvatec.record.video.entity.IMediaObject;
import com.dalvatec.record.video.entity.IMediaPart;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.Logger;

import java.util.Iterator;

public class ProgressView extends View {

    /**
     * 1dp in pixels, shared by the segment dividers and the minimum marker.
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
     * detached gates the blink loop's reposting; blinkOn flips on each tick and decides whether
     * the cursor is drawn.
     */
    private boolean detached;
    private boolean animating;
    private boolean blinkOn;

    private IMediaObject mediaObject;
    private String durationText;

    private int minDuration = 5 * 1000; // 最小时长(毫秒)

    /**
     * 0 until setMaxDuration is called; onDraw scales by it, so it needs a positive value before
     * parts are drawn.
     */
    private int maxDuration;// 最大时长,大于则认为选择的是超过录制时长.

    private int lineHeight = 20;
    private Drawable backgroundDrawable;

    public ProgressView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    /**
     * Called from every constructor; XML can set text size and line height, otherwise 30 px and 20
     * px apply.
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

        // The gradient spans canvas x 0..50dp with CLAMP, so segments further right take only the
        // end color.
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

        // Derives durationText from the default minimum.
        setMinDuration(minDuration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // An immediate first tick starts the blink loop.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Removing the pending tick together with detached=true ends the loop.
        handler.removeMessages(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bars are lineHeight tall and drawn from the top, whatever the view's height.
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = lineHeight;
        int startX = 0;

        // 已绘制片段的累计时长
        int duration = 0;

        if (mediaObject != null && mediaObject.getIMedaParts() != null) {
            Iterator<IMediaPart> iterator = mediaObject.getIMedaParts().iterator();
            boolean hasNext = iterator.hasNext();

            int totalDuration = maxDuration;

            int objectDuration = mediaObject.getDuration();
            // Example: maxDuration 15000 with parts of 9000 and 9000 (18000 total) switches the
            // scale to 18000, so at 900 px width each part spans 450 px.
            boolean isLT5s = objectDuration > maxDuration;
            if (isLT5s) {
                totalDuration = objectDuration;
            }
            while (hasNext) {
                IMediaPart part = iterator.next();
                int partDuration = part.getDuration();
                int endX = startX + (int) (partDuration * 1.0f / totalDuration * measuredWidth);

                if (part.isRemove()) {
                    canvas.drawRect(startX, 0, endX, measuredHeight, removedPaint);
                } else {
                    if (isLT5s) {
                        // The share of this part still under maxDuration, clamped to
                        // 0..partDuration. In the example the first part gets min(9000, 15000) =
                        // 9000, all gradient at 0–450 px. The second gets min(9000, 15000-9000) =
                        // 6000: gradient 450–750 px, then 3000 ms of overflow at 750–900 px. A
                        // part starting past maxDuration clamps to 0 and is all overflow.
                        int gradientDuration = Math.max(0, Math.min(partDuration, maxDuration - duration));
                        int gradientEnd = startX + (int) (gradientDuration * 1.0f / totalDuration * measuredWidth);
                        canvas.drawRect(startX, 0, gradientEnd, measuredHeight, gradientPaint);

                        // Rebuilt from the two truncated pieces so the overflow begins where the
                        // gradient stops.
                        endX = gradientEnd + (int) ((partDuration - gradientDuration) * 1.0f / totalDuration * measuredWidth);
                        canvas.drawRect(gradientEnd, 0, endX, measuredHeight, overflowPaint);
                    } else {
                        canvas.drawRect(startX, 0, endX, measuredHeight, gradientPaint);
                    }
                }

                hasNext = iterator.hasNext();

                if (hasNext) {
                    // The divider overlaps the last pixels of this segment; none follows the final
                    // part.
                    canvas.drawRect(endX - dividerWidth, 0, endX, measuredHeight, dividerPaint);
                }
                // Removed parts still advance duration and startX.
                duration += partDuration;
                startX = endX;
            }
        }

        if (duration < minDuration) {
            // Positioned on maxDuration, not totalDuration: minDuration 5000, maxDuration 15000
            // and width 900 px give x = 300.
            int minX = (int) (minDuration * 1.0f / maxDuration * measuredWidth);
            canvas.drawRect(minX, 0, minX + dividerWidth, measuredHeight, remainingPaint);
        }

        // 光标宽度
        int leftWidth = 8;
        // The 8 px cursor starts where the last segment ended; with startX 900 in a 900 px view it
        // moves to 892.
        if (blinkOn) {
            if ((startX + leftWidth) >= measuredWidth) {
                startX = measuredWidth - leftWidth;
            }
            canvas.drawRect(startX, 0, startX + leftWidth, measuredHeight, cursorPaint);
        }

        // Drawn last, so it lies over the segments. Bounds come once from the view's own width.
        if (backgroundDrawable != null) {
            if (backgroundDrawable.getBounds().isEmpty()) {
                backgroundDrawable.setBounds(0, 0, getWidth(), lineHeight);
            }
            backgroundDrawable.draw(canvas);
        }
    }

    /**
     * Only stores the object; the redraw comes from the blink tick.
     */
    public void setData(IMediaObject mediaObject) {

        this.mediaObject = mediaObject;
    }

    /**
     * Bound to the main looper explicitly. Message 0 invalidates, flips blinkOn and reposts after
     * 300 ms unless detached.
     */
    @SuppressWarnings("all")
    private Handler handler = new Handler(Looper.getMainLooper()) {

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
        // No invalidate here; the new scale is used at the next tick.
        this.maxDuration = maxDuration;
        Logger.debug(getClass().getSimpleName(), "setMaxDuration(" + maxDuration + ")");
    }

    /**
     * 设置最小时长.
     */
    public void setMinDuration(int duration) {
        minDuration = duration;
        // Integer seconds, so 7999 ms gives "7S".
        durationText = (minDuration / 1000) + "S";
    }

}

/*
 * Trim bar that draws a strip of frames under a framed selection and lets the user drag its left
 * or right handle to pick a start and an end. Each drag step turns the selection's edges into
 * progress values between 0 and max. The listener hears when a drag starts, each time an edge
 * moves and when the drag is committed on release. Every size change resets the selection to the
 * whole padded width. The handles are touch areas that reach past the selection's edges by the
 * padding plus handlePadding. A listener must be set before any handle is dragged.
 */
package com.dalvatec.record.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dalvatec.record.R;
import com.dalvatec.utils.FormatUtils;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class VideoSplitProgressView extends View {
    public final String tag = "VideoThumbnailView";
    private Paint paint = new Paint();
    private List<Bitmap> frames = new ArrayList<>(0);
    private RectF frameRect = new RectF();
    private Drawable tailorBox;
    private Rect selectRect = new Rect();
    private Rect selectRectAtDown = new Rect();
    private Rect leftHandle = new Rect();
    private Rect rightHandle = new Rect();
    private float touchDownX;
    private boolean dragging;
    /**
     * NULL means the touch began outside both handles, so moves change no edge.
     */
    private DragSide dragSide = DragSide.NULL;
    private boolean showProgressLine;
    private boolean canDrawProgress;

    /**
     * Progress range; updateProgressValues maps the padded width onto 0 to maxProgress.
     */
    private long maxProgress = 100;

    private int startProgress;

    private int endProgress;

    private ProgressChangeListener progressListener;

    /**
     * Together with handleInset on both sides, this sets the narrowest the selection may be
     * dragged.
     */
    private int minSelectWidth = FormatUtils.dpToPx(30);//裁剪的最小宽度
    private int handleInset = FormatUtils.dpToPx(15);
    private int handleWidth = FormatUtils.dpToPx(35);//裁剪手柄的宽度
    private int handlePadding = FormatUtils.dpToPx(8);

    private boolean sizeChanged;

    /**
     * Position of the progress line inside the selection, from 0 to 1.
     */
    private float progressRatio;

    public VideoSplitProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSplitProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    private void updateSelectRect(int left, int top, int right, int bottom) {
        selectRect.set(left, top, right, bottom);

        // Each handle takes handleWidth from its edge while the selection has room for both;
        // otherwise they split it in half and meet in the middle. For example, a 50 px selection
        // at left 100 with 35 px handles splits at 125.
        if (selectRect.width() >= 2 * handleWidth) {
            // The outer side reaches past the selection by the padding plus handlePadding, and
            // each handle spans the full view height.
            leftHandle.set(left - getPaddingLeft() - handlePadding, 0, handleWidth + left, getHeight());
            rightHandle.set(right - handleWidth, 0, getPaddingRight() + right + handlePadding, getHeight());
        } else {
            leftHandle.set(left - getPaddingLeft() - handlePadding, 0, selectRect.width() / 2 + left, getHeight());
            rightHandle.set(selectRect.width() / 2 + left, 0, getPaddingRight() + right + handlePadding, getHeight());
        }
    }

    private void drawProgressLine(Canvas canvas) {
        if (!dragging && canDrawProgress) {
            if (showProgressLine) {
                // The line runs between the insets: left 0, width 600, inset 40 and ratio 0.5 give
                // x = 40 + 0.5 × 520 = 300.
                int x = (int) (selectRect.left + handleInset + progressRatio * (selectRect.width() - handleInset * 2));
                canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), paint);
            }
        }
    }

    private void initDrawables() {
        tailorBox = ContextCompat.getDrawable(getContext(), R.drawable.dalvatec_video_editing_tailoring_choose_box);
        paint.setColor(Color.WHITE);
    }

    private void drawFrames(Canvas canvas) {
        final RectF rect = frameRect;
        for (int i = 0; i < frames.size(); i++) {
            Bitmap bitmap = frames.get(i);
            if (bitmap != null) {
                canvas.save();
                // Each frame is shifted by the padding and the inset, then by i frame widths.
                canvas.translate(getPaddingLeft() + rect.width() * i + handleInset, getPaddingTop());
                canvas.drawBitmap(bitmap, null, rect, paint);
                canvas.restore();
            }
        }
    }

    private void onDragMove(MotionEvent event) {

        int curX = (int) event.getX();
        int totalWidth = getWidth() - getPaddingLeft();
        boolean showToast = false;
        if (dragSide == DragSide.LEFT) {
            // The edge moves by the finger's travel since touch down, measured from where the edge
            // was then, so it does not jump to the finger.
            int newLeft = (int) (selectRectAtDown.left + (curX - touchDownX));
            if (newLeft < getPaddingLeft()) {
                newLeft = getPaddingLeft();
            } else if (selectRect.right - newLeft <= minSelectWidth + handleInset * 2) {

                // Keeps at least minSelectWidth plus both insets: if those are 90 px and 45 px
                // each and right is 500, left can go no further than 320.
                newLeft = selectRect.right - minSelectWidth - handleInset * 2;
                showToast = true;
            }
            updateSelectRect(newLeft, selectRect.top, selectRect.right, selectRect.bottom);
            postInvalidate();
            updateProgressValues();
            progressListener.onProgressMoved(startProgress);
            if (showToast) showMinDurationToast();
        } else if (dragSide == DragSide.RIGHT) {
            float oldRight = selectRectAtDown.right;
            int newRight = (int) (curX - touchDownX + oldRight);
            // The right edge is capped at the view width minus the left padding.
            if (newRight > totalWidth) {
                newRight = totalWidth;
            } else if (newRight - selectRect.left <= minSelectWidth + handleInset * 2) {
                newRight = selectRect.left + minSelectWidth + handleInset * 2;
                showToast = true;
            }
            updateSelectRect(selectRect.left, selectRect.top, newRight, selectRect.bottom);
            postInvalidate();
            updateProgressValues();
            progressListener.onProgressMoved(endProgress);
            if (showToast) showMinDurationToast();
        } else {
            // With no side chosen, only the progress values are recomputed.
            updateProgressValues();
        }
    }

    private void showMinDurationToast() {
        // The number shown is the duration now selected, in whole seconds.
        Toast.makeText(getContext(), "裁剪最短时长不能少于" + getAllTime() + "秒", Toast.LENGTH_SHORT).show();
    }

    private void drawTailorBox(Canvas canvas) {
        if (tailorBox != null) {
            tailorBox.setBounds(selectRect);
            tailorBox.draw(canvas);
        }
    }

    private void updateProgressValues() {
        long max = getMax();
        long totalWidth = getProgressWidth();
        // Both edges are measured from the left padding and divided by the width inside both
        // paddings. Example: width 1000, no padding,
        // max 60000, left 250 and right 750 give 15000 and 45000.
        startProgress = (int) (max * (selectRect.left - getPaddingLeft()) / (1.0f * totalWidth));
        endProgress = (int) (max * (selectRect.right - getPaddingLeft()) / (1.0f * totalWidth));
        Log.e("ss", "mStartProgress:" + startProgress + " mEndProgress:" + endProgress);
    }

    private void notifyProgressChanged() {
        if (progressListener != null) {
            progressListener.onProgressCommitted();
        }
    }

    private int getProgressWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    void stopDrag() {
        dragging = false;
    }

    void startDrag(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchDownX = x;
        // A snapshot of the selection at touch down, which onDragMove offsets from.
        selectRectAtDown.set(selectRect.left, selectRect.top, selectRect.right, selectRect.bottom);
        // The left handle is tested first, so where the two handles meet it wins.
        if (leftHandle.contains((int) x, (int) y)) {
            dragSide = DragSide.LEFT;
            dragging = true;
        } else if (rightHandle.contains((int) x, (int) y)) {
            dragSide = DragSide.RIGHT;
            dragging = true;
        } else {
            dragging = false;
            dragSide = DragSide.NULL;
        }
        if (dragging) {
            progressListener.onDragStarted();
        }
    }

    /**
     * 获取所选时长，秒
     */
    public int getAllTime() {
        // Integer division truncates: 14500 ms gives 14.
        return (getSelectEndProgress() - getSelectStartProgress()) / 1000;
    }

    /**
     * 设置最大进度值
     */
    public void setMax(long maxProgress1) {
        this.maxProgress = maxProgress1;
    }

    /**
     * 获取最大进度值
     */
    public long getMax() {
        return maxProgress;
    }

    /**
     * 获取所选结束时间
     */
    public int getSelectEndProgress() {
        return endProgress;
    }

    /**
     * 获取所选开始时间
     */
    public int getSelectStartProgress() {
        return startProgress;
    }

    public void setProgressChangeListener(ProgressChangeListener l) {
        progressListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrames(canvas);
        drawTailorBox(canvas);
        drawProgressLine(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeChanged = true;
        // Each size change resets the selection to the full padded area, so any earlier trim is
        // lost.
        updateSelectRect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        updateProgressValues();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel, the final position is applied once more before the commit.
                if (dragging) {
                    onDragMove(event);
                    notifyProgressChanged();
                }
                stopDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    onDragMove(event);
                }
                break;
        }

        // Always consumes the event so the view keeps getting the rest of the gesture.
        return true;
    }

    private enum DragSide {
        LEFT,
        RIGHT,
        NULL
    }

    public interface ProgressChangeListener {
        void onDragStarted();

        void onProgressMoved(int progress);

        void onProgressCommitted();
    }
}

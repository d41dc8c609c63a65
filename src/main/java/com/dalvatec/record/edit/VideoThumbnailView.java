/*
 * Frame strip with a sliding selector box for picking a time in the video. Frames are laid out
 * side by side in equal slots across the padded width. The selector is dragged sideways, and its
 * left edge becomes a progress between 0 and maxProgress and the index of the nearest frame slot.
 * The listener hears of index changes during a drag and gets the selected progress when the finger
 * lifts. Rects are computed in updateRects, only after a size change and once frames exist.
 */
package com.dalvatec.record.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalvatec.record.R;
import com.dalvatec.utils.FormatUtils;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class VideoThumbnailView extends View {
    public final String tag = "VideoThumbnailView";
    private Paint paint = new Paint();
    private List<Bitmap> frames = new ArrayList<>(0);
    private RectF frameRect = new RectF();
    private Rect selectRect = new Rect();
    private Drawable frameDrawable;
    private float touchDownX;
    private boolean dragging;
    private int touchSlop;
    private Bitmap frameBitmap;
    private int selectWidth;
    private boolean sizeChanged;
    private long maxProgress = 100;
    /**
     * The last value from a drag, which onLayout applies again through seekTo.
     */
    private int progress;
    private ThumbnailChangeListener changeListener;
    private int selectedIndex = 0;
    /**
     * The time reported on release, taken from the selector's left edge.
     */
    private int selectedProgress;

    public VideoThumbnailView(Context context) {
        this(context, null);
    }

    public VideoThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectWidth = getHeight();
        initDrawable();
    }

    private void seekTo(int progress) {
        // Nothing is placed until updateRects has given the selector a size.
        if (selectRect.isEmpty())
            return;
        float ratio = progress * 1.0f / maxProgress;
        int width = getWidth();
        // The left edge moves across the padded width minus the selector's own width, so a
        // progress of max puts the right edge at the right padding.
        int dragLimit = (int) ((width - getPaddingLeft() - getPaddingRight() - selectRect.width()) * ratio);
        selectRect.offsetTo(getPaddingLeft() + dragLimit, 0);
        int curX = selectRect.left - getPaddingLeft();
        // Rounds to the nearest slot: with a 60 px selector, curX 130 is 2 slots plus 10 px,
        // within half a slot, so index 2; curX 160 leaves 40 px and gives 3.
        int index = (curX / selectRect.width());
        int boundary = curX % selectRect.width();
        boolean lessHalf = selectRect.width() / 2 >= boundary;
        if (!lessHalf) {
            index++;
        }
        selectIndex(index, false);
        // Divides by the whole padded width: with 600 px and a 60 px selector, the far end gives
        // curX 540 and so 0.9 of max.
        float ratio1 = curX * 1.0f / (width - getPaddingLeft() - getPaddingRight());
        if (ratio1 > 1.0f) ratio1 = 1.0f;
        selectedProgress = (int) (ratio1 * maxProgress);
        postInvalidate();
    }

    private void selectIndex(int index, boolean notify) {
        // Only a new index reaches the listener; with notify set, onSelectionUpdated runs as well.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (changeListener != null) {
                changeListener.onIndexChanged(selectedIndex);
            }
            if (notify) {
                onSelectionUpdated();
            }
        }
    }

    private void drawFrames(Canvas canvas) {
        final RectF rect = frameRect;
        for (int i = 0; i < frames.size(); i++) {
            Bitmap bitmap = frames.get(i);
            canvas.save();
            canvas.translate(getPaddingLeft() + rect.width() * i, getPaddingTop());
            // Each frame is stretched into frameRect and shifted one slot width further right.
            canvas.drawBitmap(bitmap, null, rect, paint);
            canvas.restore();
        }
    }

    private void initDrawable() {
        frameDrawable = ContextCompat.getDrawable(getContext(), R.drawable.dalvatec_shape_frame);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void drawFrame(Canvas canvas) {
        if (frameDrawable != null) {
            // The preview bitmap is drawn in the selector only while it is set and not recycled;
            // the frame drawable goes on top.
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                canvas.drawBitmap(frameBitmap, null, selectRect, paint);
            }

            frameDrawable.setBounds(selectRect);

            frameDrawable.draw(canvas);
        }
    }

    private void onDrag(MotionEvent event) {
        final int totalWidth = getWidth();
        int dragLimit = totalWidth - getPaddingLeft() - getPaddingRight() - selectRect.width();
        // The finger is taken as the selector's center.
        int curX = (int) event.getX() - selectRect.width() / 2;
        float ratio = 0;
        // Clamped to 0 to 1: with no padding, width 600 and a 60 px selector, a touch at 300 gives
        // curX 270 and ratio 270 / 540 = 0.5.
        if (curX < getPaddingLeft()) {
            ratio = 0;
        } else if (curX > totalWidth - getPaddingRight() - selectRect.width()) {
            ratio = 1;
        } else {
            ratio = (curX - getPaddingLeft()) * 1.0f / dragLimit;
        }

        progress = (int) (0.0f + ratio * getMax());

        seekTo(progress);
    }

    private RectF updateRects() {
        if (frames.size() > 0) {
            if (sizeChanged) {
                // Each slot gets an equal share of the padded width, truncated: 600 px over 10
                // frames gives 60.
                int tmpWidth = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * 1.0f / frames.size());
                int tmpHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                frameRect.set(0, 0, tmpWidth, tmpHeight);
                // On the first layout the selector sits at the left padding and spans the full
                // view height.
                if (selectRect.isEmpty()) {
                    selectRect.set(0, 0, selectWidth, getHeight());
                    selectRect.offset(getPaddingLeft(), 0);
                }
                // dw keeps the selector centered where it was when selectWidth differs from its
                // current width.
                int dw = (selectRect.width() - selectWidth) / 2;
                int dh = (selectRect.height() - getHeight()) / 2;
                selectRect.set(selectRect.left + dw, selectRect.top + dh, selectRect.left + dw + selectWidth, dh + selectRect.height());
                // sizeChanged stays set while frameRect is empty, so sizing is tried again on the
                // next call.
                sizeChanged = frameRect.isEmpty();
            }
        } else {
            // With no frames both rects are cleared, which makes seekTo return early and no touch
            // can start a drag.
            frameRect.setEmpty();
            selectRect.setEmpty();
        }
        return frameRect;
    }

    private void onSelectionUpdated() {

    }

    private long getMax() {
        return maxProgress;
    }

    private void setProgress(int progress) {
        this.progress = progress;
        updateRects();
        onSelectionUpdated();
        postInvalidate();
    }

    private void setSelectIndex(int index) {
        selectIndex(index, true);
    }

    void stopDrag() {
        dragging = false;
        if (changeListener != null) {
            changeListener.onProgressReleased(selectedProgress);
        }
    }

    void startDrag(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchDownX = x;
        // A drag only begins on a touch inside the selector.
        dragging = selectRect.contains((int) x, (int) y);
    }

    public void addFrames(List<Bitmap> frames) {
        // Appended to any earlier frames; slots are sized on the next updateRects while
        // sizeChanged is still set, as it is until frames first exist.
        this.frames.addAll(frames);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateRects();
        drawFrames(canvas);
        drawFrame(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateRects();
        // The last progress is applied again so the selector keeps its time position across
        // layouts.
        seekTo(progress);
        onSelectionUpdated();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeChanged = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    onDrag(event);
                    // On release the final position is applied before selectedProgress is
                    // reported.
                    stopDrag();
                }
                onSelectionUpdated();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    onDrag(event);
                }
                break;
        }

        return true;
    }

    public void setFrameBitmap(Bitmap frameBitmap) {
        this.frameBitmap = frameBitmap;
        postInvalidate();
    }

    public void setMax(long maxProgress1) {
        this.maxProgress = maxProgress1;
    }

    public void setOnVideoThumbnailChangeListener(ThumbnailChangeListener l) {
        changeListener = l;
    }

    public void setSelectWidth(int width) {
        selectWidth = FormatUtils.dpToPx(20);
    }

    public interface ThumbnailChangeListener {
        void onProgressReleased(int progress);

        void onIndexChanged(int selectIndex);

    }
}

/*
 * Adds touch gestures to the lyric view. onTouchEvent handles events only while touch and slide
 * are both enabled. DOWN stops any running scroller, starts a velocity tracker and posts a
 * long-press task. MOVE becomes a drag once vertical travel passes the touch slop and exceeds
 * horizontal travel; each step then shifts the scroll offset and picks the cell under the reading
 * line. UP either flings through the scroller or settles on that cell and seeks, and a touch that
 * was neither a drag nor a long press becomes a click. resetTouchState clears the per-gesture
 * state after every UP or CANCEL, and subclasses adjust behaviour through the protected hooks and
 * policy methods.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zaltatro.framework.lyric3.cell.LyricCell;

public class EventLyricView extends BaseLyricView {

    public EventLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchDefaults();
    }

    public EventLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchDefaults();
    }

    public EventLyricView(Context context) {
        super(context);
        initTouchDefaults();
    }

    /**
     * Shared by all three constructors. Slide is on and fling is off by default, so a release only
     * settles on a cell until setCanFling(true) is called; an overscroll of -1 turns clamping off
     * on that side.
     */
    private void initTouchDefaults() {
        viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        minFlingY = 0;
        canTouch = true;
        canSlide = true;
        canFling = false;
        longPressTriggered = false;
        topOverscroll = -1;
        bottomOverscroll = -1;
    }

    /**
     * 移除长按任务
     */
    private void removePendingLongPress() {
        // The task object is kept for reuse; only its queued callback is dropped.
        if (pendingLongPress != null) {
            this.removeCallbacks(pendingLongPress);
        }
    }

    /**
     * Runs at the end of every UP and CANCEL: lets the parent intercept again, recycles the
     * tracker obtained in handleDown and drops any pending long press so it cannot fire after the
     * finger lifts.
     */
    private void resetTouchState() {
        requestParentDisallow(false);
        downX = 0;
        downY = 0;
        scrollDelta = 0;
        scrollAccumulator = 0;
        lastX = 0;
        lastY = 0;
        multiTouch = false;
        dragging = false;
        inTouch = false;
        longPressTriggered = false;
        activePointerId = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        removePendingLongPress();
    }

    private void updateDragPosition() {
        // Must run before setScrollOffset because it may rewrite scrollDelta.
        clampScrollOffset();
        float oldScrollOffset = scrollOffset;
        // Subtracting the delta means a finger moving down 10 px (delta +10) lowers the offset by
        // 10.
        setScrollOffset(scrollOffset - scrollDelta);

        // Reports the change actually applied, measured from the offset before and after the call.
        onScrollChanged(oldScrollOffset - scrollOffset);

        // The probe point lies half a text line plus half a cell margin below startOffset, and the
        // cell found there becomes the selection.
        pendingIndex = findCellIndexAtY(0, startOffset + textHeight / 2.0f + cellMargin / 2.0f);
        // rangeStart and rangeEnd of -1 mean no bound; otherwise the selection is clamped into
        // [rangeStart, rangeEnd].
        if (rangeStart != -1 && pendingIndex < rangeStart) {
            pendingIndex = rangeStart;
        }
        if (rangeEnd != -1 && pendingIndex > rangeEnd) {
            pendingIndex = rangeEnd;
        }
        // Subclasses return false to drag without moving the playing line.
        if (shouldPlayDraggedCell()) {
            setPlayingIndex(pendingIndex, true, false, "startDrag");
        }

        if (slideListener != null) {
            final LyricCell c = cellViews.get(pendingIndex);
            if (c != null) {
                slideListener.onSlideTo(c.getStartTime());
            }
        }
    }

    /**
     * Limits the drag delta so the view does not scroll beyond the set overscroll amount.
     */
    private void clampScrollOffset() {
        if (topOverscroll == -1 && bottomOverscroll == -1) {
            return;
        }

        if (topOverscroll != -1) {
            float newTarget = scrollOffset - scrollDelta;
            float maxTop = 0;
            // maxTop is the summed height of the cells before rangeStart, which is 0 when there is
            // no range start.
            if (rangeStart > 0) {
                maxTop = getCellRangeHeight(0, rangeStart - 1);
            }

            // Don't allow scrolling beyond the max position (top of the first item, plus the over scroll allowance)
            if (newTarget + topOverscroll < maxTop) {
                // This lands the offset exactly topOverscroll above maxTop: with offset 100,
                // overscroll 20, maxTop 0 and delta 150, the delta becomes 120 and the offset
                // becomes -20.
                float adjusted = scrollOffset + topOverscroll - maxTop;
                scrollDelta = (int) (adjusted);
            }
        }

        if (bottomOverscroll != -1) {
            float newTarget = scrollOffset - scrollDelta;
            float maxBottom;
            // The bottom limit is the bottom of rangeEnd, or else the bottom of the last cell, so
            // this branch assumes at least one cell.
            if (rangeEnd > -1) {
                maxBottom = getCellRangeHeight(0, rangeEnd);
            } else {
                LyricCell c = cellViews.get(cellViews.size() - 1);
                maxBottom = c.getBottomOffset();
            }

            // Don't allow scrolling beyond the max position (bottom of the last item, plus the over scroll allowance)
            if (newTarget > maxBottom + bottomOverscroll - getNormalCellHeight()) {
                // The new offset becomes maxBottom + bottomOverscroll - normal cell height + 1:
                // with 1000, 50 and 100 and an offset of 900, the delta becomes -51 and the offset
                // 951.
                scrollDelta = (int) (scrollOffset - maxBottom - bottomOverscroll + getNormalCellHeight() - 1);
            }
        }
    }

    private void postLongPress(int delay, float x, float y) {
        // Runs only when the view is both clickable and long-clickable.
        if (isClickable() && isLongClickable()) {
            longPressTriggered = false;
            if (pendingLongPress == null) {
                pendingLongPress = new LongPressTask();
            }
            pendingLongPress.pressX = x;
            pendingLongPress.pressY = y;
            // The delay is time already spent; schedulePress passes the tap timeout, so the task
            // fires at the long-press timeout counted from DOWN.
            this.postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout() - delay);
        }
    }

    /**
     * Called with true once a drag starts, so a scrolling parent cannot take the vertical gesture,
     * and with false on reset.
     */
    private void requestParentDisallow(boolean flag) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(flag);
        }
    }

    /**
     * 返回位于给定纵向位置的cell下标
     */
    private int findCellIndexAtOffset(float offset) {
        // Cell tops are summed from 0 and each cell covers [top, top + height). With heights 50
        // and 60, offset = 70 gives 1. Returns 0 when offset is above startOffset and the last
        // index when offset is past every cell.
        int cellCount = cellViews.size();
        if (startOffset - offset > 0.0F) {
            return 0;
        } else {
            int index = 0;
            float cellTop = 0.0F;
            while (true) {
                if (index >= cellViews.size()) {
                    return cellCount - 1;
                }

                LyricCell cell = cellViews.get(index);
                if (cellTop - offset <= 0.0F && 0.0F < cell.getCellHeight() + cellTop - offset) {
                    return index;
                } else {
                    cellTop += cell.getCellHeight();
                    index++;
                }
            }
        }
    }

    /**
     * Moves tracking to another pointer when the active pointer goes up.
     */
    private void onPointerUp(MotionEvent ev) {
        // Extracts the pointer index from the action's index bits.
        final int actionIndex = (ev.getAction() & 0xff00) >> 8;

        if (ev.getPointerId(actionIndex) == activePointerId) {
            // If pointer 0 lifted, tracking moves to pointer 1, otherwise to pointer 0; lastX and
            // lastY are reset to that finger so the next move does not jump.
            final int newActionIndex = actionIndex == 0 ? 1 : 0;
            lastX = (int) ev.getX(newActionIndex);
            lastY = (int) ev.getY(newActionIndex);
            activePointerId = ev.getPointerId(newActionIndex);
        }
    }

    /**
     * handleMove reads the active pointer by index only while this flag is set; otherwise it uses
     * the event's first pointer.
     */
    private void updateMultiTouch(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            multiTouch = true;
        } else {
            multiTouch = false;
        }
    }

    /**
     * Does nothing once resetTouchState has released the tracker.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    /**
     * Hook for subclasses, called on ACTION_DOWN.
     */
    protected void onTouchDown(MotionEvent ev) {
    }

    /**
     * Hook for subclasses, called on ACTION_UP and ACTION_CANCEL.
     */
    protected void onTouchUp(MotionEvent ev) {
    }

    /**
     * Hook for subclasses, called on ACTION_MOVE.
     */
    protected void onTouchMove(MotionEvent ev) {
    }

    /**
     * Default true; return false to settle on the cell at release without calling seekTo.
     */
    protected boolean shouldSeekOnRelease() {
        return true;
    }

    protected boolean shouldPlayDraggedCell() {
        return true;
    }

    /**
     * 是否允许滑动
     */
    protected boolean isSlideEnabled() {
        return (canSlide && canTouch);
    }

    protected boolean isFlingEnabled() {
        return (canFling && canTouch);
    }

    protected boolean isTouchEnabled() {
        // Needs lyric data and hasLyric; when this or isSlideEnabled is false, onTouchEvent passes
        // every event straight to the superclass.
        return (lyricData != null && hasLyric && canTouch);
    }

    /**
     * Returns the index of the cell at the fling's final Y, or -1 when an animation is already
     * running.
     */
    public int startFling(int scrollOffset, int velocity) {
        int i = -1;
        if (!animating) {
            animating = true;
            // The velocity is negated because a downward finger lowers the offset, and the end
            // point is clamped to [minFlingY, maxFlingY].
            scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, (int) this.minFlingY, (int) this.maxFlingY);
            long time = scroller.getDuration();

            int j = scroller.getFinalY();
            i = findCellIndexAtOffset(j);
            LyricCell cell = cellViews.get(i);
            if (cell != null) {
                // Stored so an interrupting DOWN can run scrollTask on this cell.
                scrollTask.cell = cell;
            }
            invalidate();
        }
        return i;
    }

    /**
     * Performs a click if the touch was neither a drag nor a long press.
     */
    private void onUpClick(MotionEvent event) {
        // Only a plain tap gets here; the pending long press is removed so it cannot also fire.
        if (!dragging && !longPressTriggered && isClickable()) {
            removePendingLongPress();
            performClickAt(event.getX(), event.getY());
        }
    }

    /**
     * Ends a drag: flings if fast enough, otherwise settles on the selected cell.
     */
    private void onUpFling(MotionEvent event) {
        onTouchUp(event);

        // Check for fling
        if (dragging && isFlingEnabled() && velocityTracker != null) {
            VelocityTracker vt = velocityTracker;
            // The bottom of the last cell serves both as the fling's end bound and as the cap on
            // computed velocity, in pixels per second.
            maxFlingY = cellViews.get(cellViews.size() - 1).getBottomOffset();
            vt.computeCurrentVelocity(1000, maxFlingY);
            int velocityY = (int) vt.getYVelocity(activePointerId);

            // A fast enough release flings and returns early, so the settle below is skipped.
            if (Math.abs(velocityY) > minFlingVelocity) {
                // Makes a DOWN that interrupts this fling run scrollTask before aborting.
                needScrollTop = true;
                startFling((int) scrollOffset, velocityY);
                return;
            }
        }

        if (dragging) {
            LyricCell cell = cellViews.get(pendingIndex);
            if (cell != null) {
                // Forwards to the slide listener's onSlideToSmooth.
                onPlayTimeSet(cell.getStartTime(), false);
                // Scrolls by the gap between the selected cell's top and the current offset.
                // seekTo with 500 runs only when shouldSeekOnRelease() is true.
                scrollToOffset(cellViews.get(pendingIndex).getTopOffset() - scrollOffset, isNeedScrollAnimation());
                if (shouldSeekOnRelease()) {
                    seekTo(cell.getStartTime(), 500);
                }
            }
        }
    }

    private void onDown(MotionEvent ev) {
        handleDown(ev);
        onTouchDown(ev);
    }

    private void handleDown(MotionEvent e) {
        downY = (int) e.getY();
        downX = (int) e.getX();
        lastY = downY;
        lastX = downX;
        inTouch = true;
        // Pointer 0 is the first finger of the gesture.
        activePointerId = MotionEventCompat.getPointerId(e, 0);
        lastActivePointerId = activePointerId;
        // A new tracker per gesture. resetTouchState recycles the previous one at the end of each
        // gesture.
        velocityTracker = VelocityTracker.obtain();
        messageHandler.removeMessages(msgStartFling);

        // A touch during a running scroll stops it; when needScrollTop is set, scrollTask first
        // runs for the cell at the scroller's current Y.
        if (!scroller.isFinished()) {
            if (isNeedScrollTop()) {
                needScrollTop = false;
                if (scrollTask != null) {
                    int index = findCellIndexAtOffset(scroller.getCurrY());
                    LyricCell cell = cellViews.get(index);
                    if (cell != null) {
                        scrollTask.cell = cell;
                    }
                    scrollTask.run();
                }
            }
            scroller.abortAnimation();
            animating = false;
        }
    }

    private void schedulePress(MotionEvent e) {
        postLongPress(ViewConfiguration.getTapTimeout(), e.getX(), e.getY());
    }

    public boolean performClickAt(float x, float y) {
        // Runs the standard click listener; the result is true if it or the lyric listener handled
        // the click.
        boolean flag = super.performClick();
        if (clickListener != null) {
            int position = findCellIndexAtY(x, y);
            clickListener.onClick(position);
            flag = true;
        }

        return flag;
    }

    public boolean performLongClickAt(float x, float y) {
        // Invoked from LongPressTask; the lyric listener gets the index of the cell under the
        // press point.
        boolean flag = super.performLongClick();
        if (clickListener != null) {
            int position = findCellIndexAtY(x, y);
            clickListener.onLongClick(position);
            flag = true;
        }

        return flag;
    }

    private void handleMove(MotionEvent e) {
        int pointerIndex = MotionEventCompat.findPointerIndex(e, activePointerId);
        // If the active pointer is missing from this event, tracking switches to the first pointer
        // and the event is skipped.
        if (pointerIndex == -1) {
            activePointerId = e.getPointerId(0);
            return;
        }
        int x = (int) (multiTouch ? e.getX(pointerIndex) : e.getX());
        int y = (int) (multiTouch ? e.getY(pointerIndex) : e.getY());

        final int y1 = y - lastY;
        final int x1 = x - lastX;

        // Before a drag, lastX and lastY still hold the down point, so this is total travel: with
        // a slop of 8, dy 12 and dx 5 start a drag, while dy 12 and dx 15 do not.
        if (!dragging && Math.abs(y1) > touchSlop && Math.abs(y1) > Math.abs(x1)) {
            requestParentDisallow(true);

            if (slideListener != null) {
                slideListener.onSlideStart();
            }

            dragging = true;
        }

        if (dragging) {
            // Once dragging, each event's step becomes scrollDelta and the last point advances.
            scrollDelta = y1;
            lastY = y;
            lastX = x;

            // 画歌词到位置
            updateDragPosition();

            invalidate();
        }

        // Called on every move, whether or not a drag is in progress.
        onTouchMove(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isTouchEnabled() && isSlideEnabled()) {
            int action = (ev.getAction() & MotionEvent.ACTION_MASK);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    onDown(ev);
                    trackVelocity(ev);

                    // 先post长按任务, 如果发生滑动，长按不会生效
                    schedulePress(ev);
                    // Returning true claims the gesture so later events reach this view.
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // Order matters: onUpFling and onUpClick read dragging, the tracker and
                    // longPressTriggered before resetTouchState clears them.
                    onUpFling(ev);
                    trackVelocity(ev);
                    onUpClick(ev);
                    resetTouchState();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    handleMove(ev);
                    trackVelocity(ev);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel settles or flings like UP but never clicks.
                    onUpFling(ev);
                    trackVelocity(ev);
                    resetTouchState();
                    return true;
                case MotionEvent.ACTION_POINTER_UP: {
                    onPointerUp(ev);
                    updateMultiTouch(ev);
                    trackVelocity(ev);
                    // Pointer changes fall through to the superclass after the tracking is
                    // updated.
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    lastActivePointerId = activePointerId;
                    // A new finger becomes the active pointer, and its position resets lastX and
                    // lastY to avoid a jump.
                    activePointerId = MotionEventCompat.getPointerId(ev, ev.getActionIndex());

                    lastY = (int) ev.getY(ev.getActionIndex());
                    lastX = (int) ev.getX(ev.getActionIndex());
                    updateMultiTouch(ev);
                    trackVelocity(ev);
                    break;
                }
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onPlayTimeSet(long playTime, boolean breakHeight) {
        if (slideListener != null) {
            slideListener.onSlideToSmooth(playTime, breakHeight);
        }
    }

    @Override
    protected void onCellLocated(long playTime) {
        if (slideListener != null) {
            slideListener.onSlideTo(playTime);
        }
    }

    //####################
    // 长按任务
    //####################
    private final class LongPressTask implements Runnable {
        public float pressX;
        public float pressY;

        @Override
        public void run() {
            // Skipped if a drag has begun; the flag stops onUpClick from also clicking.
            if (!dragging) {
                if (performLongClickAt(pressX, pressY)) {
                    longPressTriggered = true;
                }
            }
        }
    }

    //################
    // LyricClickListener
    //################

    public interface OnLyricClickListener {
        void onClick(int index);

        void onLongClick(int index);
    }

    //#####################
    // 歌词滑动
    //#####################

    public void setCanFling(boolean canFling) {
        this.canFling = canFling;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * Also makes the view clickable, which clicks and long presses both need.
     */
    public void setOnKtvLyricClickListener(OnLyricClickListener l) {
        setClickable(true);
        this.clickListener = l;
    }

    public void setOnKtvLyricSlidingListener(OnLyricSlideListener l) {
        slideListener = l;
    }

    public interface OnLyricSlideListener {
        void onSlideTo(long playTime);

        void onSlideToSmooth(long playTime, boolean breakHeight);

        void onSlideStart();
    }

    // //////////////////////////////////
    // 滑动
    // //////////////////////////////////

    private VelocityTracker velocityTracker;
    /**
     * -1 between gestures.
     */
    private int activePointerId;
    private int lastActivePointerId;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    /**
     * 是否多个手指触摸
     */
    private boolean multiTouch;
    /**
     * Vertical step of one move in pixels, positive when the finger moves down; clampScrollOffset
     * may shrink it.
     */
    private int scrollDelta;
    private int scrollAccumulator;
    private ViewConfiguration viewConfiguration;

    /**
     * minFlingY stays 0; maxFlingY is recomputed on each release that may fling.
     */
    private float minFlingY;
    private float maxFlingY;
    /**
     * Minimum vertical travel in pixels before a move becomes a drag.
     */
    private float touchSlop;
    private float minFlingVelocity;
    private boolean canTouch;
    private boolean canSlide;
    private boolean canFling;
    private OnLyricClickListener clickListener;
    private boolean longPressTriggered;
    private LongPressTask pendingLongPress;

    /**
     * The amount in pixels that you can scroll past the top item.
     * -1 means no limit.
     */
    private int topOverscroll;

    /**
     * The amount in pixels that you can scroll past the bottom item.
     * -1 means no limit.
     */
    private int bottomOverscroll;

    private OnLyricSlideListener slideListener;
}

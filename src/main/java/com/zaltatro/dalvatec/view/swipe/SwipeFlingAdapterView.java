/*
 * Shows up to four adapter items as stacked cards and moves only the top one. Each layout pass
 * rebuilds the cards from the adapter's first items. Touches drag and tilt the top card; a release
 * past a quarter of the width, or a swipe call, starts an exit animation. While it runs, the
 * flinging flag holds off touches and layouts. When it ends, the listener hears the exit side and
 * is asked to remove the first item, and a new layout puts the next item on top.
 */
package com.zaltatro.dalvatec.view.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A stack of cards from an adapter: the first item lies on top and can be flung off to the left or
 * the right, by a drag or by swipeLeft / swipeRight. Once a card has left, the listener removes
 * the first item from the adapter and the stack is laid out again.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    /**
     * Both exit callbacks and removeFirstCard come only after the exit animation ends, the side
     * callback first; onAboutToEmpty comes from layouts, and onScroll from drags and resets.
     */
    public interface OnFlingListener {
        /**
         * The top card has left; the adapter must drop its first item.
         */
        void removeFirstCard();

        void onLeftCardExit(Object item);

        void onRightCardExit(Object item);

        /**
         * Fewer than MIN_ADAPTER_STACK items are left; a good time to load more.
         */
        void onAboutToEmpty(int itemsInAdapter);

        /**
         * The top card's drag: horizontal and vertical offset as a share of the view's size, -1 to 1.
         */
        void onScroll(float progressX, float progressY);
    }

    public interface OnItemClickListener {
        void onItemClicked(View view);

        void onItemTouch(MotionEvent event, View view, Object item);
    }

    /**
     * However many items the adapter holds, at most this many card views exist at once.
     */
    private static final int MAX_VISIBLE = 4;
    /**
     * Checked on every layout rather than once per drop, so with five items left, each relayout
     * calls onAboutToEmpty again with 5.
     */
    private static final int MIN_ADAPTER_STACK = 6;

    private Adapter adapter;
    private OnFlingListener flingListener;
    private OnItemClickListener itemClickListener;
    /**
     * When false, drags leave the card in place and a release never flings, but touches and clicks
     * are still reported; swipeLeft and swipeRight ignore this flag.
     */
    private boolean needSwipe = true;
    private View topCard;
    /**
     * True from the start of an exit animation until it ends; layouts and touches are skipped
     * meanwhile, so the leaving card is not replaced under the animation.
     */
    private boolean flinging;
    private float downX, downY;
    private boolean dragged;
    /**
     * Movement in pixels, on either axis, that turns a touch from a tap into a drag.
     */
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds the stack on the next layout pass.
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsNeedSwipe(boolean needSwipe) {
        this.needSwipe = needSwipe;
    }

    public void setFlingListener(OnFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops the old adapter from requesting layouts of this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return topCard;
    }

    @Override
    public void setSelection(int position) {
        // The top card is always item 0, so no other position can be selected.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The relayout skipped during a fling comes later, from the requestLayout made when the
        // animation ends.
        if (adapter == null || flinging) {
            return;
        }
        // Each pass discards all card views and offers the adapter no view to reuse, so no state
        // set on a card's view survives a relayout.
        removeAllViewsInLayout();
        topCard = null;
        int count = Math.min(adapter.getCount(), MAX_VISIBLE);
        // The last visible item goes in first, so the first item is drawn on top.
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            addCard(card, right - left, bottom - top);
            if (i == 0) {
                topCard = card;
            }
        }
        if (flingListener != null && adapter.getCount() < MIN_ADAPTER_STACK) {
            flingListener.onAboutToEmpty(adapter.getCount());
        }
    }

    private void addCard(View card, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        addViewInLayout(card, 0, params, true);
        // Each card is measured to exactly the view's size and placed at its top-left corner, so
        // the cards overlap fully.
        card.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        card.layout(0, 0, width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every gesture while a top card exists sends it to onTouchEvent here, not to views
        // inside the cards.
        return topCard != null && !flinging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topCard == null || flinging) {
            return false;
        }
        if (itemClickListener != null) {
            // The touch listener sees each event before the gesture is handled, with adapter item
            // 0 as the card's item.
            itemClickListener.onItemTouch(event, topCard, adapter.getItem(0));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Once either axis passes the slop, the gesture stays a drag until the next
                // ACTION_DOWN.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragged = true;
                }
                if (needSwipe && dragged) {
                    topCard.setTranslationX(dx);
                    topCard.setTranslationY(dy);
                    // The tilt follows the horizontal offset, reaching 15 degrees at one full
                    // width; a 270 px drag on a 1080 px view gives 3.75.
                    topCard.setRotation(dx / getWidth() * 15);
                    reportScroll();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release without a drag is a click, even when needSwipe is false.
                if (!dragged) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(topCard);
                    }
                } else if (needSwipe && Math.abs(topCard.getTranslationX()) > getWidth() / 4f) {
                    // Reached when the drag passed a quarter of the width, for example more than
                    // 270 px on a 1080 px view; the card leaves toward the side it was dragged to,
                    // and shorter drags spring back below.
                    flingOut(topCard.getTranslationX() < 0);
                } else {
                    resetTopCard();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always springs back; it never flings or counts as a click.
                resetTopCard();
                return true;
        }
        return false;
    }

    public void swipeLeft() {
        // A fling without any drag; nothing happens when there is no card or one is already
        // leaving.
        if (topCard != null && !flinging) {
            flingOut(true);
        }
    }

    public void swipeRight() {
        if (topCard != null && !flinging) {
            flingOut(false);
        }
    }

    private void reportScroll() {
        // Skipped until the view has a size, which keeps the divisions below defined.
        if (flingListener != null && getWidth() > 0 && getHeight() > 0) {
            // Each offset is divided by the view's size and clamped to -1..1; a 540 px drag on a
            // 1080 px wide view reports 0.5.
            flingListener.onScroll(Math.max(-1f, Math.min(1f, topCard.getTranslationX() / getWidth())),
                    Math.max(-1f, Math.min(1f, topCard.getTranslationY() / getHeight())));
        }
    }

    private void resetTopCard() {
        // setListener(null) clears a listener an earlier exit animation may have left on the
        // card's animator, so the reset's end is not handled as an exit.
        topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(200).setListener(null);
        if (flingListener != null) {
            // The rest position is reported at once, not when the 200 ms animation ends.
            flingListener.onScroll(0, 0);
        }
    }

    private void flingOut(final boolean left) {
        // Set before the animation starts, so touches, swipe calls and layouts wait until it ends.
        flinging = true;
        // Item 0 is taken now because the listener removes it from the adapter at the end.
        final Object item = adapter.getItem(0);
        // One and a half widths past the edge, for example -1620 px on a 1080 px view when flung
        // left.
        float exitX = left ? -getWidth() * 1.5f : getWidth() * 1.5f;
        topCard.animate().translationX(exitX).rotation(left ? -30 : 30).setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before requestLayout below, since onLayout returns early while a
                        // fling is in progress.
                        flinging = false;
                        if (flingListener != null) {
                            if (left) {
                                flingListener.onLeftCardExit(item);
                            } else {
                                flingListener.onRightCardExit(item);
                            }
                            // Without a fling listener nothing removes the item, and the rebuilt
                            // stack shows the same item on top again.
                            flingListener.removeFirstCard();
                        }
                        requestLayout();
                    }
                });
    }
}

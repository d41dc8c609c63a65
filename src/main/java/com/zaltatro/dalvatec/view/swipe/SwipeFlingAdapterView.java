package com.zaltatro.dalvatec.view.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A stack of cards from an adapter: the first item lies on top, the next ones under it. The top
 * card follows the finger; let go past a quarter of the width it flies out to that side, and the
 * listener is told (removeFirstCard, then onLeftCardExit or onRightCardExit with the item). The
 * listener removes the item from the adapter, which brings the next card up.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    private static final int MAX_VISIBLE = 3;
    private static final int FLY_DURATION = 250;

    private Adapter adapter;
    private OnFlingListener flingListener;
    private OnItemClickListener itemClickListener;
    private boolean needSwipe = true;
    private View topCard;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean flying;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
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
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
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
        throw new UnsupportedOperationException("Not supported");
    }

    public void setFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setIsNeedSwipe(boolean needSwipe) {
        this.needSwipe = needSwipe;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || flying) {
            return;
        }
        removeAllViewsInLayout();
        int count = Math.min(adapter.getCount(), MAX_VISIBLE);
        int width = right - left;
        int height = bottom - top;
        // the lowest card first, so the first item is drawn on top
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            LayoutParams params = card.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(card, -1, params, true);
            card.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            card.layout(0, 0, width, height);
            // each card under the top one sits a little lower and smaller
            float scale = 1f - 0.05f * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(height * 0.03f * i);
        }
        topCard = count > 0 ? getChildAt(getChildCount() - 1) : null;
        if (flingListener != null && adapter.getCount() <= MAX_VISIBLE) {
            flingListener.onAboutToEmpty(adapter.getCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topCard == null || !needSwipe || flying) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                dragging |= Math.abs(dx) > 8 || Math.abs(dy) > 8;
                topCard.setTranslationX(dx);
                topCard.setTranslationY(dy);
                topCard.setRotation(dx / getWidth() * 15f);
                if (flingListener != null) {
                    flingListener.onItemTouch(event, topCard, adapter.getItem(0));
                    flingListener.onScroll(Math.max(-1f, Math.min(1f, dx / (getWidth() / 4f))), dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = event.getX() - downX;
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    topCard.setTranslationX(0);
                    topCard.setTranslationY(0);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(topCard);
                    }
                } else if (Math.abs(moved) > getWidth() / 4f) {
                    flyOut(moved < 0);
                } else {
                    topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(FLY_DURATION).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void swipeLeft() {
        flyOut(true);
    }

    public void swipeRight() {
        flyOut(false);
    }

    private void flyOut(final boolean left) {
        if (topCard == null || flying || adapter == null || adapter.getCount() == 0) {
            return;
        }
        flying = true;
        final Object item = adapter.getItem(0);
        topCard.animate().translationX(left ? -getWidth() * 1.5f : getWidth() * 1.5f)
                .rotation(left ? -30f : 30f).setDuration(FLY_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        flying = false;
                        topCard = null;
                        if (flingListener != null) {
                            flingListener.removeFirstCard();
                            if (left) {
                                flingListener.onLeftCardExit(item);
                            } else {
                                flingListener.onRightCardExit(item);
                            }
                        }
                        requestLayout();
                    }
                }).start();
    }

    public interface OnFlingListener {
        void removeFirstCard();

        void onLeftCardExit(Object item);

        void onRightCardExit(Object item);

        void onAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgress, float dy);

        void onItemTouch(MotionEvent event, View card, Object item);
    }

    public interface OnItemClickListener {
        void onItemClicked(View card);
    }
}

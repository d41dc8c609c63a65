/*
 * Adds an elastic overscroll to vertical RecyclerView scrolling. A layout manager routes its
 * scroll deltas into handleScroll, which first shrinks an existing offset, then lets the real
 * scroll run and turns any unconsumed distance into an offset. setOffset applies that offset as
 * translationY on every attached child. A scroll listener calls scrollBack when scrolling goes
 * idle, and scrollBack smooth-scrolls so that handleScroll walks the offset back toward zero.
 * offset, lastTouchTime and the registered adapter observer are the shared state that ties these
 * paths together.
 */
package com.dalvatec.linfaxin.recyclerview.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

public class OverScrollHelper {
    //最大显示的 OverScroll 距离, 单位dp
    private int maxOverScroll = 40;

    //当前的滚动偏移量
    private int offset = 0;

    //当离开屏幕时候弹性动画回到0位置 的阈值,  单位px
    private int restoreThreshold = 0;

    /**
     * Package-private so the layout managers can read them directly. When one is false, reaching
     * that edge resets offset to 0 instead of growing it.
     */
    boolean topEnabled = true;
    boolean bottomEnabled = true;

    RecyclerView recyclerView;
    /**
     * The adapter that adapterObserver is currently registered on, compared by identity to detect
     * an adapter swap.
     */
    RecyclerView.Adapter adapter;
    private OffsetListener offsetListener;

    public interface OffsetListener {
        public void onOffsetChanged(int offset);
    }

    /**
     * Implemented by layout managers; scrollVerticallyBySuper gives handleScroll the plain scroll
     * without re-entering itself.
     */
    public interface OverScrollable {
        void setTopEnabled(boolean topEnabled);
        boolean isTopEnabled();
        void setBottomEnabled(boolean topEnabled);
        boolean isBottomEnabled();
        void setOffsetListener(OffsetListener offsetListener);
        int getOffset();
        void setRestoreThreshold(int restoreThreshold);
        int scrollVerticallyBySuper(int dy, RecyclerView.Recycler recycler, RecyclerView.State state);
    }


    /**
     * After a data change, children are laid out again without the offset. This waits for the next
     * layout pass and then re-applies the current offset to the new children.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs only once per change.
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setOffset(offset);
                }
            });
        }
    };

    public OverScrollHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Converts dp to px. With density 2.0 this is 80 px, and with 1.5 it is 60 px; the cast
        // truncates any fraction.
        maxOverScroll = (int) (maxOverScroll*recyclerView.getContext().getResources().getDisplayMetrics().density);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    scrollBack();
                }
            }
        });
    }

    //滚回偏移量, 正向偏移保留阈值以内的部分
    private void scrollBack() {
        int targetOffset = offset;
        if (offset > 0) {
            // With offset 50 and threshold 20, the target is 30, so 20 px of top offset stays. A
            // negative offset is scrolled back in full.
            targetOffset = Math.max(offset - restoreThreshold, 0);
        }
        // This scroll comes back through handleScroll, whose first two branches shrink the offset
        // instead of moving content.
        recyclerView.smoothScrollBy(0, targetOffset);
        // Resets the fling-decay clock so the next settling overscroll starts timing afresh.
        lastTouchTime = 0;
    }

    private void updateAdapterObserver(){
        if(recyclerView!=null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter!=this.adapter) {
                if (this.adapter!=null) this.adapter.unregisterAdapterDataObserver(adapterObserver);
                if (adapter!=null) adapter.registerAdapterDataObserver(adapterObserver);
                this.adapter = adapter;
            }
        }
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Start time of the current fling overscroll; 0 means it has not started.
     */
    long lastTouchTime;
    public int handleScroll(OverScrollable overScrollable, int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //处理 OverScrollLinearLayoutManager 特殊的滚动:

        //当滑动的方向和 RecyclerView 滚回的方向是相反时, 首先要进行弹回
        if (getOffset() > 0 && dy > 0) {
            // With offset 30 and dy 50, the offset becomes 0 and the other 20 px are not scrolled
            // in this call.
            int mOffset = getOffset() - dy;
            setOffset(mOffset >= 0 ? mOffset : 0);

        } else if (getOffset() < 0 && dy < 0) {
            int mOffset = getOffset() - dy;
            setOffset(mOffset <= 0 ? mOffset : 0);

        } else {
            int result = overScrollable.scrollVerticallyBySuper(dy, recycler, state);
            // A negative value means the list hit the top; a positive value means it hit the
            // bottom.
            int overScroll = dy - result;
            if(overScroll !=0) {
                if (overScroll < 0 && !topEnabled) { //到顶部  && 顶部监听没启用
                    setOffset(0);
                    return dy;
                }

                if (overScroll > 0 && !bottomEnabled) { //到底部 && 底部监听没启用
                    setOffset(0);
                    return dy;
                }

                // Below the threshold, the whole unused distance is added, not damped. With
                // threshold 100, offset 20 and overScroll −15, the offset becomes 35.
                if (overScroll < 0 && offset < restoreThreshold) { //恢复 超过阈值的 OverScroll 时
                    offsetBy(-overScroll);
                    return dy;
                }

                if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    //惯性滑动时的 OverScroll, 随时间衰减
                    if(lastTouchTime<=0) lastTouchTime = System.currentTimeMillis();
                    // Example with maxOverScroll 80, offset 20 and dTouch 0: percent is 0.75,
                    // progress is (0.75+2)/3≈0.917, cubed ≈0.770. An overScroll of −30 then moves
                    // the offset by 23.
                    float percent = (maxOverScroll - Math.abs(getOffset()))/(float)maxOverScroll;
                    long dTouch = System.currentTimeMillis()-lastTouchTime;
                    float progress=(percent+(1-dTouch/180f)*2.0f)/3f;
                    progress = progress*progress*progress;
                    // After 180 ms the time term becomes zero or negative, so progress soon drops
                    // to 0.05 or below. It is then cut to 0, which ends the fling overscroll
                    // through scrollBack.
                    progress= progress<=0.05f ? 0 : progress;
                    int scroll = (int) (overScroll * progress);
                    if(Math.abs(scroll)<=0){
                        scrollBack();
                    }else{
                        offsetBy(-scroll);
                    }
                } else if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //用户拖动时的 OverScroll 减半
                    offsetBy(-overScroll/2);
                }
            } else {
                // A normal scroll that used all of dy clears any leftover offset.
                setOffset(0);
            }
        }
        return dy;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        if (offsetListener != null) offsetListener.onOffsetChanged(offset);

        //set translation Y
        if (recyclerView != null) {
            // Called here so an adapter set or swapped after construction is picked up the next
            // time the offset changes.
            updateAdapterObserver();
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                // Only children attached right now are moved; views laid out later get the offset
                // from adapterObserver.
                view.setTranslationY(offset);
            }
        }
    }

    public void setOffsetListener(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    public void setTopEnabled(boolean topEnabled) {
        this.topEnabled = topEnabled;
    }

    public void offsetBy(int offsetIncrement) {
        setOffset(offset + offsetIncrement);
    }

    public void setBottomEnabled(boolean bottomEnabled) {
        this.bottomEnabled = bottomEnabled;
    }

    public void setRestoreThreshold(int restoreThreshold) {
        this.restoreThreshold = restoreThreshold;
        // Applies the new threshold at once, unless the user is mid-drag.
        if(recyclerView.getScrollState()!=RecyclerView.SCROLL_STATE_DRAGGING)
            scrollBack();
    }
}

/*
 * Connects a LinearLayoutManager to OverScrollHelper. Each vertical scroll delta goes to the
 * helper's handleScroll, which runs the real scroll through scrollVerticallyBySuper and converts
 * leftover distance into a translation of the visible children. Every OverScrollable method
 * forwards to the one helper made in the constructor. Horizontal scrolling is not overridden and
 * behaves like a plain LinearLayoutManager.
 */
package com.dalvatec.linfaxin.recyclerview.overscroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class OverScrollLinearLayoutManager extends LinearLayoutManager implements OverScrollHelper.OverScrollable {
    /**
     * One helper per manager, holding the offset, the edge switches and the threshold for the
     * RecyclerView given to the constructor.
     */
    OverScrollHelper overScrollHelper;

    public OverScrollLinearLayoutManager(RecyclerView recyclerView) {
        // Besides supplying the Context, this RecyclerView gets a scroll listener from the helper
        // and has its children translated, so it should be the one using this manager.
        super(recyclerView.getContext());

        overScrollHelper = new OverScrollHelper(recyclerView);
    }
    public OverScrollLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        overScrollHelper = new OverScrollHelper(recyclerView);
    }

    @Override
    public boolean isTopEnabled() {
        return overScrollHelper.topEnabled;
    }

    @Override
    public boolean isBottomEnabled() {
        return overScrollHelper.bottomEnabled;
    }

    @Override
    public int getOffset() {
        return overScrollHelper.getOffset();
    }

    @Override
    public void setOffsetListener(OverScrollHelper.OffsetListener offsetListener) {
        overScrollHelper.setOffsetListener(offsetListener);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Always returns dy, because handleScroll returns dy on every path; the unused part
        // becomes offset instead of being reported back.
        return overScrollHelper.handleScroll(this, dy, recycler, state);
    }

    /**
     * Uses the superclass scrollVerticallyBy directly, skipping the override above, so handleScroll cannot recurse
     * into itself.
     */
    @Override
    public int scrollVerticallyBySuper(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void setTopEnabled(boolean topEnabled) {
        overScrollHelper.setTopEnabled(topEnabled);
    }

    @Override
    public void setBottomEnabled(boolean bottomEnabled) {
        overScrollHelper.setBottomEnabled(bottomEnabled);
    }

    @Override
    public void setRestoreThreshold(int restoreThreshold) {
        overScrollHelper.setRestoreThreshold(restoreThreshold);
    }
}

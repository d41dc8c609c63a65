/*
 * Connects a GridLayoutManager to OverScrollHelper. Vertical scroll deltas go to the helper's
 * handleScroll, which calls back through scrollVerticallyBySuper for the real grid scroll and
 * turns any distance the grid cannot use into a Y translation of the visible children. Each
 * OverScrollable getter and setter forwards to the single helper built in the constructor.
 * Horizontal scrolling is not overridden, so it keeps plain grid behavior.
 */
package com.dalvatec.linfaxin.recyclerview.overscroll;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class OverScrollGridManager extends GridLayoutManager implements OverScrollHelper.OverScrollable {
    /**
     * Built once per manager and bound to the RecyclerView passed to the constructor; it holds all
     * offset and edge state.
     */
    OverScrollHelper overScrollHelper;

    public OverScrollGridManager(RecyclerView recyclerView, int spanCount) {
        // The RecyclerView supplies the Context, and the helper also adds a scroll listener to it
        // and translates its children, so it should be the view this manager is set on.
        super(recyclerView.getContext(), spanCount);

        overScrollHelper = new OverScrollHelper(recyclerView);
    }
    public OverScrollGridManager(RecyclerView recyclerView, int spanCount, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), spanCount, orientation, reverseLayout);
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
        // handleScroll returns dy on every path, so RecyclerView sees the whole delta as consumed
        // even while the content is overscrolling.
        return overScrollHelper.handleScroll(this, dy, recycler, state);
    }

    /**
     * Calls the superclass scrollVerticallyBy, not the override above, so the helper can reach the plain scroll
     * without re-entering handleScroll.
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

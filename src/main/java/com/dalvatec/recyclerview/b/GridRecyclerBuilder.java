/*
 * Applies the collected settings to a DalvaTecRecyclerView with a grid layout and returns that
 * same view. build sets the layout manager before the adapter, and turns on refresh, load-more and
 * the empty prompt only after setAdapter.
 */
package com.dalvatec.recyclerview.b;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.marshalchen.ultimaterecyclerview.grid.BasicGridLayoutManager;

public class GridRecyclerBuilder extends RecyclerBuilder<GridRecyclerBuilder> {

    private int spanCount;

    public GridRecyclerBuilder(DalvaTecRecyclerView recyclerView) {
        super(recyclerView);
    }

    public DalvaTecRecyclerView build() {
        // spanCount is read only here, so setSpanCount must come before build; the grid layout
        // manager also receives the adapter.
        BasicGridLayoutManager layoutManager = new BasicGridLayoutManager(recyclerView.getContext(), spanCount, adapter);

        recyclerView.setLayoutManager(layoutManager);
        if (refreshListener != null) {
            recyclerView.setOnLoadRefreshListener(refreshListener);
        }
        recyclerView.setHasFixedSize(fixedSize);
        recyclerView.setAdapter(adapter);
        // A false flag skips the call, leaving the view's current setting as it was.
        if (showRefresh) {
            recyclerView.setRefreshEnabled(true);
        }
        if (showLoadMore) {
            recyclerView.setLoadMoreEnabled(true);
        }
        if (showEmpty) {
            // When showEmpty is set, a tap on the empty prompt refreshes if showRefresh is also set,
            // otherwise it loads more.
            if (showRefresh) {
                recyclerView.setEmptyPrompt(true);
            } else {
                recyclerView.setEmptyPrompt(false);
            }
        }
        return recyclerView;
    }

    public GridRecyclerBuilder setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }
}

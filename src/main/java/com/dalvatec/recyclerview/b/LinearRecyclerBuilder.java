/*
 * Applies the collected settings to a DalvaTecRecyclerView with a smooth-scrolling linear layout
 * and returns that same view, so one builder configures one view.
 */
package com.dalvatec.recyclerview.b;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;

public class LinearRecyclerBuilder extends RecyclerBuilder<LinearRecyclerBuilder> {

    // 1 = vertical
    private int orientation = 1;
    private boolean reverse;
    private int extraLayoutSpace;

    public LinearRecyclerBuilder(DalvaTecRecyclerView recyclerView) {
        super(recyclerView);
    }

    public DalvaTecRecyclerView build() {
        // The adapter is set after the layout manager, and the refresh, load-more and prompt
        // switches run only after setAdapter.
        ScrollSmoothLineaerLayoutManager layoutManager = new ScrollSmoothLineaerLayoutManager(recyclerView.getContext(),
                orientation, reverse, extraLayoutSpace);

        // The layout manager takes orientation, reverse and extraLayoutSpace as they stand when
        // build runs; later changes to them do not reach this view.
        recyclerView.setLayoutManager(layoutManager);
        if (refreshListener != null) {
            recyclerView.setOnLoadRefreshListener(refreshListener);
        }
        recyclerView.setHasFixedSize(fixedSize);
        recyclerView.setAdapter(adapter);
        // Each switch only turns a feature on; a false flag leaves the view's current setting
        // untouched.
        if (showRefresh) {
            recyclerView.setRefreshEnabled(true);
        }
        if (showLoadMore) {
            recyclerView.setLoadMoreEnabled(true);
        }
        if (showEmpty) {
            // The argument follows showRefresh alone; showLoadMore does not affect which prompt is
            // chosen.
            if (showRefresh) {
                recyclerView.setEmptyPrompt(true);
            } else {
                recyclerView.setEmptyPrompt(false);
            }
        }
        return recyclerView;
    }

    public LinearRecyclerBuilder setOrientation(int orientation) {
        // Replaces the default of 1; the value is passed unchanged to the layout manager in build.
        this.orientation = orientation;
        return this;
    }
}

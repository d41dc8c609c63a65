package com.dalvatec.recyclerview.b;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.layoutmanagers.ScrollSmoothLinearLayoutManager;

public class LinearRecyclerBuilder extends RecyclerBuilder<LinearRecyclerBuilder> {

    // 1 = vertical
    private int orientation = 1;
    /**
     * Neither field has a setter, so reverse is always false and extraLayoutSpace always 0.
     */
    private boolean reverse;
    private int extraLayoutSpace;

    public LinearRecyclerBuilder(DalvaTecRecyclerView recyclerView) {
        super(recyclerView);
    }

    public DalvaTecRecyclerView build() {
        // The adapter is set after the layout manager, and c(), d(), k() and m() run only after
        // setAdapter.
        ScrollSmoothLinearLayoutManager layoutManager = new ScrollSmoothLinearLayoutManager(recyclerView.getContext(),
                orientation, reverse, extraLayoutSpace);

        recyclerView.setLayoutManager(layoutManager);
        if (refreshListener != null) {
            // A null listener leaves any listener the view already had.
            recyclerView.setOnLoadRefreshListener(refreshListener);
        }
        recyclerView.setHasFixedSize(fixedSize);
        recyclerView.setAdapter(adapter);
        if (showRefresh) {
            recyclerView.c();
        }
        if (showLoadMore) {
            recyclerView.d();
        }
        if (showEmpty) {
            if (showRefresh) {
                recyclerView.k();
            } else {
                recyclerView.m();
            }
        }
        return recyclerView;
    }

    /**
     * The value goes to the layout manager unchecked.
     */
    public LinearRecyclerBuilder setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }
}

package com.dalvatec.recyclerview.b;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.layoutmanagers.FixBasicGridLayoutManager;

public class GridRecyclerBuilder extends RecyclerBuilder<GridRecyclerBuilder> {

    private int spanCount;

    public GridRecyclerBuilder(DalvaTecRecyclerView recyclerView) {
        super(recyclerView);
    }

    public DalvaTecRecyclerView build() {
        // spanCount is 0 unless setSpanCount was called, and adapter is null unless setAdapter
        // was. Both are passed unchecked.
        FixBasicGridLayoutManager layoutManager = new FixBasicGridLayoutManager(recyclerView.getContext(), spanCount, adapter);

        recyclerView.setLayoutManager(layoutManager);
        // A null listener leaves any listener the view already had.
        if (refreshListener != null) {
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
            // When showEmpty is set, k() runs if showRefresh is also set, otherwise m().
            if (showRefresh) {
                recyclerView.k();
            } else {
                recyclerView.m();
            }
        }
        return recyclerView;
    }

    public GridRecyclerBuilder setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }
}

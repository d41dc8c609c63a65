package com.dalvatec.recyclerview;

/**
 * Pull-to-refresh and load-more events of a DalvaTecRecyclerView. Both hooks do nothing unless
 * overridden, so a list without refresh only overrides onLoadMore.
 */
public abstract class OnLoadRefreshListener {

    public void onRefresh() {
    }

    /**
     * Called when the list is scrolled to its end while load-more is enabled.
     */
    public void onLoadMore(int itemsCount, int maxLastVisiblePosition) {
    }
}

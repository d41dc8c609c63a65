/*
 * Builder that stores its settings in fields and leaves the view untouched until build. The
 * defaults are one span, refresh and load-more turned off, the footer kept at the end of data, and
 * no automatic refresh. build returns the same view that was passed to the constructor, and
 * calling it again applies all the stored values again.
 */
package com.dalvatec.linfaxin.recyclerview.builder;

import android.support.v7.widget.RecyclerView;

import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

/**
 * Sets up a PullRefreshLoadRecyclerViewFor5sing. Setters only store values; build() applies them.
 */
public class RecyclerViewBuilder {

    private final PullRefreshLoadRecyclerViewFor5sing view;
    private PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener listener;
    private RecyclerView.Adapter adapter;
    private int spanCount = 1;
    private boolean showRefresh;
    private boolean showLoadMore;
    private boolean showEmpty = true;
    private boolean autoRefresh;

    public RecyclerViewBuilder(PullRefreshLoadRecyclerViewFor5sing view) {
        this.view = view;
    }

    public RecyclerViewBuilder setLoadRefreshListener(PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    public RecyclerViewBuilder setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public RecyclerViewBuilder setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public RecyclerViewBuilder setShowRefresh(boolean show) {
        this.showRefresh = show;
        return this;
    }

    public RecyclerViewBuilder setShowLoadMore(boolean show) {
        this.showLoadMore = show;
        return this;
    }

    /**
     * false hides the footer once the list has no more data.
     */
    public RecyclerViewBuilder setShowEmpty(boolean show) {
        this.showEmpty = show;
        return this;
    }

    /**
     * true starts a refresh as soon as the list is built.
     */
    public RecyclerViewBuilder setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        return this;
    }

    /**
     * The listener, adapter and switches are applied before refresh(), so a refresh started here
     * runs against the fully set-up view.
     */
    public PullRefreshLoadRecyclerViewFor5sing build() {
        view.setSpanCount(spanCount);
        view.setLoadRefreshListener(listener);
        view.setAdapter(adapter);
        view.setRefreshEnabled(showRefresh);
        view.setLoadMoreEnabled(showLoadMore);
        // The flag is inverted: showEmpty true (the default) keeps the footer visible when there
        // is no more data.
        view.setNoMoreHideWhenNoMoreData(!showEmpty);
        if (autoRefresh) {
            view.refresh();
        }
        return view;
    }
}

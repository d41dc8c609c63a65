/*
 * Collects adapter, listener and display switches through chained setters that return the concrete
 * builder type, and leaves applying them to a subclass's build. No setter touches the view.
 */
package com.dalvatec.recyclerview.b;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.OnLoadRefreshListener;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

/**
 * T is the subclass itself, so chained calls keep subclass setters such as setSpanCount reachable.
 */
public abstract class RecyclerBuilder<T extends RecyclerBuilder> {

    protected final DalvaTecRecyclerView recyclerView;
    protected UltimateViewAdapter adapter;
    protected OnLoadRefreshListener refreshListener;
    protected boolean fixedSize;
    protected boolean showRefresh;
    protected boolean showLoadMore;
    protected boolean showEmpty;

    public RecyclerBuilder(DalvaTecRecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
    }

    public T setRefreshListener(OnLoadRefreshListener listener) {
        this.refreshListener = listener;
        // Unchecked cast; it holds only when T is the class that extends this builder.
        return (T) this;
    }

    public T setAdapter(UltimateViewAdapter adapter) {
        this.adapter = adapter;
        return (T) this;
    }

    public T setShowRefresh(boolean show) {
        showRefresh = show;
        return (T) this;
    }

    public T setShowLoadMore(boolean show) {
        showLoadMore = show;
        return (T) this;
    }

    public T setShowEmpty(boolean show) {
        showEmpty = show;
        return (T) this;
    }

}

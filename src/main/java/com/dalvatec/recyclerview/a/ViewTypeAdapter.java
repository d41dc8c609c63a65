/*
 * Serves a RecyclerView whose content is described only by positions and view types, with no item
 * list of its own. A subclass resolves the type of each position the superclass reports as 0,
 * inflates a holder per type when the superclass does not build one, and fills content in
 * bindItemContent. Every bind goes through bindItem, which filters by type.
 */
package com.dalvatec.recyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

/**
 * Every holder must be an UltimateRecyclerviewViewHolder, because onBindViewHolder casts without checking.
 */
public abstract class ViewTypeAdapter extends UltimateViewAdapter {
    public UltimateRecyclerviewViewHolder createHolder(ViewGroup parent) {
        // onCreateViewHolder(ViewGroup) returns this null unless a subclass overrides it.
        return null;
    }

    public UltimateRecyclerviewViewHolder createHolder(ViewGroup parent, int viewType) {
        // The superclass builds the holder first; inflateHolder runs only when it returns null.
        UltimateRecyclerviewViewHolder holder = (UltimateRecyclerviewViewHolder) super.onCreateViewHolder(parent, viewType);
        if (holder == null) {
            return inflateHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View v) {
        return newHolder(v);
    }

    public UltimateRecyclerviewViewHolder newHolder(View v) {
        return new UltimateRecyclerviewViewHolder<>(v);
    }

    @Override
    public int getItemViewType(int pos) {
        // Nonzero superclass types pass through unchanged; only positions typed 0 are handed to
        // resolveViewType.
        int type = super.getItemViewType(pos);
        if (type == 0) {
            return resolveViewType(pos);
        } else {
            return type;
        }
    }

    protected abstract int resolveViewType(int pos);

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View v) {
        return newHolderAlt(v);
    }

    public UltimateRecyclerviewViewHolder newHolderAlt(View v) {
        return new UltimateRecyclerviewViewHolder<>(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position, whatever its type, comes here; the type check in bindItem decides
        // whether content is filled.
        bindItem((UltimateRecyclerviewViewHolder) holder, position);
    }

    // Only view types above 6 carry item content.
    public void bindItem(UltimateRecyclerviewViewHolder holder, int pos) {
        // Example: a position resolved to 7 gets its position set and content bound; one resolved
        // to 3 is skipped and keeps its inflated views.
        if (getItemViewType(pos) > 6) {
            // Stores the adapter position, not an index into any list.
            holder.position = pos;
            bindItemContent(holder, pos);
        }
    }

    protected abstract void bindItemContent(UltimateRecyclerviewViewHolder holder, int pos);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected abstract UltimateRecyclerviewViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    // No sticky headers in these lists.
    @Override
    public long generateHeaderId(int position) {
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

}

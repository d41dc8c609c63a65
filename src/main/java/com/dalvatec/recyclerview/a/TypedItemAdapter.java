/*
 * Builds a typed list on easyRegularAdapter where a subclass picks a view type for each plain item
 * position and inflates its holders. getItemViewType keeps every nonzero superclass type and asks
 * resolveViewType only where the superclass says 0. onCreateViewHolder tries the superclass before
 * inflateHolder, and onBindViewHolder sends header, footer, ad and custom types to their own
 * binders and the rest to bindItem.
 */
package com.dalvatec.recyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;

import java.util.List;

/**
 * resolveViewType must not return 1, 2, 4 or 5. onBindViewHolder routes those to onBindHeaderViewHolder(),
 * onBindFooterViewHolder(), onBindAdViewHolder() and onBindCustomViewHolder(), and any other type reaches bindItem.
 */
public abstract class TypedItemAdapter<T> extends easyRegularAdapter<T, UltimateRecyclerviewViewHolder> {

    public TypedItemAdapter(List<T> items) {
        super(items);
    }

    public UltimateRecyclerviewViewHolder createHolder(ViewGroup parent, int type) {
        // The superclass gets the first chance to build the holder for this type; inflateHolder
        // runs only when it returns null.
        UltimateRecyclerviewViewHolder holder = (UltimateRecyclerviewViewHolder) super.onCreateViewHolder(parent, type);
        if (holder == null) {
            return inflateHolder(LayoutInflater.from(parent.getContext()), parent, type);
        }
        return holder;
    }

    @Override
    protected UltimateRecyclerviewViewHolder newViewHolder(View v) {
        return null;
    }

    @Override
    public int getItemViewType(int pos) {
        // Example: a header position gives 1 from the superclass and is returned as is; a plain
        // item position gives 0, and resolveViewType(pos) decides its type.
        int type = super.getItemViewType(pos);
        if (type == 0) {
            return resolveViewType(pos);
        } else {
            return type;
        }
    }

    protected abstract int resolveViewType(int pos);

    @Override
    public UltimateRecyclerviewViewHolder newFooterHolder(View v) {
        return new UltimateRecyclerviewViewHolder<>(v);
    }

    @Override
    public UltimateRecyclerviewViewHolder newHeaderHolder(View v) {
        return new UltimateRecyclerviewViewHolder<>(v);
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType is recomputed in each branch, so resolveViewType can run four times for
        // one item bind.
        if (getItemViewType(position) == 4) {
            onBindAdViewHolder(holder, position);

        } else if (getItemViewType(position) == 5) {
            onBindCustomViewHolder(holder, position);

        } else if (getItemViewType(position) == 1) {
            onBindHeaderViewHolder(holder, position);

        } else if (getItemViewType(position) == 2) {
            onBindFooterViewHolder(holder, position);

        } else {
            final UltimateRecyclerviewViewHolder uHolder = (UltimateRecyclerviewViewHolder) holder;
            // position gets the raw adapter position, header slot included, before bindItem runs.
            uHolder.position = position;
            bindItem(uHolder, position);
        }
    }

    protected abstract void bindItem(UltimateRecyclerviewViewHolder holder, int pos);

    @Override
    protected void withBindHolder(UltimateRecyclerviewViewHolder holder, T item, int pos) {

    }

    @Override
    protected int getNormalLayoutResId() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected abstract UltimateRecyclerviewViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

}

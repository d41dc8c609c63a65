package com.dalvatec.recyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.d_2;
import com.marshalchen.ultimaterecyclerview.e_2;

/**
 * Every holder must be a d_2, because onBindViewHolder casts without checking.
 */
public abstract class ViewTypeAdapter extends e_2 {
    public d_2 createHolder(ViewGroup parent) {
        // c(ViewGroup) returns this null unless a subclass overrides it.
        return null;
    }

    public d_2 createHolder(ViewGroup parent, int viewType) {
        // Falls back to inflateHolder when the base returns null for this type.
        d_2 holder = (d_2) super.onCreateViewHolder(parent, viewType);
        if (holder == null) {
            return inflateHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }
        return holder;
    }

    @Override
    public RecyclerView.t c(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public RecyclerView.t a(View v) {
        return newHolder(v);
    }

    public d_2 newHolder(View v) {
        return new d_2<>(v);
    }

    @Override
    public int getItemViewType(int pos) {
        int type = super.getItemViewType(pos);
        // Base type 0 goes to resolveViewType, which must return a value above 6 for
        // bindItemContent to be called.
        if (type == 0) {
            return resolveViewType(pos);
        } else {
            return type;
        }
    }

    protected abstract int resolveViewType(int pos);

    @Override
    public RecyclerView.t b(View v) {
        return newHolderAlt(v);
    }

    public d_2 newHolderAlt(View v) {
        return new d_2<>(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.t holder, int position) {
        bindItem((d_2) holder, position);
    }

    // Only view types above 6 carry item content.
    public void bindItem(d_2 holder, int pos) {
        // For example, a resolved type of 7 is bound, while 0 to 6 leave the holder as created.
        if (getItemViewType(pos) > 6) {
            holder.d = pos;
            bindItemContent(holder, pos);
        }
    }

    protected abstract void bindItemContent(d_2 holder, int pos);

    @Override
    public RecyclerView.t onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected abstract d_2 inflateHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

}

package com.dalvatec.recyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.a.a_2;
import com.marshalchen.ultimaterecyclerview.d_2;

import java.util.List;

/**
 * resolveViewType must not return 1, 2, 4 or 5. onBindViewHolder routes those to a(), b(), d() and
 * c(), and any other type reaches bindItem.
 */
public abstract class TypedItemAdapter<T> extends a_2<T, d_2> {

    public TypedItemAdapter(List<T> items) {
        super(items);
    }

    public d_2 createHolder(ViewGroup parent, int type) {
        // Falls back to inflateHolder when the base returns null for this type.
        d_2 holder = (d_2) super.onCreateViewHolder(parent, type);
        if (holder == null) {
            return inflateHolder(LayoutInflater.from(parent.getContext()), parent, type);
        }
        return holder;
    }

    @Override
    protected d_2 c(View v) {
        return null;
    }

    @Override
    public int getItemViewType(int pos) {
        int type = super.getItemViewType(pos);
        // Only base type 0 is handed to the subclass; every other base type is kept.
        if (type == 0) {
            return resolveViewType(pos);
        } else {
            return type;
        }
    }

    protected abstract int resolveViewType(int pos);

    @Override
    public d_2 d(View v) {
        return new d_2<>(v);
    }

    @Override
    public d_2 e(View v) {
        return new d_2<>(v);
    }

    @Override
    public d_2 a(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.t holder, int position) {
        // getItemViewType is recomputed for each test, up to four times per bind.
        if (getItemViewType(position) == 4) {
            d(holder, position);

        } else if (getItemViewType(position) == 5) {
            c(holder, position);

        } else if (getItemViewType(position) == 1) {
            a(holder, position);

        } else if (getItemViewType(position) == 2) {
            b(holder, position);

        } else {
            final d_2 uHolder = (d_2) holder;
            // Unlike ClickableItemAdapter, this stores the adapter position, not a list index.
            uHolder.d = position;
            bindItem(uHolder, position);
        }
    }

    protected abstract void bindItem(d_2 holder, int pos);

    /**
     * Left empty: item binding goes through bindItem, which gets only the position.
     */
    @Override
    protected void a(d_2 holder, T item, int pos) {

    }

    @Override
    protected int b() {
        return 0;
    }

    @Override
    public RecyclerView.t onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public RecyclerView.t a(View v) {
        return d(v);
    }

    @Override
    public RecyclerView.t b(View v) {
        return e(v);
    }

    @Override
    public RecyclerView.t c(ViewGroup parent) {
        return a(parent);
    }

    protected abstract d_2 inflateHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

}

/*
 * Adapts a list to holders that a subclass builds in createHolder, and hands each bound item to
 * the holder's own bindData. The list, the view-type rules and the header offset all come from
 * BaseListAdapter, which calls bindHolder only for type-0 positions.
 */
package com.dalvatec.recyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalvatec.recyclerview.holder.BaseViewHolder;

import java.util.List;

/**
 * Holders come from createHolder. Only BaseViewHolder instances get recycle(); the plain holders
 * from BaseListAdapter.newFooterHolder(View) and newHeaderHolder(View) are skipped.
 */
public abstract class AbstractHolderAdapter<T> extends BaseListAdapter<T, BaseViewHolder<T>> {

    public AbstractHolderAdapter(List<T> items) {
        super(items);
    }

    protected abstract BaseViewHolder<T> createHolder(ViewGroup parent);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindHolder(BaseViewHolder<T> holder, T item, int pos) {
        // pos here is the list index, already shifted past any header.
        holder.bindData(pos, item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).recycle();
        }
    }
}

/*
 * Binds a list to views inflated from one layout resource and forwards creation, binding, click
 * and long-click events to an ItemCallback. createHolder wires the listeners once per holder, and
 * bindHolder refreshes the holder's position on every bind, so the callback can read which item a
 * holder shows now.
 */
package com.dalvatec.recyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

public class ClickableItemAdapter<T> extends BaseListAdapter<T, UltimateRecyclerviewViewHolder> {

    private ItemCallback<T> listener;

    public ClickableItemAdapter(List<T> items, ItemCallback<T> listener) {
        super(items);

        this.listener = listener;
    }

    public UltimateRecyclerviewViewHolder createHolder(ViewGroup parent) {
        // The callback's getViewType() value is used as the layout resource to inflate.
        final View view = LayoutInflater.from(parent.getContext()).inflate(listener.getViewType(), parent, false);
        final UltimateRecyclerviewViewHolder holder = new UltimateRecyclerviewViewHolder<>(view);
        // The listeners capture the holder, not a position, so they report whatever
        // holder.position the latest bind stored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(holder);
                // Returning true consumes the long press, so it does not also reach onItemClick.
                return true;
            }
        });

        listener.onItemCreated(holder);
        return holder;
    }

    @Override
    public void bindHolder(UltimateRecyclerviewViewHolder holder, T item, int pos) {
        // pos is the list index, not the adapter position. It is stored before onBindView() and onItemBound
        // run.
        holder.position = pos;
        holder.onBindView(item);
        listener.onItemBound(holder, item, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }


}

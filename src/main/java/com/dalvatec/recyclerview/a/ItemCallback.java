/*
 * Supplies the layout for ClickableItemAdapter and receives its holder events; every hook is
 * empty, so a subclass overrides only the events it needs.
 */
package com.dalvatec.recyclerview.a;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

public class ItemCallback<T> {

    /**
     * Passed to inflate as a layout resource, not used as a RecyclerView view type.
     */
    private final int viewType;

    public ItemCallback(int viewType) {
        this.viewType = viewType;
    }

    public void onItemCreated(UltimateRecyclerviewViewHolder holder) {

    }

    public void onItemBound(UltimateRecyclerviewViewHolder holder, T item, int pos) {

    }

    public int getViewType() {
        return viewType;
    }

    public void onItemClick(UltimateRecyclerviewViewHolder holder) {

    }

    public void onItemLongClick(UltimateRecyclerviewViewHolder holder) {

    }
}

package com.dalvatec.recyclerview.a;

import com.marshalchen.ultimaterecyclerview.d_2;

/**
 * ClickableItemAdapter inflates viewType as a layout resource. Every hook does nothing unless
 * overridden.
 */
public class ItemCallback<T> {

    private final int viewType;

    public ItemCallback(int viewType) {
        this.viewType = viewType;
    }

    public void onItemCreated(d_2 holder) {

    }

    public void onItemBound(d_2 holder, T item, int pos) {

    }

    public int getViewType() {
        return viewType;
    }

    public void onItemClick(d_2 holder) {

    }

    public void onItemLongClick(d_2 holder) {

    }
}

package com.dalvatec.recyclerview.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder that keeps the item it shows. The adapter calls bindData(position, data); subclasses
 * fill their views in bindData() and find them in initViews(), which runs once, before the first
 * bind (after the subclass constructor has set its fields).
 * A click on the item view goes to onItemClick().
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private T data;
    private int itemPosition = -1;
    private boolean viewsReady;

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerClick();
            }
        });
    }

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public BaseViewHolder(Context context, int layoutId) {
        this(LayoutInflater.from(context).inflate(layoutId, null, false));
    }

    public void bindData(int position, T data) {
        if (!viewsReady) {
            viewsReady = true;
            initViews();
        }
        this.itemPosition = position;
        this.data = data;
        bindData();
    }

    /**
     * Clears the bound item; onUnbind sees it one last time.
     */
    public void recycle() {
        onUnbind(itemPosition, data);
        data = null;
        itemPosition = -1;
    }

    public void triggerClick() {
        onItemClick();
    }

    public void initViews() {
    }

    protected abstract void bindData();

    protected void onUnbind(int position, Object data) {
    }

    public void onItemClick() {
    }

    public T getData() {
        return data;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }
}

package com.dalvatec.recyclerview.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holder for a fixed layout whose views are filled by position in bindData(position). initViews()
 * runs once at construction; a click on the item view goes to onItemClick(position).
 */
public abstract class LayoutViewHolder extends RecyclerView.ViewHolder {

    public LayoutViewHolder(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null, false));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(getAdapterPosition());
            }
        });
        initViews();
    }

    public void bindData(int position) {
    }

    public abstract void initViews();

    public void onItemClick(int position) {
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }
}

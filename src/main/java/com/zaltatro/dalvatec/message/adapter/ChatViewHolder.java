/*
 * Base holder for chat rows: bind does nothing here, and each row holder overrides it to fill its
 * views from a Chat.
 */
package com.zaltatro.dalvatec.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChatViewHolder extends RecyclerView.ViewHolder {

    public ChatViewHolder(View itemView) {
        super(itemView);

    }

    public void bind(Object data) {

    }
}

/*
 * Row for a tips message: bind just writes chat.message into one TextView, with no padding, time
 * header, tags or click handling, since the constructor wires no listener.
 */
package com.zaltatro.dalvatec.message.adapter;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.entity.chat.Chat;

public class TipsHolder extends ChatViewHolder {
    private TextView tipsText;

    public TipsHolder(View itemView) {
        super(itemView);
        tipsText = (TextView) itemView.findViewById(R.id.tv_message_chat_item_tips);
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        Chat chat = (Chat) data;
        tipsText.setText(chat.message);
    }
}

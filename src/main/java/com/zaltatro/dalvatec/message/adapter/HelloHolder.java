/*
 * Row for a hello message: the GIF is loaded once when the holder is built, and bind installs a
 * click listener on the hello view. That listener tags the tapped view with the current Chat
 * before handing it to the adapter's shared listener.
 */
package com.zaltatro.dalvatec.message.adapter;

import android.view.View;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.glide.GlideView;
import com.zaltatro.dalvatec.message.entity.chat.Chat;

public class HelloHolder extends ChatViewHolder {
    private View helloView;
    private View.OnClickListener clickListener;

    public HelloHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        this.helloView = itemView.findViewById(R.id.tv_message_chat_item_hello);
        this.clickListener = clickListener;
        GlideView helloGif = (GlideView) itemView.findViewById(R.id.im_message_chat_item_hello_gif);
        helloGif.loadResource(R.drawable.newspage_btn_say_hi);
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        final Chat chat = (Chat) data;
        // A new listener on each bind captures this bind's Chat, so a recycled row never reports
        // an earlier chat.
        helloView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag(chat);
                clickListener.onClick(view);
            }
        });
    }
}

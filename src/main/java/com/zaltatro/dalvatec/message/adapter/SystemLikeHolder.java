/*
 * Fills a system like-notice row from a Chat: the sender avatar, message text, a cover image taken
 * from chat.content.userAvatar, and a time header. The whole row shares the adapter's click
 * listener and carries the Chat as its tag, which bind sets last.
 */
package com.zaltatro.dalvatec.message.adapter;

import android.view.View;
import android.widget.TextView;

import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.FormatUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.ChatConstant;
import com.zaltatro.dalvatec.utils.UserFormatUtils;

public class SystemLikeHolder extends ChatViewHolder {

    private SimpleDraweeView userPhoto;
    private TextView focusText;
    private TextView timeText;
    private SimpleDraweeView coverIcon;

    public SystemLikeHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        userPhoto = (SimpleDraweeView) itemView.findViewById(R.id.message_chat_item_user_photo);
        coverIcon = (SimpleDraweeView) itemView.findViewById(R.id.message_chat_item_cover_icon);
        focusText = (TextView) itemView.findViewById(R.id.face_message_chat_item_focus_text);
        timeText = (TextView) itemView.findViewById(R.id.tv_message_chat_item_time);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        Chat chat = (Chat) data;
        // Only the first row gets 25 dp of top padding; others reset it to zero for recycled
        // views.
        if (chat.position == 0) {
            itemView.setPadding(0, FormatUtils.dpToPx(25f), 0, 0);
        } else {
            itemView.setPadding(0, 0, 0, 0);
        }
        userPhoto.setImageURI(chat.senderUserInfo.userAvatar);
        focusText.setText(chat.message);
        // chat.content must be non-null for these rows.
        coverIcon.setImageURI(chat.content.userAvatar);
        // The time header appears only for gaps over 10 minutes, and non-system senders also get
        // their distance after six spaces.
        if (chat.created_at - chat.previous_created_at > 10 * 60 * 1000) {
            timeText.setVisibility(View.VISIBLE);
            String messageTime = DateUtils2.formatMessageTime(chat.created_at);
            if (ChatConstant.isSystemMessage(chat.senderUserInfo.userId)) {
                timeText.setText(messageTime);
            } else {
                timeText.setText(messageTime + "      " + UserFormatUtils.formatDistance(chat.senderUserInfo.distance));
            }
        } else {
            timeText.setVisibility(View.GONE);
        }
        itemView.setTag(chat);
    }
}

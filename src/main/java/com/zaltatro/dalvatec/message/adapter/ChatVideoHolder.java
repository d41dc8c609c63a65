/*
 * Fills a video-content row from a Chat: the cover image, caption text, sender avatar and a time
 * header. The play button and the content area both carry the Chat as their tag and share the
 * adapter's click listener, while the avatar carries a UserSimpleInfo, so that listener can tell
 * the tapped view and its data apart. No long-click listener is wired here.
 */
package com.zaltatro.dalvatec.message.adapter;

import android.view.View;
import android.widget.TextView;

import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.FormatUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.entity.UserSimpleInfo;
import com.zaltatro.dalvatec.message.entity.VideoStatusUtil;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.dalvatec.utils.EditTextUtils;

public class ChatVideoHolder extends ChatViewHolder {

    private SimpleDraweeView coverImage;
    private TextView infoText;
    private View playButton;
    private View contentView;
    private SimpleDraweeView userPhoto;
    private TextView messageText;
    private TextView timeText;


    public ChatVideoHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        coverImage = (SimpleDraweeView) itemView.findViewById(R.id.message_chat_content_avatar);
        infoText = (TextView) itemView.findViewById(R.id.message_chat_content_info);
        playButton = itemView.findViewById(R.id.message_chat_content_play);
        playButton.setOnClickListener(clickListener);
        contentView = itemView.findViewById(R.id.message_chat_content);
        contentView.setOnClickListener(clickListener);
        userPhoto = (SimpleDraweeView) itemView.findViewById(R.id.face_message_chat_item_user_photo);
        userPhoto.setOnClickListener(clickListener);
        messageText = (TextView) itemView.findViewById(R.id.message_chat_content_text);
        timeText = (TextView) itemView.findViewById(R.id.tv_message_chat_item_time);

    }


    @Override
    public void bind(Object data) {
        super.bind(data);
        Chat chat = (Chat) data;
        // Only the first row gets 25 dp of top padding; recycled views reset it to zero.
        if (chat.position == 0) {
            itemView.setPadding(0, FormatUtils.dpToPx(25f), 0, 0);
        } else {
            itemView.setPadding(0, 0, 0, 0);
        }

        // Same 10-minute rule as plain rows, but the header shows only the time, never a distance.
        if (chat.created_at - chat.previous_created_at > 10 * 60 * 1000) {
            timeText.setVisibility(View.VISIBLE);
            String messageTime = DateUtils2.formatMessageTime(chat.created_at);
            timeText.setText(messageTime);
        } else {
            timeText.setVisibility(View.GONE);
        }

        // chat.content must be non-null; when VideoStatusUtil says the video is not shown, a
        // deleted-video placeholder replaces the cover.
        if (VideoStatusUtil.isVideoShow(chat.content.videoStatus)) {
            coverImage.setImageURI(chat.content.coverUrl);
        } else {
            coverImage.setImageURI(EditTextUtils.resourceUri(R.drawable.newspage_img_video_deleted));
        }

        playButton.setTag(chat);
        contentView.setTag(chat);

        messageText.setText(chat.message);
        userPhoto.setImageURI(chat.senderUserInfo.userAvatar);
        // A fresh UserSimpleInfo on each bind gives the avatar tap the sender's id and nickname.
        UserSimpleInfo info = new UserSimpleInfo();
        info.data.account_id =  chat.senderUserInfo.userId;
        info.data.nickname = chat.senderUserInfo.userName;
        userPhoto.setTag(info);
    }


}

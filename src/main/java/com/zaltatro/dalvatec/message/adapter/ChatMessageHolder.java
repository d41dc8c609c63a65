/*
 * Fills a plain chat row or a second-auth system row from a Chat: the avatar, either a GIF or text
 * with an optional clickable link, a time header, the send status and a tip label. Views are found
 * once in the constructor and wired to the adapter's shared listeners. bind refreshes them on each
 * call, since rows are recycled, and tags views with the data those listeners need: a
 * UserSimpleInfo on the avatar and the Chat on the GIF, text and error icon.
 */
package com.zaltatro.dalvatec.message.adapter;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvatec.app_framework.PageHost;
import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.FormatUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.glide.GlideView;
import com.zaltatro.dalvatec.message.entity.UserSimpleInfo;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.ChatConstant;
import com.zaltatro.dalvatec.user.fragment.OldAccountFinder;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.UserFormatUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.dalvatec.utils.SpanBuilder;

public class ChatMessageHolder extends ChatViewHolder {

    private SimpleDraweeView userPhoto;
    private TextView messageText;
    private TextView timeText;
    private ProgressBar progressBar;
    private ImageView errorIcon;
    private TextView tipText;
    private GlideView gifView;

    /**
     * Every id here except tipText is used without a null check, so each layout this holder is
     * built on, the auth layout included, must contain them.
     */
    public ChatMessageHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(itemView);
        userPhoto = (SimpleDraweeView) itemView.findViewById(R.id.face_message_chat_item_user_photo);
        messageText = (TextView) itemView.findViewById(R.id.tv_message_chat_item);
        timeText = (TextView) itemView.findViewById(R.id.tv_message_chat_item_time);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_chat);
        errorIcon = (ImageView) itemView.findViewById(R.id.iv_chat_error);
        tipText = (TextView) itemView.findViewById(R.id.tv_message_chat_item_tip);
        errorIcon.setOnClickListener(clickListener);
        gifView = (GlideView) itemView.findViewById(R.id.tv_message_chat_gif);
        gifView.setOnClickListener(clickListener);
        gifView.setOnLongClickListener(longClickListener);
        messageText.setOnLongClickListener(longClickListener);
        itemView.setOnClickListener(clickListener);
        userPhoto.setOnClickListener(clickListener);

    }

    /**
     * The prefix stays plain; linkText is followed by the click span and a fixed color, and then a
     * trailing space is appended.
     */
    private CharSequence buildLinkText(String prefix, String linkText, ClickableSpan clickableSpan) {

        final CharSequence wrappedText = SpanBuilder
                .create(prefix)
                .append(linkText)
                .setClickSpan(clickableSpan)
                .setColor(Color.parseColor("#FF3E77"))
                .append(" ")
                .build();
        return wrappedText;
    }


    @Override
    public void bind(Object data) {
        final Chat chat = (Chat) data;
        // Only the first row gets 25 dp of top padding; other rows reset it to zero because a
        // recycled view may still carry it.
        if (chat.position == 0) {
            itemView.setPadding(0, FormatUtils.dpToPx(25f), 0, 0);
        } else {
            itemView.setPadding(0, 0, 0, 0);
        }
        final boolean hasAuth = (chat.type == ChatConstant.MESSAGE_CHAT_SYSTEM_SECOND_AUTH);

        UserSimpleInfo info = new UserSimpleInfo();
        info.data.account_id =  chat.senderUserInfo.userId;
        info.data.nickname = chat.senderUserInfo.userName;
        userPhoto.setTag(info);

        // An empty avatar from a system sender falls back to the launcher icon; an empty avatar
        // from anyone else is passed on as is.
        userPhoto.setImageURI(chat.senderUserInfo.userAvatar);
        if(TextUtils.isEmpty(chat.senderUserInfo.userAvatar)&&ChatConstant.isSystemMessage(chat.senderUserInfo.userId)){
            userPhoto.setImageURI( EditTextUtils.resourceUri(R.drawable.ic_launcher));
        }

        // Types 2 and 8 show as an animated image from chat.emotion.url, so chat.emotion must be
        // set for them; the Chat goes under glide_image_id for the listeners.
        if (chat.type == 2 || chat.type == 8) {
            messageText.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            gifView.setTag(R.id.glide_image_id, chat);
            gifView.loadUrl(chat.emotion.url);
        } else {
            messageText.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            messageText.setTag(chat);

            CharSequence text = null;
            if (hasAuth) {
                // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it
                // the link text is not clickable.
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The row's context is cast to PageHost, so this holder must live in a
                        // PageHost context, or the tap throws a ClassCastException.
                        OldAccountFinder.create((PageHost)itemView.getContext()).findOldAccount2();
                        StatisticsUtils.onEvent(R.string.V131_chat_system_back_click);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // paint left untouched: no default link underline or color
                    }
                };

                final CharSequence wrappedText = buildLinkText(chat.message, " 点击这里进行微信授权 ", clickableSpan);
                text = wrappedText;

            } else if (!TextUtils.isEmpty(chat.intro_url)) {
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Navigator.startProtocol(itemView.getContext(), chat.intro_url, true);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // paint left untouched: no default link underline or color
                    }
                };
                // the link text sits between the first and the last '#'
                int indexStart = chat.message.indexOf("#");
                // A '#' at index 0, or fewer than two '#', gives plain text. Text after the last '#' is
                // dropped; for example, "See #rules# now" shows "See " and then the link "rules".
                if (indexStart > 0 && indexStart < chat.message.lastIndexOf("#")) {
                    String prefix = chat.message.substring(0, indexStart);
                    CharSequence wrappedText = buildLinkText(prefix, chat.message.substring(indexStart + 1, chat.message.lastIndexOf("#")), clickableSpan);
                    text = wrappedText;
                } else {
                    text = SpanBuilder.create(chat.message).build();
                }
            } else {
                text = SpanBuilder.create(chat.message).build();
            }

            messageText.setText(text);
        }

        // The header shows only when more than 10 minutes (600000 ms) lie between this message and
        // the previous one: a gap of 601000 ms shows it, and a gap of exactly 600000 ms hides it.
        if (chat.created_at - chat.previous_created_at > 10 * 60 * 1000) {
            timeText.setVisibility(View.VISIBLE);
            String messageTime = DateUtils2.formatMessageTime(chat.created_at);
            if (ChatConstant.isSystemMessage(chat.senderUserInfo.userId)) {
                timeText.setText(messageTime);
            } else {
                // Non-system senders get their formatted distance after the time, separated by six
                // spaces.
                timeText.setText(messageTime + "      " + UserFormatUtils.formatDistance(chat.senderUserInfo.distance));
            }

        } else {
            timeText.setVisibility(View.GONE);
        }

        // Status 1 shows the spinner, 2 shows neither and 3 shows the error icon; any other value
        // leaves both as the previous bind of this view set them.
        switch (chat.status) {
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                errorIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // tipText may be absent from the layout, so it is checked first; only userType 1 shows it.
        if (tipText != null) {
            if (chat.userType == 1) {
                tipText.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
            }
        }

        // Tagged so the shared click listener can tell which Chat the tapped error icon belongs
        // to.
        errorIcon.setTag(chat);
    }
}

/*
 * Drives a RecyclerView of chat rows from a shared List of Chat. getItemViewType picks a row type
 * from each chat's type code and sender, createChatViewHolder inflates the matching layout and
 * holder, and bindViewHolder stamps the row index onto the chat before the holder's bind reads it.
 * Click and long-click listeners are passed into the holders, which tag their views with the bound
 * data for those listeners, and OnLastItemListener is told whenever the final row is bound.
 */
package com.zaltatro.dalvatec.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.ChatConstant;
import com.zaltatro.dalvatec.provider.UserSession;

import java.util.List;

/**
 * Maps each Chat's type and sender to one of ChatConstant's MESSAGE_ view types and builds the
 * matching holder.
 */
public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Read once from UserSession in the constructor. getItemViewType compares plain-message
     * senders against it, so those rows do not see a later change of session user.
     */
    private int currentUserId = -1;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private OnLastItemListener lastItemListener;
    /**
     * The caller's list itself, not a copy; items added or removed there show only after the
     * caller notifies the adapter.
     */
    private List<Chat> chats;

    public ChatAdapter(List<Chat> chats,
                       View.OnClickListener clickListener,
                       View.OnLongClickListener longClickListener,
                       OnLastItemListener lastItemListener) {
        this.chats = chats;
        currentUserId = UserSession.peekUserId();
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.lastItemListener = lastItemListener;
    }

    /**
     * Only the MESSAGE_CHAT and MESSAGE_CHAT_ME rows go through this hook, so a subclass
     * overriding it changes just plain chat rows; the auth row builds its ChatMessageHolder
     * directly.
     */
    protected ChatViewHolder createItemHolder(View itemView) {
        return new ChatMessageHolder(itemView, clickListener, longClickListener);
    }

    /**
     * Returns null for an unhandled view type. getItemViewType yields every MESSAGE_ view type but
     * MESSAGE_WEB_LINK, and all of them are handled here.
     */
    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        ChatViewHolder viewHolder = null;
        switch (viewType) {
            case ChatConstant.MESSAGE_CHAT:
            case ChatConstant.MESSAGE_CHAT_ME:
                // MESSAGE_CHAT is another user's message and MESSAGE_CHAT_ME one sent by
                // currentUserId.
                viewHolder = createItemHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == ChatConstant.MESSAGE_CHAT ? R.layout.fragment_message_chat_item : R.layout.fragment_message_chat_me_item, parent, false));
                break;
            case ChatConstant.MESSAGE_CHAT_CONTENT:
            case ChatConstant.MESSAGE_CHAT_CONTENT_ME:
                // MESSAGE_CHAT_CONTENT is the video layout for others and MESSAGE_CHAT_CONTENT_ME
                // the own-side video layout, used only for type 6.
                View chatItemView = LayoutInflater.from(parent.getContext()).inflate(viewType == ChatConstant.MESSAGE_CHAT_CONTENT ? R.layout.fragment_message_chat_content : R.layout.fragment_message_chat_content_me, parent, false);
                viewHolder = new ChatVideoHolder(chatItemView, clickListener);
                break;
            case ChatConstant.MESSAGE_CHAT_SYSTEM_SECOND_AUTH:
                View chatItemAuthView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_chat_auth_item, parent, false);
                viewHolder = new ChatMessageHolder(chatItemAuthView, clickListener, longClickListener);
                break;
            case ChatConstant.MESSAGE_CHAT_TIPS:
                View tipsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_chat_tips_item, parent, false);
                viewHolder = new TipsHolder(tipsView);
                break;
            case ChatConstant.MESSAGE_CHAT_HI:
                View helloView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_chat_hi_item, parent, false);
                viewHolder = new HelloHolder(helloView, clickListener);
                break;
            case ChatConstant.MESSAGE_CHAT_SYSTEM_LIKE:
                View focusView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_chat_system_like_item, parent, false);
                viewHolder = new SystemLikeHolder(focusView, clickListener);
                break;
            default:
                break;

        }
        return viewHolder;
    }

    public void bindViewHolder(ChatViewHolder holder, int position) {
        Chat chat = chats.get(position);
        // Holders read chat.position to pad the first row. The bound position is used because
        // getAdapterPosition can be NO_POSITION (-1) during pending updates.
        chat.position = position;
        holder.bind(chat);
        // Fires on every bind of the final index, so scrolling back to the bottom or rebinding the
        // last row calls the listener again.
        if (chat.position == chats.size() - 1) {
            if (lastItemListener != null) {
                lastItemListener.onLastItemBound();
            }
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Chat type codes and view-type constants share values for tips, hi, system like and second
     * auth, so those types map straight through, and web-link chats reuse the second-auth row.
     * Types 1 and 11 always get the others-side video row; any type not listed, such as 2 or 8,
     * becomes a plain message row split by sender.
     */
    @Override
    public int getItemViewType(int position) {
        Chat chat = chats.get(position);
        if (chat.type == 1 || chat.type == 11) {
            return ChatConstant.MESSAGE_CHAT_CONTENT;
        } else if (chat.type == ChatConstant.MESSAGE_CHAT_TIPS) {
            return ChatConstant.MESSAGE_CHAT_TIPS;
        } else if (chat.type == ChatConstant.MESSAGE_CHAT_HI) {
            return ChatConstant.MESSAGE_CHAT_HI;
        } else if (chat.type == ChatConstant.MESSAGE_CHAT_SYSTEM_LIKE) {
            return ChatConstant.MESSAGE_CHAT_SYSTEM_LIKE;
        } else if (chat.type == ChatConstant.MESSAGE_CHAT_SYSTEM_SECOND_AUTH || chat.type == ChatConstant.MESSAGE_WEB_LINK) {
            return ChatConstant.MESSAGE_CHAT_SYSTEM_SECOND_AUTH;
        } else if (chat.type == 6) {
            // Type 6 reads the session user id live rather than currentUserId, so only these rows
            // follow a change of user after construction.
            if (chat.senderUserInfo.userId == UserSession.peekUserId()) {
                return ChatConstant.MESSAGE_CHAT_CONTENT_ME;
            } else {
                return ChatConstant.MESSAGE_CHAT_CONTENT;
            }
        } else {
            if (chat.senderUserInfo.userId == currentUserId) {
                return ChatConstant.MESSAGE_CHAT_ME;
            } else {
                return ChatConstant.MESSAGE_CHAT;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only ChatViewHolder subclasses.
        bindViewHolder((ChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    /**
     * Implemented by the caller; bindViewHolder calls it when the row at the last index is bound.
     */
    public interface OnLastItemListener {
        void onLastItemBound();
    }
}

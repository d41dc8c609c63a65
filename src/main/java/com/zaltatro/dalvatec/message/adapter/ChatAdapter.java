package com.zaltatro.dalvatec.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.provider.UserSession;

import java.util.List;

/**
 * Maps each Chat's type and sender to a view type from 257 to 265 and builds the matching holder.
 */
public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Read once at construction. The type 6 branch of getItemViewType reads the session again on
     * every call instead.
     */
    private int currentUserId = -1;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private OnLastItemListener lastItemListener;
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

    protected ChatViewHolder createItemHolder(View itemView) {
        return new ChatMessageHolder(itemView, clickListener, longClickListener);
    }

    /**
     * Returns null for an unhandled view type. getItemViewType only yields 257 to 263 and 265, and
     * all of them are handled here.
     */
    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        ChatViewHolder viewHolder = null;
        switch (viewType) {
            case 257:
            case 258:
                // 257 is another user's message and 258 is one sent by currentUserId.
                viewHolder = createItemHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 257 ? R.layout.fragment_message_chat_item : R.layout.fragment_message_chat_me_item, parent, false));
                break;
            case 259:
            case 265:
                // 259 is the video layout for others and 265 is the own-side video layout, used
                // only for type 6.
                View chatItemView = LayoutInflater.from(parent.getContext()).inflate(viewType == 259 ? R.layout.fragment_message_chat_content : R.layout.fragment_message_chat_content_me, parent, false);
                viewHolder = new ChatVideoHolder(chatItemView, clickListener);
                break;
            case 263:
                View chatItemAuthView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_chat_auth_item, parent, false);
                // Built directly rather than through createItemHolder, so overriding
                // createItemHolder does not affect this view type.
                viewHolder = new ChatMessageHolder(chatItemAuthView, clickListener, longClickListener);
                break;
            case 260:
                View tipsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_chat_tips_item, parent, false);
                viewHolder = new TipsHolder(tipsView);
                break;
            case 261:
                View helloView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_chat_hi_item, parent, false);
                viewHolder = new HelloHolder(helloView, clickListener);
                break;
            case 262:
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
        // Fires every time the last row is bound, including rebinds, so the listener can run many
        // times.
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

    @Override
    public int getItemViewType(int position) {
        Chat chat = chats.get(position);
        // Types 1 and 11 always use the other-side video layout, whoever sent them.
        if (chat.type == 1 || chat.type == 11) {
            return 259;
        } else if (chat.type == 260) {
            return 260;
        } else if (chat.type == 261) {
            return 261;
        } else if (chat.type == 262) {
            return 262;
        } else if (chat.type == 263 || chat.type == 264) {
            return 263;
        } else if (chat.type == 6) {
            // senderUserInfo must be non-null here and in the default branch.
            if (chat.senderUserInfo.userId == UserSession.peekUserId()) {
                return 265;
            } else {
                return 259;
            }
        } else {
            if (chat.senderUserInfo.userId == currentUserId) {
                return 258;
            } else {
                return 257;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ChatViewHolder instances.
        bindViewHolder((ChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    public interface OnLastItemListener {
        void onLastItemBound();
    }
}

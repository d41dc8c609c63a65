/*
 * Shows the signed-in user's conversation list and lets the user open a chat, delete a
 * conversation or friend, share content to one user, or tick users in a shared selection list.
 * loadMessages reads every conversation from MessageInfoProvider in a background task, splits off
 * strangers, and stores the result in pendingMessages; a second task then has applyMessagesToUi
 * copy it into messages, the list the adapter reads, on the foreground handler. The mode field
 * drives both that filtering and the row behaviour: 0 is the normal list with header rows and
 * long-press deletion, 2 sends the chat to the tapped user and closes the page, and 3 toggles user
 * ids in selectedUserIds. setShareParams sets mode before the view is built, updateState changes
 * it afterwards, and initViewOnAnimEnd must run first because it creates the adapter that
 * updateState and cancelSelection refresh. Reloads come from onResume, an event bus message, a
 * friend removal callback and a loaded remark name.
 */
package com.zaltatro.dalvatec.message.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;
import com.dalvatec.utils.DateUtils2;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.FormatUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.EmptyStateConfig;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.event.EventMessage;
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.message.entity.MessageInfo;
import com.zaltatro.dalvatec.message.entity.ShareAccount;
import com.zaltatro.dalvatec.message.entity.UserSimpleInfo;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.ChatConstant;
import com.zaltatro.dalvatec.message.model.IMCallBackImpl;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.provider.UserSession;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TabMessageFragment extends BaseDalvatecPageFragment implements MessageMainFragment.MessageTabCallback {

    /**
     * The adapter holds this exact list object, so new data is copied into it with clear and
     * addAll rather than by assigning a new list.
     */
    private List<MessageInfo> messages = new ArrayList<>();
    /**
     * Replaced whole by the background task in loadMessages, then read on the main thread by
     * applyMessagesToUi.
     */
    private List<MessageInfo> pendingMessages = new ArrayList<>();
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Values the code tests: 0 normal list, 2 share, 3 multi-select. Any other value takes the
     * default branches: normal filtering without header rows, no long-press menu, and a click that
     * opens the chat.
     */
    private int mode = 0;
    /**
     * Read only in share mode: 1 forwards the chat, any other value sends it as a shared image.
     */
    private int modeArg = 0;
    /**
     * Content sent to the tapped user in share mode.
     */
    private Chat chat;

    /**
     * Supplied by the caller through setShareParams and changed in place here; every read or write
     * locks the list itself. When null, checkbox state and toggling are both skipped.
     */
    private List<Integer> selectedUserIds;
    /**
     * Non-null only after updateState has switched into mode 3; notified after each selection
     * toggle.
     */
    private MessageMainFragment.MessageTabCallback tabChangeListener;
    /**
     * Set when the fragment is recreated from saved state, so the next loadMessages runs even
     * while the fragment is not yet visible; each load that goes ahead clears it.
     */
    private boolean needsRefresh = false;


    /**
     * After a friend is removed, reloads the conversation list and asks the home model to refresh
     * its own data.
     */
    public HomeInterface.HomeCallBack homeCallBack = new HomeInterface.HomeCallBack(this) {

        @Override
        public void onFriendRemoved(int accountId) {
            loadMessages();
            refreshHome();
        }
    };

    public IMCallBackImpl imCallBack = new IMCallBackImpl(this) {

        // Writes to storage only when the fragment is visible, a non-empty remark name came back,
        // and a stored conversation exists for that account; otherwise nothing changes. On success
        // it clears the stored new-user flag, saves the remark and reloads, so the row then shows
        // the remark name.
        @Override
        public void onUserInfoLoaded(UserSimpleInfo info) {
            if (info.data != null && isVisible() && !TextUtils.isEmpty(info.data.remark_name)
                    && MessageInfoProvider.existsForUser(info.data.account_id)) {
                MessageInfoProvider.markNotNewUser(info.data.account_id);
                MessageInfoProvider.setRemarkName(info.data.account_id, info.data.remark_name);
                loadMessages();
            }
        }
    };

    /**
     * Looks up HomeModel through ModelManager with the application context and casts its caller to
     * HomeInterface to start a refresh.
     */
    private void refreshHome(){
        ((HomeInterface)ModelManager.getManager().getModel(ContextHolder.getAppContext(), HomeModel.class).getCaller()).refreshData();

    }

    /**
     * One holder class serves both row layouts chosen in inflateItemView; every view is looked up
     * by id once, when the holder is created.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView messageView;
        public TextView dateView;
        public TextView unreadView;
        public View divider;
        public CheckBox checkBox;

        public TextView unreadNumView;

        public MessageViewHolder(View itemView) {
            super(itemView);

            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.message_user_icon);
            nameView = (TextView) itemView.findViewById(R.id.message_user_name);
            messageView = (TextView) itemView.findViewById(R.id.message_text);
            dateView = (TextView) itemView.findViewById(R.id.message_date);
            unreadView = (TextView) itemView.findViewById(R.id.message_unread);
            divider = itemView.findViewById(R.id.message_line);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_check);

            unreadNumView = (TextView) itemView.findViewById(R.id.unread_num);
        }
    }

    /**
     * items is the same list as the fragment's messages field, and each row's view type is its
     * MessageInfo.type.
     */
    private class MessageAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<MessageInfo> items;


        public MessageAdapter(Context context, List<MessageInfo> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Deletes the stored conversation and the stored user row first, then drops the in-memory
         * row and rebinds the whole list. When the list becomes empty, the no-data page replaces
         * the RecyclerView.
         */
        private void removeItem(int position, int userId) {
            MessageChatProviderUtils.deleteConversation(userId);
            MessageInfoProvider.deleteUser(userId);

            items.remove(position);
            recyclerView.getAdapter().notifyDataSetChanged();
            if (items.size() == 0) {
                showNoDataPage(R.id.message_tab_msg_recyclerView);
            }
        }

        /**
         * Binds date, divider, unread badge and long-press menu for an ordinary conversation row;
         * position is captured for the delete actions.
         */
        private void bindUserInfo(final MessageViewHolder holder, final int position, final MessageInfo info){
            holder.dateView.setText(DateUtils2.formatDateShort(info.created_at));
            // With a single row the divider is hidden; with two or more every row shows it.
            if (items.size() == 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            int num = info.unreadNum;
            if (num > 0) {
                holder.unreadView.setVisibility(View.VISIBLE);
                holder.unreadView.setText(String.valueOf(num));
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift when the count drops to zero.
                holder.unreadView.setVisibility(View.INVISIBLE);
            }

            // Every branch returns true, which consumes the long press so the row's click listener
            // does not also fire.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // deletion menu is only offered in the normal list mode
                    if (mode != 0) {
                        return true;
                    }
                    // Rows that are not system messages and whose type is not 4098 get two
                    // choices; every other row can only have its record deleted.
                    if (!ChatConstant.isSystemMessage(info.userId) && info.type != 4098) {
                        DialogFactory.createListDialog().setItems(new String[]{"删除记录", "删除好友"}).setTracker(new EventTracker() {
                            @Override
                            public void onItemSelected(String content, int which) {

                                // which is the index into the items array: 0 deletes the record, 1
                                // deletes the friend.
                                switch (which) {
                                    case 0:

                                        // On confirm, removes the row and refreshes home data. The
                                        // statistics event is sent as soon as the dialog is shown,
                                        // whether or not the user confirms.
                                        DialogFactory.createMessageDialog().setPositiveButton("确定").setNegativeButton("取消").setSubtitle("确定删除消息记录？").setTracker(new EventTracker() {

                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onConfirm() {
                                                removeItem(position, info.userId);
                                                refreshHome();
                                            }

                                        }).create(getActivity()).show();
                                        StatisticsUtils.onEvent(R.string.V100_message_page_delete_message_click);

                                        break;

                                    case 1:

                                        // On confirm, removes the row locally and asks HomeModel
                                        // to remove the friend for the current session user.
                                        DialogFactory.createMessageDialog().setPositiveButton("确定").setNegativeButton("取消").setSubtitle("确定删除该好友？").setTracker(new EventTracker() {

                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onConfirm() {
                                                removeItem(position, info.userId);
                                                getModel(HomeModel.class).removeFriend(UserSession.peekUserId(), info.userId);
                                            }

                                        }).create(getActivity()).show();
                                        StatisticsUtils.onEvent(R.string.V100_message_page_delete_friends_click);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }).create(getContext()).show();
                    } else {

                        // Single-choice menu: confirming deletes the record only and does not
                        // refresh home data.
                        DialogFactory.createListDialog().setItems(new String[]{"删除记录"}).setTracker(new EventTracker() {
                            @Override
                            public void onItemSelected(String content, int which) {

                                switch (which) {
                                    case 0:

                                        DialogFactory.createMessageDialog().setPositiveButton("确定").setNegativeButton("取消").setSubtitle("确定删除消息记录？").setTracker(new EventTracker() {

                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onConfirm() {
                                                removeItem(position, info.userId);
                                            }

                                        }).create(getActivity()).show();
                                        StatisticsUtils.onEvent(R.string.V100_message_page_delete_message_click);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }).create(getContext()).show();
                    }

                    return true;
                }
            });
        }

        /**
         * In share mode (2) the row gets zero height so it takes no space; in every other mode its
         * layout is left unchanged.
         */
        public void collapseItem(final MessageViewHolder holder) {

            switch (mode) {

                case 2:
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

                    break;

                default:
                    break;
            }
        }

        /**
         * The online and stranger header types share the online-item layout; every other type uses
         * the ordinary message row layout.
         */
        public MessageViewHolder inflateItemView(ViewGroup parent, int viewType) {

            View view;
            switch (viewType) {
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_tab_message_item, parent, false);
                    break;

                case ChatConstant.TAB_MESSAGE_ONLINE:
                case ChatConstant.TAB_MESSAGE_STRANGER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_tab_message_online_item, parent, false);
                    break;
            }

            return new MessageViewHolder(view);
        }

        /**
         * Ordinary conversations get the full binding in the default branch; the two header types
         * get a fixed icon and label and open a sub-page.
         */
        public void bindViewHolder(final MessageViewHolder holder, final int position) {
            final MessageInfo info = items.get(position);

            switch (info.type) {
                default:
                    // A system conversation with no avatar URL shows the launcher icon in place of
                    // the empty image.
                    holder.avatarView.setImageURI(info.userAvatar);

                    if (TextUtils.isEmpty(info.userAvatar) && ChatConstant.isSystemMessage(info.userId)) {
                        holder.avatarView.setImageURI(EditTextUtils.resourceUri(R.drawable.ic_launcher));
                    }

                    // A non-empty remark name takes precedence over the user name.
                    String name = info.userName;
                    if (!TextUtils.isEmpty(info.userRemarkName)) {
                        name = info.userRemarkName;
                    }

                    // Fetches user info once for a new, non-system user; the in-memory flag is
                    // cleared so rebinding does not fetch again, while the stored flag is cleared
                    // later by onUserInfoLoaded.
                    if (info.isNewUser && !ChatConstant.isSystemMessage(info.userId)) {
                        getModel(IMModel.class).getUserSimpleInfo(info.userId);
                        info.isNewUser = false;
                    }

                    holder.nameView.setText(String.valueOf(name));
                    holder.messageView.setText(String.valueOf(info.message));

                    bindUserInfo(holder, position,info);

                    // Layout params are set on every bind because holders are recycled: a holder
                    // collapsed for a userType 1 row must get its 60dp height back when it is
                    // reused for another row.
                    switch (info.userType) {
                        case 1:
                            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                            break;
                        default:
                            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FormatUtils.dpToPx(60F)));
                            break;
                    }

                    //分享选人状态
                    if (selectedUserIds != null) {
                        // Reads the shared selection under its lock so the checkbox matches it,
                        // whatever mode is active.
                        synchronized (selectedUserIds) {
                            holder.checkBox.setChecked(selectedUserIds.contains(info.userId));
                        }
                    }

                    // Checkboxes are shown only in multi-select mode.
                    if (mode == 3) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                    }

                    // Captured as a final local so the click listener can pass the remark-or-user
                    // name to the chat page.
                    final String displayName = name;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (mode) {

                                // multi-select mode: toggle the user's selection
                                case 3:
                                    if (selectedUserIds != null) {
                                        synchronized (selectedUserIds) {
                                            if (selectedUserIds.contains(info.userId)) {
                                                // The cast makes this call remove(Object); with a
                                                // plain int it would call remove(int index) and
                                                // remove by position.
                                                selectedUserIds.remove(((Integer) info.userId));
                                            } else {
                                                selectedUserIds.add(info.userId);
                                            }
                                            // Rebinds every row so the checkboxes show the new
                                            // selection, then notifies the tab that registered
                                            // through updateState.
                                            adapter.notifyDataSetChanged();
                                            if (tabChangeListener != null) {
                                                tabChangeListener.cancelSelection();
                                            }
                                        }
                                    }

                                    break;

                                // share mode: send the chat content to this user
                                case 2:
                                    // Builds a one-recipient list from this row's user fields for
                                    // the IM model's send calls.
                                    ShareAccount account = new ShareAccount();
                                    account.userAvatar = info.userAvatar;
                                    account.userId = info.userId;
                                    account.userName = info.userName;
                                    account.userSipName = info.userSipName;

                                    List<ShareAccount> accounts = new ArrayList<>();
                                    accounts.add(account);


                                    if (modeArg == 1) {
                                        getModel(IMModel.class).sendForwardPrivateMessage(chat, accounts);
                                    } else {
                                        getModel(IMModel.class).sendSharePrivateImage(chat, accounts);
                                    }
                                    // Closes this page right after starting the send, so each
                                    // share goes to exactly one tapped user.
                                    popPageOrFinish();
                                    break;

                                default:
                                    // Normal mode opens the chat page with the displayed name, so
                                    // a remark name carries into the chat title.
                                    Navigator.showChatPage((BaseActivity) getActivity(), info.userId, displayName, info.userAvatar, info.userSipName);
                                    StatisticsUtils.onEvent(R.string.V100_message_page_message_list_click);
                                    break;
                            }
                        }
                    });
                    break;

                case ChatConstant.TAB_MESSAGE_ONLINE:
                    // Header row for online users: zero height in share mode, with a fixed icon
                    // and label; a tap opens the online users page.
                    collapseItem(holder);
                    holder.avatarView.setImageURI(EditTextUtils.resourceUri(R.drawable.newspage_icon_online));
                    holder.nameView.setText("当前在线用户");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtils.onEvent(R.string.V130_message_stranger_list_click);
                            getPageFragmentHelper().pushPage(new OnlineMainFragment());
                        }
                    });
                    break;

                // Header row summarising strangers; its count is the unread total that
                // loadMessages summed over all stranger conversations.
                case ChatConstant.TAB_MESSAGE_STRANGER:
                    collapseItem(holder);
                    holder.avatarView.setImageURI(EditTextUtils.resourceUri(R.drawable.newspage_icon_comments));
                    holder.nameView.setText("陌生人消息");
                    if (info.unreadNum > 0) {
                        holder.unreadNumView.setVisibility(View.VISIBLE);
                        holder.unreadNumView.setText(info.unreadNum + "");
                    } else {
                        // GONE here, unlike the ordinary badge, so a stranger row with no unread
                        // messages shows no badge space.
                        holder.unreadNumView.setVisibility(View.GONE);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPageFragmentHelper().pushPage(new StrangerListFragment());
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((MessageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }
    }

    /**
     * The adapter wraps the fragment's messages list, so later updates only need copying into it
     * and notifying.
     */
    private void initRecyclerView() {
        adapter = new MessageAdapter(getContext(), messages);

        recyclerView = (RecyclerView) findViewById(R.id.message_tab_msg_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);

        // Outside normal mode the tab line is hidden and the list's bottom margin set to 0; this
        // needs mode set beforehand, which setShareParams does. The cast assumes the list sits
        // inside a RelativeLayout.
        if (mode != 0) {
            findViewById(R.id.tab_line).setVisibility(View.GONE);
            View v = findViewById(R.id.message_tab_msg_recyclerView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.bottomMargin = 0;
            v.setLayoutParams(params);
        }
    }

    /**
     * Skipped while the fragment is not visible unless needsRefresh is set. Two tasks are chained:
     * a background one builds the list, a main-thread one displays it.
     */
    private void loadMessages() {
        if (!isVisible() && !needsRefresh) {
            return;
        }

        needsRefresh = false;

        getModelHandler().post(new ModelTask.PostTask() {

            @HandlerMode(threadMode = HandlerThreadMode.BACKGROUND)
            public void run() {
                Log.e("tester", "uid:" + UserSession.peekUserId());
                List<MessageInfo> list = MessageInfoProvider.getChatList();

                List<MessageInfo> strangerList = new ArrayList<>();
                int strangerUnreadNum = 0;
                // Outside share mode, a non-system conversation with not_fan or not_noticed equal
                // to 1 counts as a stranger and adds to the unread total. In share mode system
                // conversations are filtered out too, and no total is kept.
                switch (mode) {

                    default:
                        for (MessageInfo info : list) {

                            if (!ChatConstant.isSystemMessage(info.userId) && (info.not_fan == 1 || info.not_noticed == 1)) {
                                strangerList.add(info);
                                strangerUnreadNum += info.unreadNum;
                            }
                        }

                        break;

                    case 2:
                        for (MessageInfo info : list) {

                            if (ChatConstant.isSystemMessage(info.userId) || info.not_fan == 1 || info.not_noticed == 1) {
                                strangerList.add(info);
                            }
                        }
                        break;
                }
                // strangerList holds objects taken from list itself, so each stranger is found and
                // removed here.
                list.removeAll(strangerList);


                // pendingMessages takes the provider's list itself, with strangers already
                // removed; the header rows below are inserted before that list is handed over.
                // Only normal mode gets header rows: the online-users entry always at index 0, and
                // the stranger summary at index 1 only when at least one stranger was found.
                // Example: 2 strangers with 3 and 4 unread give a summary row showing 7.
                if (mode == 0) {

                    //显示在线用户
                    MessageInfo info = new MessageInfo();
                    info.type = ChatConstant.TAB_MESSAGE_ONLINE;
                    list.add(0, info);

                    //陌生人消息
                    if (strangerList.size() > 0) {
                        MessageInfo info1 = new MessageInfo();
                        info1.type = ChatConstant.TAB_MESSAGE_STRANGER;
                        info1.unreadNum = strangerUnreadNum;
                        list.add(1, info1);
                    }
                }
                // Hands the finished list to the main-thread task; applyMessagesToUi copies it
                // instead of adopting this reference.
                pendingMessages = list;
            }

        }).post(new ModelTask.PostTask(-7721) {

            // Runs on the main thread and only passes control to applyMessagesToUi.
            @HandlerMode(threadMode = HandlerThreadMode.MAIN)
            public void run() {
                applyMessagesToUi();
            }
        });
    }

    /**
     * Does nothing until initRecyclerView has run. It posts to the foreground handler, refills the
     * adapter's list from pendingMessages, and then either shows the no-data page when empty or
     * removes the tips.
     */
    private void applyMessagesToUi() {
        if (recyclerView != null) {
            getModelHandler().getForegroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Clearing and refilling keeps the adapter pointing at the same list object it
                    // was built with.
                    messages.clear();
                    messages.addAll(pendingMessages);

                    if (messages.size() == 0) {
                        showNoDataPage(R.id.message_tab_msg_recyclerView);
                    } else {
                        getPageHelper().removeTips();
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected EmptyStateConfig getNoDataPromptInfo() {

        // The empty-state message is an empty string; the visible prompt is the action text,
        // padded with leading spaces.
        return new EmptyStateConfig() {

            @Override
            public Drawable getDrawable() {
                return ContextCompat.getDrawable(getContext(), R.drawable.newspage_img_no_data);
            }

            @Override
            public String getMessage() {
                return "";
            }

            @Override
            public String getActionText() {
                return "    没有聊天会话消息";
            }
        };
    }

    /**
     * Must be called before initViewOnAnimEnd: it does not notify the adapter, and
     * initRecyclerView reads mode to adjust the layout.
     */
    public void setShareParams(int mode, int modeArg, Chat chat, List<Integer> selectedUserIds) {
        this.mode = mode;
        this.modeArg = modeArg;
        this.chat = chat;
        this.selectedUserIds = selectedUserIds;
    }

    @Override
    public void updateState(int mode, int modeArg, MessageMainFragment.MessageTabCallback callback) {
        if (this.mode != mode) {
            this.mode = mode;
            this.modeArg = modeArg;

            //分选中好友tab设置刷新监听
            if (this.mode == 3) {
                // Only multi-select mode keeps the callback, which then hears about each toggle;
                // any other mode drops it.
                tabChangeListener = callback;
            } else {
                tabChangeListener = null;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);

        // A non-null bundle means the fragment was recreated, so the next load must bypass the
        // visibility check.
        if (savedInstanceState != null) {
            needsRefresh = true;
        }
    }

    @Override
    public void cancelSelection() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_message_tab_msg, null);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        initRecyclerView();
        EventPoster.register(this);
    }

    @Override
    public void onClickNoDataPage() {
        super.onClickNoDataPage();
    }

    @Override
    public void confirmSelection() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViewOnAnimEnd, so the event bus no longer calls this
        // fragment after it is destroyed.
        EventPoster.unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // Only event code 7 triggers a reload; every other code is ignored.
        switch (event.what) {
            case 7:
                loadMessages();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, though loadMessages returns at once when the fragment is not
        // visible and no refresh is pending.
        loadMessages();
    }
}

/*
 * Shows the signed-in user's friends in a pull-to-refresh list and, depending on mode, opens a
 * chat, shares to one friend, or toggles friends in a multi-select set. setupRecyclerView builds
 * the list once, and its item callbacks read the mode, forwardType, chat and selectedAccountIds
 * fields at each bind or click. So setShareParams must run before initViewOnAnimEnd for the
 * setup-time layout choices to match the mode. The list reloads on resume, on event code 8, on a
 * removed-friend callback and from the empty page. In multi-select mode, confirmSelection turns
 * the shared id list into ShareAccount records and sends them through IMModel.
 */
package com.zaltatro.dalvatec.message.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.recyclerview.RefreshLoadCallback;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import android.support.v4.content.ContextCompat;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.TemplateListController;
import com.zaltatro.dalvatec.basics.EmptyStateConfig;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.event.EventMessage;
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.message.entity.Friend;
import com.zaltatro.dalvatec.message.entity.ShareAccount;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.yuntx.ImConnectionManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TabFriendFragment extends BaseDalvatecPageFragment implements MessageMainFragment.MessageTabCallback {

    private PullRefreshLoadRecyclerViewFor5sing recyclerView;
    /**
     * Backing list handed to the list controller, so removing from it and notifying the adapter
     * changes the rows directly.
     */
    private List<Friend> friends = new ArrayList<>();
    private int mode = 0;//0 friend list, 2 share to a single friend, 3 select several friends
    private int forwardType = 0;//1 forwards a message, otherwise an image is shared
    private Chat chat;
    /**
     * Shared with the caller, so other code that holds the same list sees every toggle; all access
     * here locks on the list itself.
     */
    private List<Integer> selectedAccountIds;
    /**
     * Set only while updateState has put the fragment in mode 3, so clicks in other modes never
     * reach it.
     */
    private MessageMainFragment.MessageTabCallback shareCallback;

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_message_tab_friends, null);
    }

    @Override
    public void initViewOnAnimEnd(View v) {
        // Runs after the enter animation, so recyclerView stays null until then and refreshFriends
        // skips the refresh in that window.
        setupRecyclerView(v);
        EventPoster.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFriends();
    }


    @Subscribe
    public void onEventMainThread(EventMessage event){
        // Only event code 8 is handled; every other code is ignored.
        switch (event.what){
            case 8:
                refreshFriends();
                break;
        }
    }

    private void setupRecyclerView(View v) {

        // Read once here, so a later mode change through updateState does not change whether
        // pull-to-refresh is shown.
        boolean isNormalMode = mode == 0;

        recyclerView = new TemplateListController<>(TabFriendFragment.this, getModel(HomeModel.class))
                .setDataList(friends)
                .setCallback(new RefreshLoadCallback() {
                    @Override
                    public void onRefreshStart() {
                        // Each refresh first asks the IM connection manager to start automatically
                        // with the application context.
                        ImConnectionManager.getInstance().initAuto(ContextHolder.getAppContext());
                    }
                })
                .setAdapterFactory(new ItemCallback<Friend>(R.layout.fragment_message_tab_friend_item) {
                    @Override
                    public void onItemBound(UltimateRecyclerviewViewHolder holder, Friend obj, int position) {

                        SimpleDraweeView userIcon = (SimpleDraweeView) holder.itemView.findViewById(R.id.user_icon);
                        TextView userName = (TextView) holder.itemView.findViewById(R.id.user_name);
                        userIcon.setImageURI(obj.logo_image_addr);
                        // A non-empty remark name wins over the nickname, the same choice
                        // onItemClick makes before opening a chat.
                        if (!TextUtils.isEmpty(obj.remark_name)) {
                            userName.setText(String.valueOf(obj.remark_name));
                        } else {
                            userName.setText(String.valueOf(obj.nickname));
                        }

                        CheckBox cb = (CheckBox) holder.itemView.findViewById(R.id.cb_check);
                        // With no selection list, the checkbox is left as it is and only hidden or
                        // shown below.
                        if (selectedAccountIds != null) {
                            synchronized (selectedAccountIds) {
                                cb.setChecked(selectedAccountIds.contains(obj.account_id));
                            }
                        }

                        // Checkboxes show only in mode 3; modes 0 and 2 and any other value hide
                        // them.
                        if (mode == 3) {
                            cb.setVisibility(View.VISIBLE);
                        } else {
                            cb.setVisibility(View.GONE);
                        }

                        // The bound Friend is stored on the row view so the click handlers can
                        // read it back without the position.
                        holder.itemView.setTag(obj);
                    }

                    @Override
                    public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                        final Friend item = (Friend) holder.itemView.getTag();
                        // Mode 2 sends to exactly one friend, built from the clicked row, and
                        // closes the page before sending; the send still uses the chat field.
                        if (mode == 2) {

                            ShareAccount shareAccount = new ShareAccount();
                            shareAccount.userAvatar = item.logo_image_addr;
                            shareAccount.userId = item.account_id;
                            shareAccount.userName = item.nickname;
                            shareAccount.userSipName = item.sip_username;
                            List<ShareAccount> shareAccounts = new ArrayList<>();
                            shareAccounts.add(shareAccount);
                            popPageOrFinish();

                            if(forwardType == 1){
                                getModel(IMModel.class).sendForwardPrivateMessage(chat, shareAccounts);
                            }else{
                                getModel(IMModel.class).sendSharePrivateImage(chat, shareAccounts);
                            }

                        } else if (mode == 3) {
                            if (selectedAccountIds != null) {

                                // Toggles membership: an id already present is removed, otherwise
                                // it is added, so two clicks on a row undo each other.
                                synchronized (selectedAccountIds) {
                                    if (selectedAccountIds.contains(item.account_id)) {
                                        // The Integer cast picks List.remove(Object); with a plain
                                        // int, account id 42 would be read as index 42 and remove
                                        // the wrong element or throw.
                                        selectedAccountIds.remove((Integer) item.account_id);
                                    } else {
                                        selectedAccountIds.add(item.account_id);
                                    }
                                }

                                // Rebinding every row redraws the checkboxes from the updated id
                                // list, and the callback then tells the owner the selection
                                // changed.
                                recyclerView.getAdapter().notifyDataSetChanged();
                                if(shareCallback != null){
                                    shareCallback.cancelSelection();
                                }

                            }

                        } else {
                            // Any mode other than 2 or 3, including 0, opens the chat page with
                            // the friend's display name, avatar and SIP user name.
                            String name = TextUtils.isEmpty(item.remark_name) ? item.nickname : item.remark_name;

                            Navigator.showChatPage((BaseActivity) getActivity(), item.account_id, name, item.logo_image_addr, item.sip_username);

                            StatisticsUtils.onEvent(R.string.V100_friends_page_friends_list_click);
                        }
                    }

                    @Override
                    public void onItemLongClick(UltimateRecyclerviewViewHolder holder) {
                        // Deleting is offered only in the plain friend list; long presses in the
                        // share modes do nothing.
                        if (mode == 0) {
                            final Friend deleteFriend = (Friend) holder.itemView.getTag();
                            DialogFactory.createListDialog().setItems(new String[]{"解除好友关系"}).setTracker(new EventTracker() {
                                @Override
                                public void onItemSelected(String dialogTag, int i) {
                                    switch (i) {
                                        case 0:
                                            // The list dialog has a single option at index 0, and
                                            // picking it asks for confirmation before anything is
                                            // deleted.
                                            DialogFactory.createMessageDialog().setPositiveButton("确定").setNegativeButton("取消").setSubtitle("确定删除该好友？").setTracker(new EventTracker() {
                                                @Override
                                                public void onConfirm() {
                                                    // The row is removed from the local list and redrawn
                                                    // first, then the stored conversation and user
                                                    // record are deleted, then the model removes the
                                                    // friend.
                                                    friends.remove(deleteFriend);
                                                    recyclerView.getAdapter().notifyDataSetChanged();
                                                    MessageChatProviderUtils.deleteConversation(deleteFriend.account_id);
                                                    MessageInfoProvider.deleteUser(deleteFriend.account_id);
                                                    getModel(HomeModel.class).removeFriend(UserSession.peekUserId(), deleteFriend.account_id);
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            }).create(getActivity()).show();
                                            // Logged when the confirmation dialog is shown, so it
                                            // counts the delete request whether or not the user
                                            // confirms.
                                            StatisticsUtils.onEvent(R.string.V100_friends_page_delete_friends_click);
                                            break;
                                    }
                                }
                            }).create(getActivity()).show();
                        }
                    }
                })
                .setTemplateId(TabFriendFragment.class.hashCode())
                .setPageSize(20)
                .buildAdapter().setAutoRefresh(true)
                .setShowRefresh(isNormalMode)
                .setShowLoadMore(false)
                .build();


        // Outside the plain list mode, the tab divider is hidden and the list's bottom margin is
        // dropped to zero; the cast requires the list's parent to be a RelativeLayout.
        if (mode != 0) {
            findViewById(R.id.tab_line).setVisibility(View.GONE);
            View view = findViewById(R.id.recyclerview_template);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.bottomMargin = 0;
            view.setLayoutParams(lp);
        }

    }

    @Override
    public void dispatchNoDataClick() {
        // Without a session a tap on the empty page opens login; with one it reloads the list, the
        // same as onClickNoDataPage.
        if (!UserSession.hasSession()) {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        } else {
            refreshFriends();
        }
    }

    @Override
    public void onClickNoDataPage() {
        if (!UserSession.hasSession()) {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        } else {
            refreshFriends();
        }
    }

    public void refreshFriends() {
        // Does nothing when no user is signed in or before the list has been built.
        if (UserSession.hasSession()) {
            if(recyclerView != null){
                recyclerView.refresh();
            }
        }
    }

    /**
     * Any removed friend triggers a refresh, whatever the account.
     */
    HomeInterface.HomeCallBack homeCallback = new HomeInterface.HomeCallBack(this){
        @Override
        public void onFriendRemoved(int accountId) {
            refreshFriends();
        }
    };

    @Override
    protected EmptyStateConfig getNoDataPromptInfo() {
        return new EmptyStateConfig() {
            @Override
            public Drawable getDrawable() {
                return ContextCompat.getDrawable(getContext(), R.drawable.friendspage_img_address);
            }

            @Override
            public String getMessage() {
                // The message is empty, so the action text carries the only prompt on the empty
                // page.
                return "";
            }

            @Override
            public String getActionText() {
                return "暂无好友，去挑选自己喜欢的人吧";
            }
        };
    }

    /**
     * Stores the share settings without redrawing; the list and layout use them when
     * setupRecyclerView runs.
     */
    public void setShareParams(int mode, int forwardType, Chat chat, List<Integer> selectedAccountIds) {
        this.mode = mode;
        this.forwardType = forwardType;
        this.chat = chat;
        this.selectedAccountIds = selectedAccountIds;
    }

    @Override
    public void updateState(int mode, int forwardType, MessageMainFragment.MessageTabCallback callback) {
        // Acts only when the mode actually changes, so a call with the same mode but a new
        // forwardType or callback is ignored.
        if(this.mode != mode){
            this.mode = mode;
            this.forwardType = forwardType;
            if (this.mode == 3) {
                shareCallback = callback;
            }else{
                shareCallback = null;
            }
            // Rebinding hides or shows the checkboxes for the new mode, but the refresh header and
            // margins chosen at setup stay as they were.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void cancelSelection() {
        // Only rebinds the rows so the checkboxes reflect the shared id list again; the list
        // itself is not cleared here.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void confirmSelection(){
        //发送私信
        List<ShareAccount> sharedAccounts = new ArrayList<>();
        if (selectedAccountIds != null) {
            synchronized (selectedAccountIds) {
                // Walks the friend list instead of the id list, so recipients follow the list
                // order and ids not found in the current list are left out.
                for (Friend friend : friends) {
                    if (selectedAccountIds.contains(friend.account_id)) {
                        ShareAccount shareAccount = new ShareAccount();
                        shareAccount.userAvatar = friend.logo_image_addr;
                        shareAccount.userId = friend.account_id;
                        shareAccount.userName = friend.nickname;
                        shareAccount.userSipName = friend.sip_username;
                        sharedAccounts.add(shareAccount);
                    }
                }
            }
        }

        // Sends even when nothing is selected or the id list is null, in which case the recipient
        // list is empty.
        if(forwardType == 1){
            getModel(IMModel.class).sendForwardPrivateMessage(chat, sharedAccounts);
        }else{
            getModel(IMModel.class).sendSharePrivateImage(chat, sharedAccounts);
        }

        // Unlike mode 2, the page is closed only after the send call has been made.
        popPageOrFinish();
    }

}

/*
 * A one-to-one chat screen for the user whose id and profile fields arrive in the fragment
 * arguments. onBaseCreateView reads those arguments, and then initViewOnAnimEnd registers for
 * events, builds the callback objects, builds the views and asks for the peer's profile, in that
 * order. chatList is the one list behind ChatAdapter. Stored chats, tips, outgoing messages and
 * incoming events are all added to it, each followed by an adapter refresh. Outgoing text, gifs
 * and hellos pass through sendMessage or sendChat to IMModel, and send results come back through
 * imCallback and ChatMessageManager to onSucceeded or onFailed.
 */
package com.zaltatro.dalvatec.message.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;
import com.dalvatec.emojicon.EmojiconEditText;
import com.dalvatec.emojicon.EmojiconGridFragment;
import com.dalvatec.emojicon.emoji.Emojicon;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.JsonUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.InputDialog;
import com.zaltatro.dalvatec.dialog.TakeHandDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.event.EventMessage;
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.find.entity.AttentionResult;
import com.zaltatro.dalvatec.home.entity.SimpleResult;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.keyboard.EmojiKeyboardHelper;
import com.zaltatro.dalvatec.message.adapter.ChatAdapter;
import com.zaltatro.dalvatec.message.emotion.EmotionView;
import com.zaltatro.dalvatec.message.entity.PostCollectImage;
import com.zaltatro.dalvatec.message.entity.PostUploadImage;
import com.zaltatro.dalvatec.message.entity.PostUploadMessage;
import com.zaltatro.dalvatec.message.entity.UserSimpleInfo;
import com.zaltatro.dalvatec.message.entity.VideoStatusUtil;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.ChatConstant;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.message.entity.chat.EmotionInfo;
import com.zaltatro.dalvatec.message.entity.chat.ReceiverUserInfo;
import com.zaltatro.dalvatec.message.model.IMCallBackImpl;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.message.view.EmotionContainerView;
import com.zaltatro.dalvatec.message.view.MessagePopView;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.fragment.GifDetailsFragment;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.dalvatec.utils.EditTextUtils;
import android.text.InputFilter;
import com.zaltatro.dalvatec.utils.ClipboardUtils;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.zaltatro.dalvatec.view.TitleBarView;
import com.zaltatro.dalvatec.yuntx.ChatMessageManager;
import com.zaltatro.dalvatec.yuntx.ImConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is the listener for the emoji grid, the adapter's last-item signal, the emotion
 * panel and the send-status manager, so all four report into the same chatList and views.
 */
public class MessageChatFragment extends BaseDalvatecPageFragment implements EmojiconGridFragment.EmojiconClickListener, ChatAdapter.OnLastItemListener, EmotionView.OnEmotionClickListener, ChatMessageManager.SendCallback {
    private View rootView;
    private EmojiconEditText inputEditText;
    private RecyclerView chatRecyclerView;
    private EmojiKeyboardHelper emojiKeyboardHelper;
    private Button sendButton;
    private boolean sayHiOnEnter;
    /**
     * Starts as the argument value. onUserInfoLoaded replaces it with the server's value only
     * while it is still empty, so a SIP name passed in the arguments is kept.
     */
    private String sipUserName;

    private EmotionContainerView emotionContainer;
    private ChatAdapter chatAdapter;

    /**
     * The same list instance is handed to ChatAdapter in initViews, so every add or remove here
     * must be followed by notifyDataSetChanged, directly or through refreshChatList, before the
     * adapter sees it.
     */
    private List<Chat> chatList = new ArrayList<>(0);
    private ReceiverUserInfo receiverInfo;
    /**
     * -1 is the fallback when no argument is present. initViews hides the title bar's right button
     * when the id equals -999.
     */
    private int toUserId = -1;
    private String nickname = "";
    private String avatarUrl = "";
    /**
     * Defaults to true and is overwritten from the arguments, then recomputed by
     * updateFriendStatus, where both flags must equal 1. Event 9 sets it to false. It picks the
     * title-bar menu and the online_chat value of each upload.
     */
    private boolean isFriend = true;
    /**
     * The first onResume does not refetch the emotion list, and every later resume refetches all
     * of it with getChatEmotionList(0, Integer.MAX_VALUE).
     */
    private boolean firstResume = true;
    private IMCallBackImpl imCallback;

    /**
     * Keeps the send button in step with the input. Only afterTextChanged does any work.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing one character enables the button and switches it to the accent colour.
            // sendMessage clears the input after each send, which runs this branch again and
            // disables the button.
            if (s.length() > 0) {
                sendButton.setEnabled(true);
                sendButton.setTextColor(Color.parseColor("#FF3E77"));
            } else {
                sendButton.setEnabled(false);
                sendButton.setTextColor(Color.parseColor("#A5A5A5"));
            }
        }
    };
    /**
     * Makes sure the city or constellation tip is put at the top of the list at most once for this
     * fragment instance.
     */
    private boolean cityMessageShown;
    /**
     * Copied from the latest profile response and stamped on the sender info of every outgoing
     * chat in sendChat, and on the tip chat.
     */
    private int distance;
    /**
     * Shared with ChatAdapter. Text bubbles carry their Chat as the plain view tag, while gif
     * bubbles carry it under the R.id.glide_image_id key, so each branch reads the tag its view
     * type uses.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            MessagePopView popView = new MessagePopView(getContext());
            switch (v.getId()) {
                case R.id.tv_message_chat_item:
                    final Chat chat = (Chat) v.getTag();
                    // The menu has three entries, and the switch below maps position 0, 1 and 2 to
                    // copy, share and delete.
                    popView.populate(new String[]{"", "", ""});
                    popView.setClickListener(new MessagePopView.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            switch (position) {
                                case 0:
                                    // Copies the raw message text. Share opens the share screen
                                    // with mode 1, and delete removes the chat from storage and
                                    // from the list through deleteChat.
                                    ClipboardUtils.copyToClipboard(chat.message);
                                    ToastHelper.showText("已经复制到剪贴板");
                                    break;
                                case 1:
                                    Navigator.startMessageShare(getContext(), chat, 1);
                                    break;
                                case 2:
                                    deleteChat(chat);
                                    break;
                            }
                        }
                    });
                    popView.showAtAnchor(v, rootView);
                    break;
                case R.id.tv_message_chat_gif:
                    final Chat chat2 = (Chat) v.getTag(R.id.glide_image_id);
                    popView.populate(new String[]{"", "", ""});
                    popView.setClickListener(new MessagePopView.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            switch (position) {
                                case 0:
                                    // Collects the gif by its emotion key. On success it refetches
                                    // the whole emotion list so that the newly collected item can
                                    // appear. On failure it shows a toast only when the server
                                    // returned error text.
                                    PostCollectImage params = new PostCollectImage();
                                    params.id = chat2.emotion.key;
                                    params.bulidToken();
                                    getModel(UserModel.class).getUserServer().addEmotionCollect(params).enqueue(new OkHttpCallback<SimpleResult>() {
                                        @Override
                                        protected void onResponseResult(OkHttpData<SimpleResult> result) {
                                            if (result.isSuccessful()) {
                                                StatisticsUtils.onEvent(R.string.V110_chat_add_phiz_success);
                                                ToastHelper.showText("");
                                                IMModel imModel = ModelManager.getManager().getModel(getContext(), IMModel.class);
                                                imModel.getChatEmotionList(0, Integer.MAX_VALUE);
                                            } else if (!TextUtils.isEmpty(result.getErrorText())) {
                                                ToastHelper.showText(result.getErrorText());
                                            }
                                        }
                                    });
                                    break;
                                case 1:
                                    Navigator.startMessageShare(getContext(), chat2, 1);
                                    break;
                                case 2:
                                    deleteChat(chat2);
                                    break;
                            }
                        }
                    });
                    popView.showAtAnchor(v, rootView);
                    break;
            }
            return true;
        }
    };
    /**
     * Set from MessageInfoProvider.hasSaidHi in loadRelationState, and forced to true on the first
     * sendChat. While it is false, the hello prompt may be added.
     */
    private boolean hasRelationState;
    private HomeInterface.HomeCallBack attentionCallback;
    private View likeLayout;
    private TextView likeButton;
    /**
     * attentionStatus and noticeStatus hold the 0/1 fan and notice flags. Both default to 1 when
     * the arguments lack them and are refreshed by updateFriendStatus. addFriend branches on them.
     */
    private int attentionStatus;
    private int noticeStatus;
    /**
     * Once the hello prompt has been added, onUserInfoLoaded stops calling loadRelationState and
     * stops adding the prompt.
     */
    private boolean tipAdded;
    private View messageLayout;
    /**
     * One listener serves the title bar, the send button and the adapter's item views, and it
     * chooses by view id. Any id without its own case falls to default and closes the emoji panel.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_message_chat_send:
                    sendTextMessage();
                    StatisticsUtils.onEvent(R.string.V100_chat_send_message_click);
                    break;
                case R.id.face_message_chat_item_user_photo:
                    final UserSimpleInfo userInfo = (UserSimpleInfo) v.getTag();
                    // When the emoji panel is open, it is closed first and the profile opens 200
                    // ms later on the foreground handler. Otherwise the profile opens at once.
                    if (emojiKeyboardHelper.isPanelShown()) {
                        hideEmojiPanel();
                        getModelHandler().getForegroundHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openUserProfile(userInfo);
                            }
                        }, 200L);
                    } else {
                        openUserProfile(userInfo);
                    }
                    StatisticsUtils.onEvent(R.string.V100_chat_portrait_click);
                    break;
                case R.id.iv_chat_error:
                    Chat chat = (Chat) v.getTag();
                    if (chat != null) {
                        // A tap on the error icon retries with resend set to true, so sendChat
                        // neither saves the chat again nor adds a second copy to the list.
                        sendChat(chat, true);
                    }
                    break;
                case R.id.tv_message_chat_item_hello:
                    // The hello prompt item is removed before the real hello is sent, so the
                    // prompt and the sent message do not both stay in the list.
                    chat = (Chat) v.getTag();
                    chatList.remove(chat);
                    chatAdapter.notifyDataSetChanged();
                    sendHelloMessage();
                    StatisticsUtils.onEvent(R.string.V130_chat_hi_click);
                    break;
                case R.id.message_chat_content:
                case R.id.message_chat_content_play:
                    chat = (Chat) v.getTag();
                    // Opens the video only when its status counts as shown. The publisher id is
                    // the receiver's for type 6 and the sender's for any other type. For example,
                    // a type 6 chat sent to user 42 opens video details with publisher 42. The
                    // video-click statistic is logged in both branches.
                    if (VideoStatusUtil.isVideoShow(chat.content.videoStatus)) {
                        ArrayList<VideoInfo> videos = new ArrayList<>(0);
                        int videoId = chat.content.videoId;
                        String videoHash = chat.content.videoHash;
                        int videoPublisherId = chat.type == 6 ? chat.receiverUserInfo.userId : chat.senderUserInfo.userId;
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.video_id = videoId;
                        videoInfo.publisher_id = videoPublisherId;
                        videoInfo.video_hash = videoHash;
                        videos.add(videoInfo);
                        Navigator.showSwitchVideoDetails(MessageChatFragment.this, videos, false);
                        if (chat.type == 11) {
                            StatisticsUtils.onEvent(R.string.V110_chat_new_inform_click);
                        }
                    } else {
                        ToastHelper.showText("视频已经被删除");
                    }
                    StatisticsUtils.onEvent(R.string.V100_chat_my_video_click);
                    break;
                case R.id.tv_message_chat_gif:
                    chat = (Chat) v.getTag(R.id.glide_image_id);
                    // The gif detail page gets the emotion, the sender's id and a where-value of 1
                    // as arguments before it is pushed.
                    GifDetailsFragment fragment = new GifDetailsFragment();
                    FragmentArgsBuilder
                            .of(fragment)
                            .withParcelable("gif_details_info", chat.emotion)
                            .withInt("gif_details_user_id", Integer.valueOf(chat.senderUserInfo.userId))
                            .withInt("gif_details_where", Integer.valueOf(1));
                    getPageFragmentHelper().pushPage(fragment);
                    break;
                case R.id.message_chat_system_like_item:
                    chat = (Chat) v.getTag();
                    Navigator.startMineSpace(getActivity(), chat.content.userId, chat.content.userName);
                    break;
                case R.id.titlebar_right:
                    StatisticsUtils.onEvent(R.string.V134_message_comment_chat_click);
                    // Friends get five menu entries: profile, blacklist, remark, delete and
                    // report. Non-friends get four: profile, blacklist, add friend and report. The
                    // positions in each switch follow that order.
                    if (isFriend) {
                        String[] chatPopListFriend = new String[]{"", "", "", "", ""};
                        DialogFactory.createListDialog().setItems(chatPopListFriend).setTracker(new EventTracker() {
                            @Override
                            public void onItemSelected(String data, int position) {
                                switch (position) {
                                    case 0:
                                        Navigator.startMineSpace(getActivity(), toUserId, nickname);
                                        StatisticsUtils.onEvent(R.string.V100_chat_homepage_click);
                                        break;
                                    case 1:
                                        DialogFactory.createMessageDialog().setSubtitle("加入黑名单后，你将不再收到对方消息，并且互相看不到对方视频了哦!").setTracker(new EventTracker() {
                                            @Override
                                            public void onConfirm() {
                                                // Only the blacklist request is made here.
                                                // onBlackListAdded in initCallbacks closes the page
                                                // while the fragment is visible.
                                                ModelManager.getManager().getModel(getContext(), IMModel.class).addBlackList(toUserId);
                                            }
                                        }).setPositiveButton("").create(getContext()).show();
                                        break;
                                    case 2:
                                        InputDialog inputDialog = (InputDialog) DialogFactory.createInputDialog().setFooter("").setTitle("").setPositiveButton("").setMessage("").setTracker(new EventTracker() {
                                            @Override
                                            public void onTextEntered(String data) {
                                                IMModel model = getModel(IMModel.class);
                                                // onRemarkSaved in initCallbacks applies the saved
                                                // remark to the title and to local storage.
                                                model.remark(toUserId, data);
                                            }
                                        }).create(getActivity());
                                        inputDialog.setInputConfig(InputType.TYPE_TEXT_FLAG_MULTI_LINE, 15);
                                        inputDialog.show();
                                        StatisticsUtils.onEvent(R.string.V100_chat_remark_click);
                                        break;
                                    case 3:
                                        DialogFactory.createMessageDialog().setPositiveButton("").setTitle("").setSubtitle("" + data + "").setTracker(new EventTracker() {
                                            @Override
                                            public void onConfirm() {
                                                // Deletes the stored conversation and user record.
                                                // isFriend is read again at confirm time, so if
                                                // event 9 has cleared it in the meantime, the
                                                // server-side removal is skipped. The page then
                                                // closes.
                                                MessageChatProviderUtils.deleteConversation(toUserId);
                                                MessageInfoProvider.deleteUser(toUserId);
                                                if (isFriend) {
                                                    HomeModel model = getModel(HomeModel.class);
                                                    model.removeFriend(UserSession.peekUserId(), toUserId);
                                                }
                                                popPageOrFinish();
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        }).create(getActivity()).show();
                                        StatisticsUtils.onEvent(R.string.V100_chat_delete_friends_click);
                                        break;
                                    case 4:
                                        Navigator.showReportDialog(getActivity(), toUserId, 0);
                                        StatisticsUtils.onEvent(R.string.V100_chat_report_click);
                                        break;
                                }

                            }
                        }).create(getContext()).show();
                    } else {
                        String[] chatPopList = new String[]{"", "", "", ""};
                        DialogFactory.createListDialog().setItems(chatPopList).setTracker(new EventTracker() {
                            @Override
                            public void onItemSelected(String data, int position) {
                                switch (position) {
                                    case 0:
                                        Navigator.startMineSpace(getActivity(), toUserId, nickname);
                                        StatisticsUtils.onEvent(R.string.V100_chat_homepage_click);
                                        break;
                                    case 1:
                                        DialogFactory.createMessageDialog().setSubtitle("加入黑名单后，你将不再收到对方消息，并且互相看不到对方视频了哦!").setTracker(new EventTracker() {
                                            @Override
                                            public void onConfirm() {
                                                ModelManager.getManager().getModel(getContext(), IMModel.class).addBlackList(toUserId);
                                            }
                                        }).setPositiveButton("").create(getContext()).show();
                                        break;
                                    case 2:
                                        // For non-friends the third entry runs the same addFriend
                                        // path as the like button shown by updateFriendStatus.
                                        addFriend();
                                        break;
                                    case 3:
                                        Navigator.showReportDialog(getActivity(), toUserId, 0);
                                        StatisticsUtils.onEvent(R.string.V100_chat_report_click);
                                        break;
                                }

                            }
                        }).create(getContext()).show();
                    }
                    break;
                default:
                    hideEmojiPanel();
                    break;
            }
        }
    };

    /**
     * Builds the two callback objects, which both take this fragment. They must exist before
     * loadUserInfo and the model calls in initViews so that results have a receiver. imCallback is
     * unregistered in onDestroy.
     */
    private void initCallbacks() {
        attentionCallback = new HomeInterface.HomeCallBack(this) {
            @Override
            public void onAttentionResult(int position, OkHttpData<ResultJson<AttentionResult>> result) {
                // Closes the loading dialog opened by addFriend. On success it reloads the profile
                // so that the friend flags and the like bar are recomputed.
                getPageHelper().hideLoading();
                if (result.isSuccessful()) {
                    StatisticsUtils.onEvent(R.string.V134_message_comment_pairing_success);
                    loadUserInfo();
                } else if (TextUtils.isEmpty(result.getErrorText())) {
                    ToastHelper.showText("服务器开小差");
                } else {
                    ToastHelper.showText(result.getErrorText());
                }
            }
        };
        imCallback = new IMCallBackImpl(this) {
            @Override
            public void onBlackListAdded() {
                if (isVisible()) {
                    popPageOrFinish();
                }
            }

            @Override
            public void onUserInfoLoaded(UserSimpleInfo userSimpleInfo) {
                // A response without data, or one that arrives while the fragment is not visible,
                // is dropped before any state changes.
                if (userSimpleInfo.data == null) {
                    return;
                }
                if (!isVisible()) {
                    return;
                }
                receiverInfo = new ReceiverUserInfo();
                receiverInfo.age = userSimpleInfo.data.age;
                receiverInfo.distance = userSimpleInfo.data.distance;
                receiverInfo.gender = userSimpleInfo.data.gender;
                receiverInfo.constellation = userSimpleInfo.data.constellation;
                // The server's fan_send and notice_send flags become booleans, where only 1 counts
                // as true.
                receiverInfo.is_fan = userSimpleInfo.data.fan_send == 1;
                receiverInfo.is_notice = userSimpleInfo.data.notice_send == 1;

                updateFriendStatus(userSimpleInfo.data.fan_send, userSimpleInfo.data.notice_send);

                // loadRelationState runs before the check below, so hasRelationState already holds
                // the stored hello state when the prompt decision is made.
                if (!hasRelationState && !tipAdded) {
                    loadRelationState();
                }

                // The prompt is added only for a friend in a conversation that is not a system
                // one, with no recorded hello and no earlier prompt. tipAdded makes this a
                // one-time insert.
                if (!hasRelationState && !ChatConstant.isSystemMessage(toUserId) && isFriend && !tipAdded) {
                    Chat chat = new Chat();
                    chat.type = ChatConstant.MESSAGE_CHAT_HI;
                    chatList.add(chat);
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                    tipAdded = true;
                }
                int accountId = userSimpleInfo.data.account_id;
                if (TextUtils.isEmpty(sipUserName)) {
                    sipUserName = userSimpleInfo.data.sip_username;
                }
                distance = userSimpleInfo.data.distance;
                // Runs once, and only after initViews has created the adapter. Math.random picks
                // the city text when it exceeds 0.5 and the constellation otherwise, about half
                // the time each. The tip is put at index 0 so that it sits above the history.
                if (!cityMessageShown && chatAdapter != null) {
                    cityMessageShown = true;
                    Chat chat = new Chat();
                    chat.type = ChatConstant.MESSAGE_CHAT_TIPS;
                    double random = Math.random();
                    if (random > 0.5) {
                        String cityName = userSimpleInfo.data.from_city_name;
                        chat.message = "" + (TextUtils.isEmpty(cityName) ? "" : cityName);
                    } else {
                        chat.message = "" + userSimpleInfo.data.constellation;
                    }
                    chat.senderUserInfo.distance = distance;
                    chat.created_at = System.currentTimeMillis();
                    chatList.add(0, chat);
                    refreshChatList();
                }

                // Stores the peer's profile against the account id on a background task, so later
                // conversation lists can show it without this request.
                saveChatUserInfo(accountId, userSimpleInfo);

                // The title prefers the remark name and falls back to the server nickname.
                if (!TextUtils.isEmpty(userSimpleInfo.data.remark_name)) {
                    nickname = userSimpleInfo.data.remark_name;
                } else {
                    nickname = userSimpleInfo.data.nickname;
                }
                TitleBarHelper.with(MessageChatFragment.this).setTitle(nickname);
                ImConnectionManager.getInstance().initAuto(ContextHolder.getAppContext());
            }

            // Builds a Chat whose sender is the signed-in user and whose receiver is the server
            // profile. Avatar and name are set only when they are non-empty. The fan and notice
            // flags here come from is_fan and is_noticed, not from the fan_send and notice_send
            // fields used above.
            private void saveChatUserInfo(final int accountId, final UserSimpleInfo imInfo) {
                final Chat chat = new Chat();
                chat.senderUserInfo.userId = UserSession.peekUserId();
                chat.senderUserInfo.userAvatar = UserSession.getUserIcon();
                chat.senderUserInfo.userName = UserSession.getNickName();
                if (!TextUtils.isEmpty(imInfo.data.logo_image_addr)) {
                    chat.receiverUserInfo.userAvatar = imInfo.data.logo_image_addr;
                }
                if (!TextUtils.isEmpty(imInfo.data.nickname)) {
                    chat.receiverUserInfo.userName = imInfo.data.nickname;
                }
                chat.receiverUserInfo.age = imInfo.data.age;
                chat.receiverUserInfo.distance = imInfo.data.distance;
                chat.receiverUserInfo.gender = imInfo.data.gender;
                chat.receiverUserInfo.constellation = imInfo.data.constellation;

                chat.receiverUserInfo.is_fan = imInfo.data.is_fan == 1;
                chat.receiverUserInfo.is_notice = imInfo.data.is_noticed == 1;

                // The storage write runs under the BACKGROUND thread mode annotation, which keeps
                // it off the thread that delivered the callback.
                getModelHandler().post(new ModelTask.PostTask() {
                    @Override
                    @HandlerMode(threadMode = HandlerThreadMode.BACKGROUND)
                    public void run() {
                        MessageChatProviderUtils.updateChatUserInfo(accountId, chat);
                    }
                });
            }

            @Override
            public void onEmotionsLoaded(EmotionInfo emotionInfo) {
                if (emotionContainer != null) {
                    emotionContainer.setEmotionInfo(emotionInfo);
                }
            }

            @Override
            public void onRemarkSaved(String data) {
                nickname = data;
                TitleBarHelper.with(MessageChatFragment.this).setTitle(String.valueOf(nickname));
                loadUserInfo();
                MessageInfoProvider.setRemarkName(toUserId, nickname);
            }

            // If it is a resend and chat.position is within the list, the existing entry is
            // updated in place. Otherwise the chat is appended. For example, position 3 with 5
            // items updates item 3, while position 3 with 3 items appends. sendChat always passes
            // resend as true after appending a new chat.
            @Override
            public void onMessageSent(boolean success, Chat chat, boolean resend) {
                Chat target;
                if (resend && chatList.size() > chat.position) {
                    target = chatList.get(chat.position);
                    target.receiverUserInfo = buildReceiverInfo();
                    target.message = chat.message;
                    target.created_at = chat.created_at;
                    target.previous_created_at = chat.previous_created_at;
                } else {
                    chatList.add(chat);
                    target = chat;
                }
                refreshChatList();
                // Status goes to ChatMessageManager with this fragment as the SendCallback, whose
                // onSucceeded and onFailed refresh the adapter.
                ChatMessageManager.getInstance().dispatchSendStatus(success, target, resend, MessageChatFragment.this);
            }
        };
    }

    /**
     * Reads whether a hello was already recorded for this user, then queues the automatic hello
     * when the arguments asked for one on entry.
     */
    private void loadRelationState() {

        hasRelationState = MessageInfoProvider.hasSaidHi(toUserId);
        if (sayHiOnEnter) {
            // Posting the hello instead of calling it directly lets the current profile callback
            // finish before sendHelloMessage runs.
            getModelHandler().getForegroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendHelloMessage();
                }
            });
        }
    }

    /**
     * No request is made for system conversations, so their profile-dependent steps in
     * onUserInfoLoaded never run.
     */
    private void loadUserInfo() {
        if (!ChatConstant.isSystemMessage(toUserId)) {
            IMModel imModel = getModel(IMModel.class);
            imModel.getUserSimpleInfo(toUserId);
        }

    }

    /**
     * Wires the title bar, the input, the emotion panel, the keyboard helper and the adapter, then
     * queues two tasks: one loads stored chats and one marks the conversation read. It needs
     * rootView from onBaseCreateView.
     */
    private void initViews() {
        TitleBarHelper titleBarHelper = TitleBarHelper.with(this);
        titleBarHelper.setTitle(nickname).setOnClickListener(clickListener);
        if (toUserId == -999) {
            titleBarHelper.hideRightView();
        }
        sendButton = (Button) findViewById(R.id.bt_message_chat_send);
        inputEditText = (EmojiconEditText) findViewById(R.id.et_message_chat_input_content);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener returns true for every action, so the editor never runs its own
                // default handling, even for actions other than send.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendTextMessage();
                }
                return true;
            }
        });
        // Caps the input at 50 characters. Longer pasted text is cut by the filter.
        EditTextUtils.addInputFilter(inputEditText, new InputFilter.LengthFilter(50));
        inputEditText.addTextChangedListener(inputWatcher);
        sendButton.setOnClickListener(clickListener);


        emotionContainer = (EmotionContainerView) findViewById(R.id.ll_message_emoticon);
        emotionContainer.initEmotionView(this, this);
        chatRecyclerView = (RecyclerView) findViewById(R.id.message_chat_recyclerview);

        emojiKeyboardHelper = new EmojiKeyboardHelper.Builder(getActivity()).bindContentView(chatRecyclerView).bindEmotionView(emotionContainer).bindEditText(inputEditText).bindEmotionButton(findViewById(R.id.iv_message_chat_emoji)).setListener(new EmojiKeyboardHelper.OnPanelListener() {
            @Override
            public void onPanelChanged(int keyboardHeight) {
                // Each time the keyboard or panel height changes, the list scrolls to its last
                // item, but only when it holds more than one item.
                if (chatRecyclerView != null && chatList.size() > 1) {
                    chatRecyclerView.smoothScrollToPosition(chatList.size() - 1);
                }
            }
        }).build();
        chatAdapter = new ChatAdapter(chatList, clickListener, longClickListener, this);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        chatRecyclerView.setAdapter(chatAdapter);
        // Stored chats are added after whatever chatList holds when the task runs, and
        // refreshChatList moves the adapter update onto the foreground handler.
        getModelHandler().post(new ModelTask.PostTask(hashCode()) {
            @Override
            public void run() {
                List<Chat> chats = MessageChatProviderUtils.getChats(toUserId);
                chatList.addAll(chats);
                refreshChatList();
            }
        });
        // Marks the conversation read and asks the home model's caller to refresh, so that unread
        // counts elsewhere can update. onDestroyView repeats this work.
        getModelHandler().post(new ModelTask.PostTask() {
            @Override
            public void run() {
                MessageChatProviderUtils.markAsRead(toUserId);
                Context app = ContextHolder.getAppContext();
                ModelManager manager = ModelManager.getManager();
                HomeModel model = manager.getModel(app, HomeModel.class);
                HomeInterface caller = (HomeInterface) model.getCaller();
                caller.refreshData();
            }
        });
        messageLayout = rootView.findViewById(R.id.ll_message_layout);
    }

    /**
     * Copies the current input into a new Chat. sendMessage decides whether it is actually sent.
     */
    private void sendTextMessage() {
        Chat chat = new Chat();
        chat.message = inputEditText.getText().toString();
        sendMessage(chat);
    }

    /**
     * The id, name, avatar and SIP name always come from the fragment's fields. Age, distance,
     * gender, constellation and the fan and notice flags are copied only after onUserInfoLoaded
     * has filled receiverInfo.
     */
    private ReceiverUserInfo buildReceiverInfo() {
        ReceiverUserInfo senderInfo = new ReceiverUserInfo();
        senderInfo.userId = toUserId;
        senderInfo.userName = nickname;
        senderInfo.userAvatar = avatarUrl;
        senderInfo.userSipName = sipUserName;
        if (receiverInfo != null) {
            senderInfo.age = receiverInfo.age;
            senderInfo.distance = receiverInfo.distance;
            senderInfo.gender = receiverInfo.gender;
            senderInfo.constellation = receiverInfo.constellation;
            senderInfo.is_fan = receiverInfo.is_fan;
            senderInfo.is_notice = receiverInfo.is_notice;
        }
        return senderInfo;
    }

    private void hideEmojiPanel() {
        if (emojiKeyboardHelper != null) {
            emojiKeyboardHelper.hidePanel();
        }
    }

    /**
     * Safe to call from the background load task because the adapter update and the scroll are
     * posted to the foreground handler. It does nothing before initViews has created the
     * RecyclerView.
     */
    private void refreshChatList() {
        if (chatRecyclerView != null) {
            getModelHandler().getForegroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.notifyDataSetChanged();
                    if (chatList.size() > 1) {
                        chatRecyclerView.scrollToPosition(chatList.size() - 1);
                    }
                }
            });
        }
    }

    /**
     * Builds a type 5 chat addressed to the peer, sends it through sendMessage and records a hello
     * for this user.
     */
    private void sendHelloMessage() {
        Chat chat = new Chat();
        chat.message = "";
        chat.type = 5;
        chat.receiverUserInfo = buildReceiverInfo();
        sendMessage(chat);
        MessageInfoProvider.markSaidHi(toUserId);
    }

    /**
     * Shows a blocking loading dialog, which attentionCallback later hides, and sends the
     * attention request. If the peer already follows back (attentionStatus 1), the pairing dialog
     * opens. Otherwise, when noticeStatus is 0, a friend-request chat is sent whose tempMessage
     * replaces the uploaded text in sendChat.
     */
    private void addFriend() {
        StatisticsUtils.onEvent(R.string.V136_stranger_chat_add_click);
        getPageHelper().showLoadingDialog(false, false);
        HomeModel homeModel = getModel(HomeModel.class);

        homeModel.attentionVideoAdd(UserSession.getUserId(), toUserId, 0);
        if (likeLayout != null) {
            likeLayout.setVisibility(View.GONE);
        }
        Chat chat = new Chat();
        if (attentionStatus == 1) {
            TakeHandDialog takeHandDialog = new TakeHandDialog(getActivity());
            takeHandDialog.setIconUris(avatarUrl, UserSession.getUserIcon());
            takeHandDialog.show();
            StatisticsUtils.onEvent(R.string.V136_stranger_chat_pairing_success);
        } else if (noticeStatus == 0) {
            chat.message = "" + nickname + "发送了一条好友申请";
            chat.tempMessage = "对方向你发送了一条好友申请";
            sendMessage(chat);
        }
    }

    /**
     * Stores both flags and derives isFriend. For example, fan_send 1 and notice_send 0 gives a
     * non-friend with the like bar visible. System conversations hide the input area and the title
     * bar's right button instead. Views are looked up again on each call.
     */
    private void updateFriendStatus(int fan_send, int notice_send) {
        attentionStatus = fan_send;
        noticeStatus = notice_send;
        isFriend = fan_send == 1 && notice_send == 1;
        likeLayout = rootView.findViewById(R.id.like_ll);
        likeButton = (TextView) rootView.findViewById(R.id.btn_like);

        if (ChatConstant.isSystemMessage(toUserId)) {
            messageLayout.setVisibility(View.GONE);
            TitleBarView titlebar = (TitleBarView) rootView.findViewById(R.id.titlebar);
            titlebar.getRightView().setVisibility(View.GONE);
        } else {
            if (notice_send == 0) {
                likeLayout.setVisibility(View.VISIBLE);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFriend();
                    }
                });
                messageLayout.setVisibility(View.VISIBLE);
            } else {
                likeLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 进入用户主页
     */
    private void openUserProfile(UserSimpleInfo userSimpleInfo) {
        // Only a profile with a positive account id opens the profile screen, and null or id 0
        // does nothing.
        if (userSimpleInfo != null && userSimpleInfo.data.account_id > 0) {
            Navigator.startMineSpace(getActivity(), userSimpleInfo.data.account_id, userSimpleInfo.data.nickname);
        }
    }


    /**
     * The first send marks the hello as recorded. New chats are saved, added to the list and
     * scrolled into view before resend is forced to true. Retries skip those steps and reset
     * userType to 0. Type 2 is uploaded as a gif image and any other type as text, with
     * online_chat set to 0 for friends and 1 otherwise.
     */
    private void sendChat(Chat chat, boolean resend) {
        if (!hasRelationState) {
            MessageInfoProvider.markSaidHi(toUserId);
            hasRelationState = true;
        }
        chat.status = 1;
        chat.senderUserInfo.distance = distance;
        if (resend) {
            chat.userType = 0;
        } else {
            MessageChatProviderUtils.saveChat(chat);
            chatList.add(chat);
            chatAdapter.notifyDataSetChanged();
            if (chatList.size() > 1 && chatRecyclerView != null) {
                chatRecyclerView.smoothScrollToPosition(chatList.size() - 1);
            }
            resend = true;
        }
        if (chat.type == 2) {
            PostUploadImage params = new PostUploadImage();
            params.extName = "gif";
            params.imageUrl = chat.emotion.url;
            params.imageHash = chat.emotion.hash_str;
            params.toAccountId = chat.receiverUserInfo.userId;
            params.emotionId = chat.emotion.key;
            if (isFriend) {
                params.online_chat = 0;
            } else {
                params.online_chat = 1;
            }
            getModel(IMModel.class).sendPrivateImage(params, chat, resend);
        } else {
            PostUploadMessage params = new PostUploadMessage();
            params.from_account_id = chat.senderUserInfo.userId;
            params.to_account_id = chat.receiverUserInfo.userId;
            params.message = chat.message;
            if (isFriend) {
                params.online_chat = 0;
            } else {
                params.online_chat = 1;
            }
            // Type 5 hellos upload a text built from the signed-in user's nickname instead of
            // chat.message. A non-null tempMessage then overrides any text, which is how
            // addFriend's request text reaches the server.
            if (chat.type == 5) {
                params.message = "" + UserSession.getNickName() + "";
                params.type = 5;
            } else {
                params.type = 0;
            }
            if (chat.tempMessage != null) {
                params.message = chat.tempMessage;
            }
            getModel(IMModel.class).sendPrivateMessage(params, chat, resend);
        }
    }

    /**
     * Rejects null, empty or whitespace-only text, for example "   ", with a toast and a cleared
     * input. It also rejects system conversations. Otherwise it sets the receiver and timestamp,
     * clears the input and hands the chat to sendChat as a new send.
     */
    private void sendMessage(Chat chat) {
        String message = chat.message;
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
            ToastHelper.showText("不能发送空白消息");
            inputEditText.setText("");
        } else if (ChatConstant.isSystemMessage(toUserId)) {
            ToastHelper.showText("不能发消息给系统");
        } else {
            chat.receiverUserInfo = buildReceiverInfo();
            chat.created_at = System.currentTimeMillis();
            if (inputEditText != null) {
                inputEditText.setText("");
            }
            sendChat(chat, false);
        }
    }

    /**
     * Removes the row from storage by conversation and chat id, then removes it from the list by
     * object identity and redraws.
     */
    private void deleteChat(Chat chat) {
        MessageChatProviderUtils.deleteChat(toUserId, chat.id);
        chatList.remove(chat);
        chatAdapter.notifyDataSetChanged();
    }


    /**
     * System conversations and disabled emotions are refused. A delete-type entry opens
     * DeleteEmotionFragment with its fromPage id instead of sending anything. Other emotions
     * become type 2 chats with the full sender identity and go straight to sendChat, so the text
     * input is left untouched.
     */
    @Override
    public void onEmotionClick(Emotion emotion) {
        Log.e("ss", "-----emotion:" + JsonUtils.toJson(emotion));
        if (ChatConstant.isSystemMessage(toUserId)) {
            ToastHelper.showText("不能发消息给系统");
        } else if (emotion != null && emotion.isEnable != Emotion.IS_NOT_ENABLE) {
            if (emotion.type == Emotion.TYPE_DELETE) {
                StatisticsUtils.onEvent(R.string.V110_chat_phiz_delet_click);
                DeleteEmotionFragment deleteEmotionFragment = new DeleteEmotionFragment();
                Bundle args = new Bundle();
                args.putInt("id", emotion.fromPage);
                deleteEmotionFragment.setArguments(args);
                getPageFragmentHelper().pushPage(deleteEmotionFragment);
                return;
            }
            Chat chat = new Chat();
            chat.type = 2;
            chat.emotion = emotion;
            chat.senderUserInfo.userId = UserSession.peekUserId();
            chat.senderUserInfo.userName = UserSession.getNickName();
            chat.senderUserInfo.userAvatar = UserSession.getUserIcon();
            chat.senderUserInfo.userSipName = UserSession.getSipUsername();
            chat.receiverUserInfo = buildReceiverInfo();
            chat.created_at = System.currentTimeMillis();
            chat.message = "";
            sendChat(chat, false);
        }
    }

    /**
     * The "EMOJI_DELETE" unicode marks the backspace key. Other emoji replace the current
     * selection, with start and end ordered first. For example, a selection from 5 back to 2
     * replaces range 2 to 5. A negative start means there is no cursor, and then the emoji is
     * appended.
     */
    @Override
    public void onEmojiconClick(Emojicon emojicon) {
        if (this.inputEditText != null && emojicon != null) {
            if (emojicon.getUnicode().equals("EMOJI_DELETE")) {
                handleEmojiBackspace();
            } else {
                int start = this.inputEditText.getSelectionStart();
                int end = this.inputEditText.getSelectionEnd();
                if (start < 0) {
                    this.inputEditText.append(emojicon.getUnicode());
                } else {
                    this.inputEditText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getUnicode(), 0, emojicon.getUnicode().length());
                }
                StatisticsUtils.onEvent(R.string.V100_chat_expression_click);
            }
        }
    }


    /**
     * Builds a DEL key-down event and dispatches it to the input, so the deletion goes through the
     * editor's own key handling rather than a direct text edit.
     */
    public void handleEmojiBackspace() {
        Log.e("ss", "onEmojiconBackspaceClicked");
        KeyEvent event = new KeyEvent(0L, 0L, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
        this.inputEditText.dispatchKeyEvent(event);
    }

    /**
     * The order matters. initCallbacks must precede initViews and loadUserInfo, because the
     * results of the model calls made there are delivered to those callbacks.
     */
    @Override
    public void initViewOnAnimEnd(View view) {
        EventPoster.register(this);
        initCallbacks();
        initViews();
        loadUserInfo();

    }

    /**
     * Every argument has a default, so a missing bundle leaves toUserId at -1 and the friend flags
     * at 1. The layout is inflated without a parent, and the status bar is set to opaque white.
     */
    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            toUserId = arguments.getInt("_to_user_id", -1);
            nickname = arguments.getString("_to_user_nickname", "");
            sipUserName = arguments.getString("_to_user_sip_name", "");
            avatarUrl = arguments.getString("_to_user_avatar", "");
            sayHiOnEnter = arguments.getBoolean("_to_say_hi", false);
            isFriend = arguments.getBoolean("_is_friend", true);
            attentionStatus = arguments.getInt("_is_fan", 1);
            noticeStatus = arguments.getInt("_is_noticed", 1);
        }
        rootView = inflater.inflate(R.layout.fragment_message_chat, null);
        getBarHelper().setStatusBarColor(0xffffffff);
        return rootView;

    }

    /**
     * imCallback can be null if the view never reached initViewOnAnimEnd, hence the check.
     */
    @Override
    public void onDestroy() {
        if (imCallback != null) {
            imCallback.unregister();
        }
        super.onDestroy();
        EventPoster.unregister(this);
    }

    /**
     * Back presses go to the keyboard helper first. It returns false when there is no helper, so
     * the default back handling runs.
     */
    @Override
    public boolean onBackIntercepted() {
        if (emojiKeyboardHelper != null) {
            return emojiKeyboardHelper.onBackPressed();
        }
        return false;
    }

    /**
     * Hides the panel, then marks the conversation read again on a background task, so messages
     * that arrived while the screen was open are covered before the view goes away.
     */
    @Override
    public void onDestroyView() {
        hideEmojiPanel();
        getModelHandler().post(new ModelTask.PostTask() {
            @Override
            @HandlerMode(threadMode = HandlerThreadMode.BACKGROUND)
            public void run() {
                MessageChatProviderUtils.markAsRead(toUserId);
                Context app = ContextHolder.getAppContext();
                ModelManager manager = ModelManager.getManager();
                HomeModel model = manager.getModel(app, HomeModel.class);
                HomeInterface caller = (HomeInterface) model.getCaller();
                caller.refreshData();
            }
        });
        super.onDestroyView();
    }

    @Override
    public void popPageOrFinish() {
        super.popPageOrFinish();
    }


    /**
     * Failure only redraws the list, which lets the adapter show the chat's updated status.
     */
    @Override
    public void onFailed(Chat chat) {
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Logs the general success statistic for every send, and the stranger statistic only when the
     * peer is not a friend.
     */
    @Override
    public void onSucceeded(Chat chat) {
        chatAdapter.notifyDataSetChanged();
        StatisticsUtils.onEvent(R.string.V100_chat_send_message_success);
        if (!isFriend) {
            StatisticsUtils.onEvent(R.string.V136_stranger_chat_send_success);
        }
    }

    /**
     * Makes the list visible once the adapter reports that its last item has been bound.
     */
    @Override
    public void onLastItemBound() {
        if (chatRecyclerView != null) {
            chatRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理新消息及好友关系变化的事件
     *
     * @param messageEvent 事件消息
     */
    @Subscribe
    public void onEventMainThread(EventMessage messageEvent) {
        // Event 9 clears isFriend only when it is addressed to the signed-in user from this
        // conversation's peer. Event 7 adds a chat in either direction between the two users and
        // takes the friend flags from the peer's side of the chat. Other events are ignored.
        switch (messageEvent.what) {
            case 9:
                int fromId = messageEvent.extra1;
                int toId = messageEvent.extra2;
                if (toId == UserSession.peekUserId() && fromId == toUserId) {
                    isFriend = false;
                }
                break;
            case 7:
                Chat chat = (Chat) messageEvent.payload;
                if ((chat.senderUserInfo.userId == toUserId && chat.receiverUserInfo.userId == UserSession.peekUserId())
                        || (chat.senderUserInfo.userId == UserSession.peekUserId() && chat.receiverUserInfo.userId == toUserId)) {
                    chatList.add(chat);
                    refreshChatList();

                    if (chat.senderUserInfo.userId == UserSession.peekUserId()) {
                        updateFriendStatus(chat.receiverUserInfo.is_fan ? 1 : 0, chat.receiverUserInfo.is_notice ? 1 : 0);
                    } else {
                        updateFriendStatus(chat.senderUserInfo.is_fan ? 1 : 0, chat.senderUserInfo.is_notice ? 1 : 0);
                    }

                    if (chatRecyclerView != null) {
                        chatRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Applies the dark status-bar icons on every resume, before the emotion reload and
        // super.onResume.
        getBarHelper().applyMiuiDarkMode(true);
        if (!firstResume) {
            IMModel imModel = getModel(IMModel.class);
            imModel.getChatEmotionList(0, Integer.MAX_VALUE);
        }
        firstResume = false;
        super.onResume();
    }
}

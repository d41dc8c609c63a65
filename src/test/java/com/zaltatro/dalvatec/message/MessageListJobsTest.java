/*
 * Exercises the message lists and what they trigger: IM logout, offline backlog, background
 * notifications, emotion sending, resend, the stranger, friend and online lists, deleting, copying
 * and forwarding. setUp names the other account Bob, and the tests find list rows by that name.
 * The helpers fall into three groups. View searches (row, visible, emotionGrid, page, popupItem)
 * walk the live hierarchy. Server queries (friends, online, pushes) go through call, which asserts
 * code 10000. imMessage builds IM messages. tearDown destroys the screens and waits for this
 * account to drop off the online list before stopping the server.
 */
package com.zaltatro.dalvatec.message;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.utils.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.message.emotion.EmotionGridView;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.message.fragment.OnlineMainFragment;
import com.zaltatro.dalvatec.message.fragment.StrangerListFragment;
import com.zaltatro.dalvatec.message.fragment.TabFriendFragment;
import com.zaltatro.dalvatec.message.fragment.TabMessageFragment;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.user.fragment.MineSpaceFragment;
import com.zaltatro.dalvatec.yuntx.ChatMessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zaltatro.dalvatec.message.ChatSteps.myId;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messaging jobs around the lists (logout, offline backlog, notification, emotions, resend,
 * strangers, friends, online users, delete, forward) through the real screens, the in-tree IM core
 * and the replacement server: this device is logged in as one account, the other account ("Bob")
 * works through the server's HTTP endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class MessageListJobsTest extends TwoAccountsHome {

    @Before
    public void setUp() throws Exception {
        startAccounts("13800000201", "13800000202");
        // Sets the nickname and gender before the home page opens, because rows are looked up by
        // "Bob" and the online pages filter by gender.
        call(other, "POST", "show/v1/account/" + otherId, "{\"nickname\":\"Bob\",\"gender\":\"1\"}");
        openHome();
    }

    /**
     * The screens go with their test: a page left alive would still hear the next test's events.
     */
    @After
    public void tearDown() throws Exception {
        // Some tests already destroyed the activity themselves, and this check keeps them from
        // destroying it twice.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // the IM logout reaches this server, not the next test's (the IM address is global)
        AppLauncher.settleUntil(() -> !online(other).contains(myId()));
        server.stop();
    }

    @Test
    public void leavingTheHomePageEndsTheImSession() throws Exception {
        // The IM session starts by itself once the home page opens, so the test first waits until
        // the other account sees this one online.
        assertTrue(AppLauncher.settleUntil(() -> online(other).contains(myId())));

        // Destroying the home activity must shut down the IM device and end the session on the
        // server.
        controller.pause().stop().destroy();
        AppLauncher.settle();

        assertFalse(ECDevice.isInitialized());
        assertTrue(AppLauncher.settleUntil(() -> !online(other).contains(myId())));
    }

    @Test
    public void clearingTheLoginDataEndsTheImSession() throws Exception {
        assertTrue(AppLauncher.settleUntil(() -> online(other).contains(myId())));

        ModelManager.getManager().getModel(activity, LoginModel.class).clearLoginData();
        AppLauncher.settle();

        assertFalse(ECDevice.isInitialized());
        // With a default of null, a missing key would fail: the stored value must be the empty
        // string.
        assertEquals("", PreferenceStore.getString("sip_username", null));
        assertTrue(AppLauncher.settleUntil(() -> !online(other).contains(myId())));
    }

    @Test
    public void offlineBacklogIsKeptOnlyOnceAMessageHasArrivedLive() throws Exception {
        ChatMessageManager.getInstance().onReceiveOfflineMessage(Collections.singletonList(imMessage("离线一", "off-1")));
        AppLauncher.settle();
        // A backlog delivered before any live message is dropped, which is checked right after one
        // settle.
        assertNull(chat("离线一"));

        befriend();
        send(other, "在线");
        // One live message sets receive_offline_message. Only after that is the next backlog
        // stored.
        assertTrue(AppLauncher.settleUntil(() -> PreferenceStore.getBoolean("receive_offline_message", false)));
        ChatMessageManager.getInstance().onReceiveOfflineMessage(Collections.singletonList(imMessage("离线二", "off-2")));
        assertTrue(AppLauncher.settleUntil(() -> chat("离线二") != null));
    }

    @Test
    public void messageInTheBackgroundPostsANotificationThatOpensTheChat() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Reporting the process as cached makes the app treat itself as being in the background,
        // so the message posts a notification.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        befriend();
        send(other, "想你了");
        assertTrue(AppLauncher.settleUntil(() -> shadowOf(notifications).getNotification(1) != null));

        Notification notification = shadowOf(notifications).getNotification(1);
        // The text is the nickname, a colon and a space, then the message.
        assertEquals("Bob: 想你了", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomepageActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent is delivered to the running home activity as a new intent,
        // which must open the chat with Bob's id and nickname.
        controller.newIntent(open);
        AppLauncher.settle();
        MessageChatFragment chat = activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class);
        assertEquals(otherId, chat.getArguments().getInt("_to_user_id"));
        assertEquals("Bob", chat.getArguments().getString("_to_user_nickname"));
    }

    @Test
    public void emotionFromThePanelReachesTheOtherAccount() throws Exception {
        // The URL is fixed because the push is later compared against it.
        call(me, "POST", "show/v1/emotion/add", "{\"url\":\"http://127.0.0.1/e1.gif\",\"hash_str\":\"h1\",\"name\":\"e1\"}");
        befriend();
        View chat = openChat();
        chat.findViewById(R.id.iv_message_chat_emoji).performClick();
        // emotionGrid accepts only a grid whose item 1 is a real emotion, so this waits for the
        // own tab with its emotion.
        assertTrue(AppLauncher.settleUntil(() -> emotionGrid(chat) != null));

        EmotionGridView grid = emotionGrid(chat);
        // Position 1 is the emotion right after the delete item.
        grid.performItemClick(null, 1, 1);

        assertTrue(AppLauncher.settleUntil(() -> gif() != null && gif().status == 2));
        // pushes logs the other account's IM in and returns what was kept for it. The first push
        // must carry msgType 4 and the gif URL as msgFileUrl.
        JsonObject push = pushes(other).get(0).getAsJsonObject();
        assertEquals(4, push.get("msgType").getAsInt());
        assertEquals("http://127.0.0.1/e1.gif", push.get("msgFileUrl").getAsString());
    }

    @Test
    public void tappingTheErrorIconResendsAFailedMessage() throws Exception {
        // While this account is blacklisted by the other, the first send ends with status 3, not
        // 2.
        call(other, "POST", "show/v1/blacklist/add_black_list", "{\"black_id\":" + myId() + "}");
        View chat = openChat();
        ((EditText) chat.findViewById(R.id.et_message_chat_input_content)).setText("还在吗");
        chat.findViewById(R.id.bt_message_chat_send).performClick();
        assertTrue(AppLauncher.settleUntil(() -> chat("还在吗") != null && chat("还在吗").status == 3));

        call(other, "POST", "show/v1/blacklist/delete_black_list", "{\"black_id\":" + myId() + "}");
        // After the unblock, the first visible error icon is clicked to resend the same stored
        // message.
        assertTrue(AppLauncher.settleUntil(() -> visible(chat, R.id.iv_chat_error) != null));
        visible(chat, R.id.iv_chat_error).performClick();

        assertTrue(AppLauncher.settleUntil(() -> chat("还在吗").status == 2));
        // Exactly one push reaches the other account, so the blocked attempt delivered nothing.
        assertEquals(1, pushes(other).size());
    }

    @Test
    public void strangerConversationsHaveTheirOwnListThatOpensAndDeletes() throws Exception {
        // Without befriend the sender is a stranger. The tab shows one stranger-messages row, and
        // no row named Bob.
        send(other, "你好陌生人");
        assertTrue(AppLauncher.settleUntil(() -> chat("你好陌生人") != null));
        TabMessageFragment tab = new TabMessageFragment();
        activity.getPageFragmentHelper().pushPage(tab);
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(tab.getView(), "陌生人消息") != null));
        assertNull(AppLauncher.withText(tab.getView(), "Bob"));

        // row climbs from the matched text to the RecyclerView child, so the click lands on the
        // whole row.
        row(AppLauncher.withText(tab.getView(), "陌生人消息")).performClick();
        AppLauncher.settle();
        View strangers = activity.getPageFragmentHelper().findPageFragment(StrangerListFragment.class).getView();
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(strangers, "你好陌生人") != null));
        row(AppLauncher.withText(strangers, "Bob")).performClick();
        AppLauncher.settle();
        assertEquals(otherId, activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).getArguments().getInt("_to_user_id"));
        // Closes the chat so the stranger list is on top again before the long press.
        activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).popPageOrFinish();
        AppLauncher.settle();

        row(AppLauncher.withText(strangers, "Bob")).performLongClick();
        confirmFirstItem();
        // Checked right after the confirm, so the local delete must have completed by the time
        // confirmFirstItem has settled.
        assertTrue(MessageChatProviderUtils.getChats(otherId).isEmpty());
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(strangers, "Bob") == null));
    }

    @Test
    public void friendsTabListsTheServersFriendsOpensTheChatAndUnfriends() throws Exception {
        befriend();
        TabFriendFragment tab = new TabFriendFragment();
        activity.getPageFragmentHelper().pushPage(tab);
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(tab.getView(), "Bob") != null));

        row(AppLauncher.withText(tab.getView(), "Bob")).performClick();
        AppLauncher.settle();
        assertEquals(otherId, activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).getArguments().getInt("_to_user_id"));
        activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).popPageOrFinish();
        AppLauncher.settle();

        row(AppLauncher.withText(tab.getView(), "Bob")).performLongClick();
        confirmFirstItem();
        // The unfriend is checked on the server: this account's friend list must become empty.
        assertTrue(AppLauncher.settleUntil(() -> friends(me).size() == 0));
        assertNull(AppLauncher.withText(tab.getView(), "Bob"));
    }

    @Test
    public void onlineListShowsWhoIsOnlineByGenderOpensTheirSpaceAndSaysHi() throws Exception {
        pushes(other); // Bob's IM logs in: he is online
        OnlineMainFragment online = new OnlineMainFragment();
        activity.getPageFragmentHelper().pushPage(online);
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(online.getView(), "Bob") != null));
        ((ViewPager) online.getView().findViewById(R.id.message_viewpager)).setCurrentItem(2);
        // page returns a blank view until the fragment has one, so these conditions keep polling
        // until the page is built.
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(page(online, 1), "Bob") != null));
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(page(online, 2), "当前没有在线用户哦～") != null));
        assertNull(AppLauncher.withText(page(online, 2), "Bob"));
        ((ViewPager) online.getView().findViewById(R.id.message_viewpager)).setCurrentItem(0);
        AppLauncher.settle();

        // A tap on Bob's row opens his space page with his id.
        row(AppLauncher.withText(page(online, 0), "Bob")).performClick();
        AppLauncher.settle();
        assertEquals(otherId, activity.getPageFragmentHelper().findPageFragment(MineSpaceFragment.class).getArguments().getInt("id"));
        activity.getPageFragmentHelper().findPageFragment(MineSpaceFragment.class).popPageOrFinish();
        AppLauncher.settle();
        // The say_hi button inside the row must open the chat with _to_say_hi set.
        visible(row(AppLauncher.withText(page(online, 0), "Bob")), R.id.say_hi).performClick();
        AppLauncher.settle();
        Bundle args = activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).getArguments();
        assertEquals(otherId, args.getInt("_to_user_id"));
        assertTrue(args.getBoolean("_to_say_hi"));
    }

    @Test
    public void longPressDeletesASingleMessageAndThenTheConversation() throws Exception {
        befriend();
        send(other, "第一条");
        send(other, "第二条");
        assertTrue(AppLauncher.settleUntil(() -> chat("第二条") != null));
        View chat = openChat();
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(chat, "第一条") != null));

        AppLauncher.withText(chat, "第一条").performLongClick();
        // Popup item 2 deletes the message (item 0 copies and item 1 forwards, as the forward test
        // uses). The check runs with no settle in between.
        popupItem(2).performClick();
        assertNull(chat("第一条"));
        assertNotNull(chat("第二条"));
        activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).popPageOrFinish();
        AppLauncher.settle();

        TabMessageFragment tab = new TabMessageFragment();
        activity.getPageFragmentHelper().pushPage(tab);
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(tab.getView(), "Bob") != null));
        // On the conversation list, the long press leads to a dialog whose first item, once
        // confirmed, deletes the whole conversation.
        row(AppLauncher.withText(tab.getView(), "Bob")).performLongClick();
        confirmFirstItem();
        assertTrue(MessageChatProviderUtils.getChats(otherId).isEmpty());
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(tab.getView(), "Bob") == null));
    }

    @Test
    public void realLongPressOnAFriendsConversationShowsTheMenuAndOpensNoChat() throws Exception {
        befriend();
        send(other, "长按我");
        assertTrue(AppLauncher.settleUntil(() -> chat("长按我") != null));
        TabMessageFragment tab = new TabMessageFragment();
        activity.getPageFragmentHelper().pushPage(tab);
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(tab.getView(), "Bob") != null));

        View row = row(AppLauncher.withText(tab.getView(), "Bob"));
        long down = SystemClock.uptimeMillis();
        // A real gesture: down, then the main looper advances past the long-press timeout plus 200
        // ms, then up. The long press must fire and stop the tap from opening a chat.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        AppLauncher.settle();

        assertNull(activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's view with id 1 must carry the delete-friend label.
        assertEquals("删除好友", ((TextView) ShadowDialog.getLatestDialog().findViewById(1)).getText().toString());
    }

    @Test
    public void chatMenuDeletesTheFriendAndTheConversation() throws Exception {
        befriend();
        send(other, "再见");
        assertTrue(AppLauncher.settleUntil(() -> chat("再见") != null));
        View chat = openChat();
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(chat, "再见") != null));

        chat.findViewById(R.id.titlebar_right).performClick();
        AppLauncher.settle();
        // In this befriended chat, the menu's view id 3 leads to a confirm dialog that removes the
        // friend.
        ShadowDialog.getLatestDialog().findViewById(3).performClick();
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        assertTrue(AppLauncher.settleUntil(() -> friends(me).size() == 0));
        assertTrue(MessageChatProviderUtils.getChats(otherId).isEmpty());
        AppLauncher.settle();
        // After the conversation is removed, the chat page must close.
        assertNull(activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class));
    }

    @Test
    public void messageIsCopiedAndForwardedToAnotherFriend() throws Exception {
        // A third account, Carol, becomes friends with this one through two attention calls.
        JsonObject carol = TestAccounts.register(server, "13800000203", "secret1");
        int carolId = carol.get("user_id").getAsInt();
        call(carol, "POST", "show/v1/account/" + carolId, "{\"nickname\":\"Carol\"}");
        befriend();
        call(carol, "POST", "show/v1/attention/add", "{\"to_account_id\":" + myId() + "}");
        call(me, "POST", "show/v1/attention/add", "{\"to_account_id\":" + carolId + "}");
        // Carol sends first, so a local chat with her exists; the wait below checks for it.
        send(carol, "嗨");
        send(other, "转给卡罗尔");
        assertTrue(AppLauncher.settleUntil(() -> chat("转给卡罗尔") != null && !MessageChatProviderUtils.getChats(carolId).isEmpty()));
        View chat = openChat();
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(chat, "转给卡罗尔") != null));

        AppLauncher.withText(chat, "转给卡罗尔").performLongClick();
        popupItem(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Popup item 0 copies the text to the clipboard.
        assertEquals("转给卡罗尔", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppLauncher.withText(chat, "转给卡罗尔").performLongClick();
        popupItem(1).performClick();
        // The forward starts the share activity from this activity, so it is read from the
        // activity's shadow and built by hand.
        Intent share = shadowOf(activity).getNextStartedActivity();
        ActivityController<MessageShareMainActivity> shareController = Robolectric.buildActivity(MessageShareMainActivity.class, share).setup();
        MessageShareMainActivity shareActivity = shareController.get();
        AppLauncher.settle();
        View list = shareActivity.getWindow().getDecorView();
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(list, "Carol") != null));
        row(AppLauncher.withText(list, "Carol")).performClick();

        assertTrue(AppLauncher.settleUntil(() -> ChatSteps.chat(carolId, "转给卡罗尔") != null && ChatSteps.chat(carolId, "转给卡罗尔").status == 2));
        // After sending, the share activity finishes. It is destroyed here so it does not outlive
        // the test.
        assertTrue(shareActivity.isFinishing());
        shareController.pause().stop().destroy();
        JsonObject push = pushes(carol).get(0).getAsJsonObject();
        // The push carries msgContent as Base64 of the UTF-8 text.
        assertEquals("转给卡罗尔", new String(Base64.getDecoder().decode(push.get("msgContent").getAsString()), StandardCharsets.UTF_8));
    }

    /**
     * Picks the first item of the list dialog showing, then confirms the dialog it opens.
     */
    private static void confirmFirstItem() throws Exception {
        // Settles first so the list dialog is showing before its item 0 is clicked.
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        AppLauncher.settle();
    }

    /**
     * The index-th item of the message popup showing (its children alternate item and divider).
     */
    private static View popupItem(int index) throws Exception {
        AppLauncher.settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // For example, index 2 gives child 4, skipping the two items and two dividers before it.
        return ((ViewGroup) popup.getContentView()).getChildAt(index * 2);
    }

    /**
     * The row of the list that holds view: the child of the RecyclerView it sits in.
     */
    private static View row(View view) {
        // The view must sit inside a RecyclerView, since the climb stops only at a parent of that
        // type.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The view of the online list page of the given list type, or an empty view while it has none.
     */
    private static View page(OnlineMainFragment online, int listType) {
        for (Fragment page : online.getChildFragmentManager().getFragments()) {
            // A fragment without a view yet is skipped.
            if (page.getArguments().getInt("list_type") == listType && page.getView() != null) {
                return page.getView();
            }
        }
        // A fresh empty view holds no text, so a withText search finds nothing while the page is
        // missing.
        return new View(online.getContext());
    }

    private JsonArray friends(JsonObject user) {
        // Failures become an AssertionError, so the method declares no exceptions and can be
        // called from settleUntil conditions.
        try {
            return call(user, "GET", "show/v1/attention/friend?page_index=0&page_size=50", null).getAsJsonObject("data").getAsJsonArray("list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View visible(View view, int id) {
        // Only the view's own visibility is checked, and an invisible match's children are still
        // searched. The first visible match in preorder wins.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EmotionGridView emotionGrid(View view) {
        // the first item of a page of mine is the "delete" pseudo-item, the next the emotion
        if (view instanceof EmotionGridView && ((EmotionGridView) view).getCount() > 1) {
            Emotion emotion = (Emotion) ((EmotionGridView) view).getItemAtPosition(1);
            // A grid whose item 1 is a delete item gives null, and the search moves on to the next
            // sibling.
            return emotion.type != Emotion.TYPE_DELETE ? (EmotionGridView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EmotionGridView found = emotionGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ECMessage imMessage(String text, String msgId) {
        // The user data carries a Chat with sender and receiver ids as JSON, the same shape
        // MessageJobsTest sends by broadcast.
        Chat chat = new Chat();
        chat.senderUserInfo.userId = otherId;
        chat.receiverUserInfo.userId = myId();
        ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
        message.setBody(new ECTextMessageBody(text));
        message.setMsgId(msgId);
        message.setUserData(JsonUtils.toJson(chat));
        return message;
    }

    private void befriend() throws Exception {
        ChatSteps.befriend(server, other, me);
    }

    private View openChat() throws Exception {
        return ChatSteps.openChat(activity, otherId);
    }

    private Chat chat(String text) {
        return ChatSteps.chat(otherId, text);
    }

    private Chat gif() {
        // Returns the first stored type 2 chat with otherId, or null before one arrives.
        for (Chat chat : MessageChatProviderUtils.getChats(otherId)) {
            if (chat.type == 2) {
                return chat;
            }
        }
        return null;
    }

    private void send(JsonObject from, String text) throws Exception {
        ChatSteps.sendToMe(server, from, text);
    }

    /**
     * The ids of the accounts whose IM is logged in, as the online list shows them to user.
     */
    private List<Integer> online(JsonObject user) {
        List<Integer> ids = new ArrayList<>();
        // Like friends, failures are wrapped so the method can run inside settleUntil conditions,
        // such as the one in tearDown.
        try {
            // The ids are those the server lists for gender 0, page 0, and at most 50 entries.
            JsonObject data = call(user, "GET", "show/v1/online/list?account_id=" + user.get("user_id").getAsInt()
                    + "&page_index=0&page_size=50&gender=0", null).getAsJsonObject("data");
            for (JsonElement friend : data.getAsJsonArray("online_list")) {
                ids.add(friend.getAsJsonObject().get("account_id").getAsInt());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    /**
     * What user's IM device receives: logs its IM in on the server and fetches the pushes kept
     * for it.
     */
    private JsonArray pushes(JsonObject user) throws Exception {
        // Each call logs the account's IM in anew, so one call is enough to put that account
        // online, as the online-list test relies on.
        JsonObject cloud = call(user, "GET", "show/v1/cloud_account/" + user.get("user_id").getAsInt(), null).getAsJsonObject("data");
        String password = com.zaltatro.dalvatec.login.PasswordCodec.decode(cloud.get("sip_password").getAsString());
        // The IM endpoints take no account (from is null), only the SIP user name and decoded
        // password, then the returned token.
        String token = call(null, "POST", "im/v1/login", "{\"userid\":\"" + cloud.get("sip_username").getAsString()
                + "\",\"pwd\":\"" + password + "\",\"mode\":0}").getAsJsonObject("data").get("token").getAsString();
        return call(null, "GET", "im/v1/pushes?token=" + token, null).getAsJsonArray("data");
    }

    private JsonObject call(JsonObject from, String method, String path, String body) throws Exception {
        JsonObject reply = TestAccounts.call(server, from, method, path, body);
        // Every server call, GET or POST, must answer 10000. The full reply is returned for the
        // caller to unwrap.
        assertEquals(10000, reply.get("code").getAsInt());
        return reply;
    }
}

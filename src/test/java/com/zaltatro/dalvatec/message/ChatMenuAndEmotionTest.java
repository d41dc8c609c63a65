/*
 * Drives the chat page's title-bar menu, the emotion panel and its delete page, the emotion share
 * dialog, the friend-online push and the IM notification click under Robolectric, with the second
 * account acting only through HTTP calls to the stub server. Each test starts from the two
 * accounts and home page that setUp prepares, then builds its state through the private helpers.
 * post and get call the server and fail the test unless the reply code is 10000. The recursive
 * find, grid and panel helpers dig views out of the live hierarchy, and settleUntil polls until
 * asynchronous work shows up in the local providers or on screen.
 */
package com.zaltatro.dalvatec.message;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.dalvatec.stubserver.AccountEndpoints;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.dialog.EmotionShareDialog;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.message.emotion.EmotionGridView;
import com.zaltatro.dalvatec.message.entity.Friend;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.message.fragment.DeleteEmotionFragment;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.message.view.OnlineHintPopWindow;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.splash.SplashActivity;
import com.zaltatro.dalvatec.yuntx.YuntxNotifyReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zaltatro.dalvatec.message.ChatSteps.myId;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat page's title menu (blacklist, remark, report), the emotion panel and its deletes, the
 * emotion share, the friend-online hint, the SDK notification click: this device is logged in as
 * one account, the other account works through the server's HTTP endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class ChatMenuAndEmotionTest extends TwoAccountsHome {

    @Before
    public void setUp() throws Exception {
        startAccounts("13800000201", "13800000202");
        // openHome comes after startAccounts, so the home page opens with both accounts already in
        // place.
        openHome();
    }

    @After
    public void tearDown() {
        // Runs after every test, so no test leaves its server running into the next one.
        server.stop();
    }

    @Test
    public void blacklistFromTheChatMenuBlocksOnTheServerAndMarksTheConversation() throws Exception {
        // Friends first, then one message, so a conversation row for otherId exists before the
        // menu acts on it.
        befriend();
        send(other, "在吗");
        assertTrue(AppLauncher.settleUntil(() -> ChatSteps.conversation(otherId) != null));
        View chat = openChat();

        // The asserts below show that menu item 1 blacklists, and that it only takes effect once
        // its confirm dialog is confirmed.
        menuItem(chat, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        // One confirm has three effects: the stored conversation's userType changes, the server
        // records the block, and the chat page closes. The local effect and the page closing
        // arrive asynchronously, so both are polled.
        assertTrue(AppLauncher.settleUntil(() -> ChatSteps.conversation(otherId).userType == 1));
        assertTrue(server.getRelations().blocked(account(me), account(other)));
        assertTrue(AppLauncher.settleUntil(() -> activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class) == null));
    }

    @Test
    public void remarkFromTheChatMenuIsSavedAndShown() throws Exception {
        befriend();
        send(other, "在吗");
        assertTrue(AppLauncher.settleUntil(() -> ChatSteps.conversation(otherId) != null));
        View chat = openChat();

        // Item 2 opens an input dialog. The remark is typed into its dialog_content before
        // confirming.
        menuItem(chat, 2);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_content)).setText("老同学");
        input.findViewById(R.id.dialog_confirm).performClick();

        assertTrue(AppLauncher.settleUntil(() -> "老同学".equals(ChatSteps.conversation(otherId).userRemarkName)));
        TextView title = chat.findViewById(R.id.titlebar).findViewById(R.id.titlebar_title);
        // The remark must reach both the stored conversation and the page title. contentEquals
        // compares with the CharSequence that getText returns.
        assertTrue(AppLauncher.settleUntil(() -> "老同学".contentEquals(title.getText())));
    }

    @Test
    public void reportFromTheChatMenuReachesTheServer() throws Exception {
        // No befriend and no message here: the report needs only the open chat page.
        View chat = openChat();

        menuItem(chat, 3);
        // The view with id 2 in the dialog that the menu opened is clicked. The test expects this
        // single click to send the report, with no confirm step.
        ShadowDialog.getLatestDialog().findViewById(2).performClick();

        assertTrue(AppLauncher.settleUntil(() -> !server.getFeed().reports().isEmpty()));
        // Only one report is sent, so the first one must carry the other account's id.
        JsonObject report = server.getFeed().reports().get(0);
        assertEquals(otherId, report.get("account_id").getAsInt());
        assertTrue(AppLauncher.settleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void emotionPanelShowsMineAndCollectedAndCollectsAReceivedGif() throws Exception {
        // Each account adds one emotion on the server. The returned keys are what the panel tabs
        // are compared against.
        int mine = addEmotion(me, "mine");
        int theirs = addEmotion(other, "theirs");
        befriend();
        // The other account sends an image message whose emotionId is its own emotion, so the chat
        // stored here carries that key.
        post(other, "show/v1/message/send/private/img_json/server", "{\"toAccountId\":" + myId()
                + ",\"imageUrl\":\"" + gifUrl("theirs") + "\",\"imageHash\":\"theirs\",\"emotionId\":" + theirs + "}");
        assertTrue(AppLauncher.settleUntil(() -> gifChat() != null));
        View chat = openChat();
        assertTrue(AppLauncher.settleUntil(() -> !find(chat, R.id.tv_message_chat_gif).isEmpty()));
        // the panel loaded with the page, before this collect: it shows the gif only after a reload
        find(chat, R.id.tv_message_chat_gif).get(0).performLongClick();
        // The long press opens a popup. Its first child is clicked as the collect action.
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((ViewGroup) pop.getContentView()).getChildAt(0).performClick();
        AppLauncher.settle();
        // The panel is opened only after the collect, which is what lets it show the collected
        // gif.
        chat.findViewById(R.id.iv_message_chat_emoji).performClick();

        // The collected tab must hold exactly the other account's key, and this account's tab only
        // its own key, each compared past the delete item.
        assertTrue(AppLauncher.settleUntil(() -> Arrays.asList(theirs).equals(panel(chat, Emotion.IS_COLLECT_EMOTION))));
        assertEquals(Arrays.asList(mine), panel(chat, Emotion.IS_MY_EMOTION));
    }

    @Test
    public void tickedEmotionsAreDeletedFromTheDeletePageAndTheListReloads() throws Exception {
        addEmotion(me, "first");
        // Only the second key is saved, because it is the one expected to survive.
        int kept = addEmotion(me, "second");
        View chat = openChat();
        chat.findViewById(R.id.iv_message_chat_emoji).performClick();
        // panel returns null until the grid exists, so the null check must come before size().
        assertTrue(AppLauncher.settleUntil(() -> panel(chat, Emotion.IS_MY_EMOTION) != null && panel(chat, Emotion.IS_MY_EMOTION).size() == 2));
        EmotionGridView mineGrid = grid(chat, Emotion.IS_MY_EMOTION);
        // Item 0 of this grid is the delete item (grid picks the grid by that item), and clicking
        // it pushes the delete page.
        mineGrid.performItemClick(null, 0, 0);
        AppLauncher.settle();
        DeleteEmotionFragment page = activity.getPageFragmentHelper().findPageFragment(DeleteEmotionFragment.class);
        // One checkbox per emotion: two here.
        assertTrue(AppLauncher.settleUntil(() -> checkBoxes(page.getView()).size() == 2));

        // Done with nothing ticked only shows the toast. Nothing is deleted, and the page stays.
        page.getView().findViewById(R.id.done).performClick();
        assertEquals("请选择要删除的表情", ShadowToast.getTextOfLatestToast());
        AppLauncher.settle();

        // newest first: the second box is the first emotion
        checkBoxes(page.getView()).get(1).performClick();
        page.getView().findViewById(R.id.done).performClick();

        assertTrue(AppLauncher.settleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // After a delete the page reloads its list, leaving one box.
        assertTrue(AppLauncher.settleUntil(() -> checkBoxes(page.getView()).size() == 1));
        // The server is asked directly. A page_size of 200 returns both of this account's emotions
        // in one page.
        JsonObject left = data(get(me, "show/v1/emotion/chat_emotions?page_index=0&page_size=200"));
        assertEquals(1, left.getAsJsonObject("my_emotion").getAsJsonArray("emotion").size());
        // The remaining emotion has the kept key, which shows that the ticked second box was the
        // first emotion.
        assertEquals(kept, left.getAsJsonObject("my_emotion").getAsJsonArray("emotion").get(0).getAsJsonObject().get("key").getAsInt());
    }

    @Test
    public void gifWithoutAKeyIsAddedThenSharedToAFriend() throws Exception {
        befriend();
        // The key passed is 0, so the gif has no server emotion yet. The asserts below expect the
        // share to add one.
        EmotionShareDialog.showEmotionShare(activity, "fresh", gifUrl("fresh"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.shared_message).performClick();
        // Robolectric only records started activities, so the share activity is built by hand from
        // the recorded intent.
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
        MessageShareMainActivity shareActivity = Robolectric.buildActivity(MessageShareMainActivity.class, share).setup().get();
        AppLauncher.settle();
        ((ViewPager) shareActivity.findViewById(R.id.message_viewpager)).setCurrentItem(1);
        assertTrue(AppLauncher.settleUntil(() -> friendRow(shareActivity.getWindow().getDecorView()) != null));
        friendRow(shareActivity.getWindow().getDecorView()).performClick();

        assertTrue(AppLauncher.settleUntil(() -> gifChat() != null && gifChat().status == 2));
        int key = gifChat().emotion.key;
        assertTrue(key != 0);
        // A nonzero key whose server detail has hash_str "fresh" shows that the gif was added on
        // the server during the share.
        assertEquals("fresh", data(get(me, "show/v1/emotion/detail?emotion_id=" + key)).get("hash_str").getAsString());
    }

    @Test
    public void friendOnlinePushShowsTheHintAndInBackgroundANotification() throws Exception {
        // While the app is in the foreground, the push shows the online hint popup naming Bob.
        activity.sendBroadcast(onlinePush());
        AppLauncher.settle();
        PopupWindow hint = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(hint instanceof OnlineHintPopWindow && hint.isShowing());
        assertTrue(((TextView) hint.getContentView().findViewById(R.id.name)).getText().toString().contains("Bob"));
        // Clicking the hint must open the chat page.
        hint.getContentView().performClick();
        AppLauncher.settle();
        assertTrue(activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class) != null);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // With its process reported as cached, the app treats itself as being in the background,
        // so the same push must post a notification instead of the popup.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        activity.sendBroadcast(onlinePush());
        AppLauncher.settle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        // The notification's pending intent must target the home page with the friend's id in
        // _to_user_id.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomepageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(otherId, open.getIntExtra("_to_user_id", 0));
    }

    @Test
    public void imNotificationClickOpensTheLauncherWithTheSender() {
        // Calls the IM receiver's click handler directly, with no notification posted. The splash
        // screen must start with the sender string in Main_Session.
        new YuntxNotifyReceiver().onNotificationClicked(activity, 1, "sender-1");

        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sender-1", started.getStringExtra("Main_Session"));
    }

    private Intent onlinePush() {
        // The JSON extra is built by hand. created_at is in seconds, both ids are the other
        // account, and the nickname Bob is what the hint must show.
        String extra = "{\"event\":0,\"info\":{\"type\":17,\"created_at\":" + System.currentTimeMillis() / 1000L
                + ",\"from_account_id\":" + otherId + ",\"from_user_info\":{\"account_id\":" + otherId + ",\"nickname\":\"Bob\"}}}";
        // Setting the package and category to the app's own means only the app's receivers get
        // this broadcast.
        return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(activity.getPackageName())
                .setPackage(activity.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }

    private Chat gifChat() {
        // Returns the first stored chat of type 2 in the order getChats gives. It is null until
        // one arrives, which is what the callers poll on.
        for (Chat chat : MessageChatProviderUtils.getChats(otherId)) {
            if (chat.type == 2) {
                return chat;
            }
        }
        return null;
    }

    private static View friendRow(View view) {
        // Depth-first in child order, so the first Friend-tagged view wins. A tagged view is
        // returned without searching its children.
        if (view.getTag() instanceof Friend) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = friendRow(((ViewGroup) view).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static EmotionGridView grid(View chat, int fromPage) {
        for (EmotionGridView grid : find(chat, EmotionGridView.class)) {
            Emotion first = (Emotion) grid.getAdapter().getItem(0);
            // A tab's grid is recognized by its first adapter item: a delete item whose fromPage
            // matches. The method returns null before the panel has loaded.
            if (first != null && first.type == Emotion.TYPE_DELETE && first.fromPage == fromPage) {
                return grid;
            }
        }
        return null;
    }

    /** The keys one tab of the emotion panel shows, past its delete item. */
    private static List<Integer> panel(View chat, int fromPage) {
        List<Integer> keys = new ArrayList<>();
        EmotionGridView grid = grid(chat, fromPage);
        // Starts at 1 to skip the delete item. For example, adapter items [delete, 7] give [7]. A
        // grid holding only the delete item gives an empty list, while a missing grid gives null,
        // which callers treat as not loaded yet.
        for (int i = 1; grid != null && i < grid.getAdapter().getCount(); i++) {
            keys.add(((Emotion) grid.getAdapter().getItem(i)).key);
        }
        return grid == null ? null : keys;
    }

    private static List<CheckBox> checkBoxes(View view) {
        List<CheckBox> boxes = new ArrayList<>();
        // Every view with the checkbox id is cast to CheckBox, in tree order.
        for (View box : find(view, R.id.checkbox)) {
            boxes.add((CheckBox) box);
        }
        return boxes;
    }

    private static List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
        // Unlike findViewById, which stops at the first match, this collects every view with the
        // id, the root included.
        for (View child : find(view, View.class)) {
            if (child.getId() == id) {
                found.add(child);
            }
        }
        return found;
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Preorder: a view is added before its children, so the results follow the tree order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private String gifUrl(String name) {
        // Files are served from the stub server's files path. Callers reuse the same name as the
        // hash.
        return server.getBaseUrl() + "files/" + name + ".gif";
    }

    private int addEmotion(JsonObject owner, String name) throws Exception {
        // The name doubles as hash_str and name, so the name given is what the emotion's detail
        // later reports. Returns the server-assigned key.
        String body = post(owner, "show/v1/emotion/add", "{\"url\":\"" + gifUrl(name) + "\",\"hash_str\":\"" + name + "\",\"name\":\"" + name + "\"}");
        return data(body).get("key").getAsInt();
    }

    private static JsonObject data(String body) {
        // Server replies wrap their payload, and only the data object is returned.
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("data");
    }

    private String get(JsonObject from, String path) throws Exception {
        // The request still goes out as POST with no body. Any query parameters ride on the path.
        return post(from, path, null);
    }

    private void menuItem(View chat, int position) throws Exception {
        // Opens the title bar's right-hand menu, then clicks the item whose view id is position.
        // Settling after each click lets the dialog appear and its result come in.
        chat.findViewById(R.id.titlebar_right).performClick();
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(position).performClick();
        AppLauncher.settle();
    }

    private AccountEndpoints.Account account(JsonObject user) throws Exception {
        // Looks the account up on the server by its user_id as a string.
        return server.getAccounts().account(user.get("user_id").getAsString());
    }

    private void befriend() throws Exception {
        ChatSteps.befriend(server, other, me);
    }

    private View openChat() throws Exception {
        return ChatSteps.openChat(activity, otherId);
    }

    private void send(JsonObject from, String text) throws Exception {
        ChatSteps.sendToMe(server, from, text);
    }

    private String post(JsonObject from, String path, String body) throws Exception {
        JsonObject reply = TestAccounts.call(server, from, "POST", path, body);
        // Any reply code other than 10000 fails the test on the spot. The whole reply is returned
        // as text for data to parse.
        assertEquals(10000, reply.get("code").getAsInt());
        return reply.toString();
    }
}

package com.zaltatro.dalvatec.message;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.stubserver.ReplacementServer;
import com.dalvatec.utils.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.ServiceConfig;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.message.emotion.EmotionGridView;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.yuntx.ChatMessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messaging jobs around the lists (logout, offline backlog, notification, emotions, resend,
 * strangers, friends, online users, delete, forward) through the real screens, the in-tree IM core
 * and the replacement server: this device is logged in as one account, the other account ("Bob")
 * works through the server's HTTP endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class MessageListJobsTest {

    private ReplacementServer server;
    private ActivityController<HomepageActivity> controller;
    private HomepageActivity activity;
    private JsonObject me;
    private JsonObject other;
    private int otherId;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        ServiceConfig.SERVER_ADDRESSES = new String[]{"127.0.0.1:" + server.getPort()};
        me = TestAccounts.loginOnDevice(server, "13800000201");
        other = TestAccounts.register(server, "13800000202", "secret1");
        otherId = other.get("user_id").getAsInt();
        call(other, "POST", "show/v1/account/" + otherId, "{\"nickname\":\"Bob\",\"gender\":\"1\"}");
        controller = Robolectric.buildActivity(HomepageActivity.class).setup();
        activity = controller.get();
        AppLauncher.settleUntil(() -> PreferenceStore.getString("sip_username", null) != null);
        AppLauncher.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void leavingTheHomePageEndsTheImSession() throws Exception {
        assertTrue(AppLauncher.settleUntil(() -> online(other).contains(myId())));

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
        assertEquals("", PreferenceStore.getString("sip_username", null));
        assertTrue(AppLauncher.settleUntil(() -> !online(other).contains(myId())));
    }

    @Test
    public void offlineBacklogIsKeptOnlyOnceAMessageHasArrivedLive() throws Exception {
        ChatMessageManager.getInstance().onReceiveOfflineMessage(Collections.singletonList(imMessage("离线一", "off-1")));
        AppLauncher.settle();
        assertNull(chat("离线一"));

        befriend();
        send(other, "在线");
        assertTrue(AppLauncher.settleUntil(() -> chat("在线") != null));
        ChatMessageManager.getInstance().onReceiveOfflineMessage(Collections.singletonList(imMessage("离线二", "off-2")));
        assertTrue(AppLauncher.settleUntil(() -> chat("离线二") != null));
    }

    @Test
    public void messageInTheBackgroundPostsANotificationThatOpensTheMessages() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        befriend();
        send(other, "想你了");
        assertTrue(AppLauncher.settleUntil(() -> shadowOf(notifications).getNotification(1) != null));

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Bob: 想你了", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomepageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("jump_to_page", 0));
        assertEquals(otherId, open.getIntExtra("_to_user_id", 0));
    }

    @Test
    public void emotionFromThePanelReachesTheOtherAccount() throws Exception {
        call(me, "POST", "show/v1/emotion/add", "{\"url\":\"http://127.0.0.1/e1.gif\",\"hash_str\":\"h1\",\"name\":\"e1\"}");
        befriend();
        View chat = openChat();
        chat.findViewById(R.id.iv_message_chat_emoji).performClick();
        assertTrue(AppLauncher.settleUntil(() -> emotionGrid(chat) != null));

        EmotionGridView grid = emotionGrid(chat);
        grid.performItemClick(null, 1, 1);

        assertTrue(AppLauncher.settleUntil(() -> gif() != null && gif().status == 2));
        JsonObject push = pushes(other).get(0).getAsJsonObject();
        assertEquals(4, push.get("msgType").getAsInt());
        assertEquals("http://127.0.0.1/e1.gif", push.get("msgFileUrl").getAsString());
    }

    private static EmotionGridView emotionGrid(View view) {
        // the first item of a page of mine is the "delete" pseudo-item, the next the emotion
        if (view instanceof EmotionGridView && ((EmotionGridView) view).getCount() > 1) {
            Emotion emotion = (Emotion) ((EmotionGridView) view).getItemAtPosition(1);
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
        call(other, "POST", "show/v1/attention/add", "{\"to_account_id\":" + myId() + "}");
        call(me, "POST", "show/v1/attention/add", "{\"to_account_id\":" + otherId + "}");
    }

    private View openChat() throws Exception {
        Navigator.showChatPage(activity, otherId, "Bob", "", "");
        AppLauncher.settle();
        return activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).getView();
    }

    private Chat chat(String text) {
        for (Chat chat : MessageChatProviderUtils.getChats(otherId)) {
            if (text.equals(chat.message)) {
                return chat;
            }
        }
        return null;
    }

    private Chat gif() {
        for (Chat chat : MessageChatProviderUtils.getChats(otherId)) {
            if (chat.type == 2) {
                return chat;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int myId() {
        return PreferenceStore.getInt("userId", 0);
    }

    private void send(JsonObject from, String text) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("to_account_id", myId());
        message.addProperty("message", text);
        message.addProperty("type", 0);
        call(from, "POST", "show/v1/message/send/private/message/server", message.toString());
    }

    /**
     * The ids of the accounts whose IM is logged in, as the online list shows them to user.
     */
    private List<Integer> online(JsonObject user) {
        List<Integer> ids = new ArrayList<>();
        try {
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
        JsonObject cloud = call(user, "GET", "show/v1/cloud_account/" + user.get("user_id").getAsInt(), null).getAsJsonObject("data");
        String password = com.zaltatro.dalvatec.login.PasswordCodec.decode(cloud.get("sip_password").getAsString());
        String token = call(null, "POST", "im/v1/login", "{\"userid\":\"" + cloud.get("sip_username").getAsString()
                + "\",\"pwd\":\"" + password + "\",\"mode\":0}").getAsJsonObject("data").get("token").getAsString();
        return call(null, "GET", "im/v1/pushes?token=" + token, null).getAsJsonArray("data");
    }

    private JsonObject call(JsonObject from, String method, String path, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.getBaseUrl() + path);
        if (from != null) {
            request.header("X-Session-ID", from.get("session_id").getAsString());
        }
        if (body != null) {
            request.method(method, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            assertEquals(200, response.code());
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }
}

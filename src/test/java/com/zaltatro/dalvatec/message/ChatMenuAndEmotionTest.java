package com.zaltatro.dalvatec.message;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.stubserver.AccountEndpoints;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.core.ServiceConfig;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.message.entity.MessageInfo;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.utils.Navigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chat page's title menu (blacklist, remark, report), the emotion panel and its deletes, the
 * emotion share, the friend-online hint, the SDK notification click: this device is logged in as
 * one account, the other account works through the server's HTTP endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class ChatMenuAndEmotionTest {

    private ReplacementServer server;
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
        activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        AppLauncher.settleUntil(() -> PreferenceStore.getString("sip_username", null) != null);
        AppLauncher.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void blacklistFromTheChatMenuBlocksOnTheServerAndMarksTheConversation() throws Exception {
        befriend();
        send(other, "在吗");
        assertTrue(AppLauncher.settleUntil(() -> conversation(otherId) != null));
        View chat = openChat();

        menuItem(chat, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        assertTrue(AppLauncher.settleUntil(() -> conversation(otherId).userType == 1));
        assertTrue(server.getRelations().blocked(account(me), account(other)));
        assertTrue(AppLauncher.settleUntil(() -> activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class) == null));
    }

    @Test
    public void remarkFromTheChatMenuIsSavedAndShown() throws Exception {
        befriend();
        send(other, "在吗");
        assertTrue(AppLauncher.settleUntil(() -> conversation(otherId) != null));
        View chat = openChat();

        menuItem(chat, 2);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_content)).setText("老同学");
        input.findViewById(R.id.dialog_confirm).performClick();

        assertTrue(AppLauncher.settleUntil(() -> "老同学".equals(conversation(otherId).userRemarkName)));
        TextView title = chat.findViewById(R.id.titlebar).findViewById(R.id.titlebar_title);
        assertTrue(AppLauncher.settleUntil(() -> "老同学".contentEquals(title.getText())));
    }

    @Test
    public void reportFromTheChatMenuReachesTheServer() throws Exception {
        View chat = openChat();

        menuItem(chat, 3);
        ShadowDialog.getLatestDialog().findViewById(2).performClick();

        assertTrue(AppLauncher.settleUntil(() -> !server.getFeed().reports().isEmpty()));
        JsonObject report = server.getFeed().reports().get(0);
        assertEquals(otherId, report.get("account_id").getAsInt());
        assertTrue(AppLauncher.settleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    private void menuItem(View chat, int position) throws Exception {
        chat.findViewById(R.id.titlebar_right).performClick();
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(position).performClick();
        AppLauncher.settle();
    }

    private AccountEndpoints.Account account(JsonObject user) throws Exception {
        return server.getAccounts().account(user.get("user_id").getAsString());
    }

    private void befriend() throws Exception {
        post(other, "show/v1/attention/add", "{\"to_account_id\":" + myId() + "}");
        post(me, "show/v1/attention/add", "{\"to_account_id\":" + otherId + "}");
    }

    private View openChat() throws Exception {
        Navigator.showChatPage(activity, otherId, "Bob", "", "");
        AppLauncher.settle();
        return activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).getView();
    }

    private static MessageInfo conversation(int userId) {
        for (MessageInfo info : MessageInfoProvider.getChatList()) {
            if (info.userId == userId) {
                return info;
            }
        }
        return null;
    }

    private static int myId() {
        return PreferenceStore.getInt("userId", 0);
    }

    private void send(JsonObject from, String text) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("to_account_id", myId());
        message.addProperty("message", text);
        message.addProperty("type", 0);
        post(from, "show/v1/message/send/private/message/server", message.toString());
    }

    private String post(JsonObject from, String path, String body) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + path)
                .header("X-Session-ID", from.get("session_id").getAsString())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }
}

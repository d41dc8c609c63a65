/*
 * Covers text messaging through the chat page and the conversation list, unread counts, an IM
 * broadcast routed through the notify service, push system messages and their notification, and
 * the like button in a stranger's chat. setUp prepares two accounts and the home page. The other
 * account acts over HTTP through ChatSteps, and results are polled from the local providers or
 * views with settleUntil, since the app completes its work asynchronously. The jpush helpers build
 * push intents by hand, with a JSON extra aimed at the app's own package.
 */
package com.zaltatro.dalvatec.message;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.dalvatec.utils.JsonUtils;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.ServiceConfig;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zaltatro.dalvatec.yuntx.YuntxNotifyReceiver;

import cn.jpush.android.api.JPushInterface;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.message.fragment.TabMessageFragment;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.utils.Navigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zaltatro.dalvatec.message.ChatSteps.myId;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messaging jobs through the real screens, the in-tree IM core and the replacement server:
 * this device is logged in as one account, the other account works through the server's HTTP
 * endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class MessageJobsTest extends TwoAccountsHome {

    @Before
    public void setUp() throws Exception {
        startAccounts("13800000101", "13800000102");
        openHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void messageFromAFriendShowsInTheConversationList() throws Exception {
        befriend();
        send(other, "你好呀");

        // Waits for the conversation row and its last message before opening the tab, so the tab
        // has data to show.
        assertTrue(AppLauncher.settleUntil(() -> ChatSteps.conversation(otherId) != null && "你好呀".equals(ChatSteps.conversation(otherId).message)));
        // The tab is pushed as a page directly rather than reached through the home page.
        TabMessageFragment tab = new TabMessageFragment();
        activity.getPageFragmentHelper().pushPage(tab);
        AppLauncher.settle();
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(tab.getView(), "你好呀") != null));
    }

    @Test
    public void textSentFromTheChatPageIsDeliveredAndMarkedSent() throws Exception {
        View chat = openChat();
        ((EditText) chat.findViewById(R.id.et_message_chat_input_content)).setText("晚上好");
        chat.findViewById(R.id.bt_message_chat_send).performClick();

        // The message must first be stored and then reach status 2, so the lookup is repeated
        // inside the poll.
        assertTrue(AppLauncher.settleUntil(() -> sent("晚上好") != null && sent("晚上好").status == 2));
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        // Whitespace only: the send must be refused with a toast.
        View chat = openChat();
        ((EditText) chat.findViewById(R.id.et_message_chat_input_content)).setText("   ");
        chat.findViewById(R.id.bt_message_chat_send).performClick();
        AppLauncher.settle();

        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        // Checked after a single settle, since a refused send stores no chat at all.
        assertTrue(MessageChatProviderUtils.getChats(otherId).isEmpty());
    }

    @Test
    public void openingTheChatShowsItsHistoryAndMarksItRead() throws Exception {
        befriend();
        send(other, "在吗");
        // One received message gives an unread count of 1 before the chat opens. Opening it must
        // bring the count back to 0.
        assertTrue(AppLauncher.settleUntil(() -> MessageChatProviderUtils.getUnreadCount() == 1));

        View chat = openChat();
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(chat, "在吗") != null));
        assertEquals(0, MessageChatProviderUtils.getUnreadCount());
    }

    @Test
    public void imBroadcastWhileUnboundGoesThroughTheNotifyService() throws Exception {
        Chat chat = new Chat();
        chat.senderUserInfo.userId = otherId;
        // The IM message's user data carries a Chat with sender and receiver ids, serialized as
        // JSON, for the app to read.
        chat.receiverUserInfo.userId = myId();
        ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
        message.setBody(new ECTextMessageBody("离线你好"));
        message.setMsgId("im-b4");
        message.setUserData(JsonUtils.toJson(chat));
        Intent broadcast = new Intent(ServiceConfig.MESSAGE_ACTION).setPackage(activity.getPackageName())
                .putExtra("sdk_notify_option_type", 2).putExtra("sdk_notify_message_type", 17).putExtra("sdk_im_message", message);
        activity.sendBroadcast(broadcast);
        AppLauncher.settle();

        // The broadcast must start NotifyService rather than store the message itself. Robolectric
        // only records the start, so the service is then built and given the intent to run.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(YuntxNotifyReceiver.NotifyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(YuntxNotifyReceiver.NotifyService.class, started).create().startCommand(0, 1);
        assertTrue(AppLauncher.settleUntil(() -> sent("离线你好") != null));
    }

    @Test
    public void jpushSystemMessageIsSavedFromTheSystemUser() throws Exception {
        activity.sendBroadcast(jpush(JPushInterface.ACTION_MESSAGE_RECEIVED, 5, "有人关注了你"));
        AppLauncher.settle();

        // System messages are read back under user id -999, and the first stored one must hold the
        // pushed content.
        assertTrue(AppLauncher.settleUntil(() -> !MessageChatProviderUtils.getChats(-999).isEmpty()));
        assertEquals("有人关注了你", MessageChatProviderUtils.getChats(-999).get(0).message);
    }

    @Test
    public void systemMessageWithASingleHashShowsAsPlainText() throws Exception {
        // The content holds a single # and the push carries an intro_url. The chat page must still
        // show the text unchanged.
        activity.sendBroadcast(jpush(JPushInterface.ACTION_MESSAGE_RECEIVED, 5, "见#规则", "http://help.example/rules"));
        assertTrue(AppLauncher.settleUntil(() -> ChatSteps.chat(-999, "见#规则") != null));

        View chat = ChatSteps.openChat(activity, -999);
        assertTrue(AppLauncher.settleUntil(() -> AppLauncher.withText(chat, "见#规则") != null));
    }

    @Test
    public void openingAJpushNotificationLeadsToTheMessagesPage() throws Exception {
        // a notification without a payload opens nothing
        Intent bare = jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, 5, "").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1);
        // Without the extra, only the notification id is left, and no activity may start.
        bare.removeExtra(JPushInterface.EXTRA_EXTRA);
        activity.sendBroadcast(bare);
        AppLauncher.settle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        activity.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, 5, "有人关注了你"));
        AppLauncher.settle();

        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), started.getComponent().getClassName());
        // The open with a payload starts the home page with jump_to_page 1 and -999 as the chat
        // target.
        assertEquals(1, started.getIntExtra("jump_to_page", 0));
        assertEquals(-999, started.getIntExtra("_to_user_id", 0));
    }

    @Test
    public void likeInAStrangersChatFollowsAndSendsTheFriendRequest() throws Exception {
        // No befriend here, so the two accounts are strangers. The overload takes false and two
        // zeros, and the like bar must appear once the page loads.
        Navigator.showChatPage(activity, otherId, "Bob", "", "", false, 0, 0);
        AppLauncher.settle();
        View chat = activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).getView();
        assertTrue(AppLauncher.settleUntil(() -> chat.findViewById(R.id.like_ll).getVisibility() == View.VISIBLE));
        chat.findViewById(R.id.btn_like).performClick();

        // the name is the one the server gives, empty for this account
        assertTrue(AppLauncher.settleUntil(() -> sent("发送了一条好友申请") != null && sent("发送了一条好友申请").status == 2));
    }

    private Intent jpush(String action, int type, String content) {
        // Defaults introUrl to the empty string.
        return jpush(action, type, content, "");
    }

    private Intent jpush(String action, int type, String content, String introUrl) {
        // content and introUrl go into the JSON unescaped, so they must not hold quotes or
        // backslashes. message_id is built from the type (type 5 gives "jp-5"), so two pushes of
        // the same type share an id.
        String extra = "{\"event\":0,\"info\":{\"type\":" + type + ",\"content\":\"" + content
                + "\",\"intro_url\":\"" + introUrl + "\",\"message_id\":\"jp-" + type + "\",\"from_user_info\":{\"account_id\":" + otherId + "}}}";
        return new Intent(action).addCategory(activity.getPackageName()).setPackage(activity.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }

    private void befriend() throws Exception {
        ChatSteps.befriend(server, other, me);
    }

    private View openChat() throws Exception {
        return ChatSteps.openChat(activity, otherId);
    }

    private Chat sent(String text) {
        // Matches on text alone within the chat with otherId, whichever side sent it.
        return ChatSteps.chat(otherId, text);
    }

    private void send(JsonObject from, String text) throws Exception {
        ChatSteps.sendToMe(server, from, text);
    }
}

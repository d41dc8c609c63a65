package com.zaltatro.dalvatec.message;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.message.entity.MessageInfo;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.utils.Navigator;

/**
 * What the message tests do as the other account's device, and what they read back here: the
 * account signed in on this device is the one in the preferences.
 */
final class ChatSteps {

    /**
     * other and the account signed in here follow each other: they are friends.
     */
    static void befriend(ReplacementServer server, JsonObject other, JsonObject me) throws Exception {
        post(server, other, "show/v1/attention/add", "{\"to_account_id\":" + myId() + "}");
        post(server, me, "show/v1/attention/add", "{\"to_account_id\":" + other.get("user_id").getAsInt() + "}");
    }

    /**
     * A text message from the account from to the one signed in here, through the server.
     */
    static void sendToMe(ReplacementServer server, JsonObject from, String text) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("to_account_id", myId());
        message.addProperty("message", text);
        message.addProperty("type", 0);
        post(server, from, "show/v1/message/send/private/message/server", message.toString());
    }

    /**
     * The chat page with userId ("Bob"), as the app opens it.
     */
    static View openChat(BaseActivity activity, int userId) throws Exception {
        Navigator.showChatPage(activity, userId, "Bob", "", "");
        AppLauncher.settle();
        return activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class).getView();
    }

    /**
     * The conversation with userId in the conversation list; null if there is none.
     */
    static MessageInfo conversation(int userId) {
        for (MessageInfo info : MessageInfoProvider.getChatList()) {
            if (info.userId == userId) {
                return info;
            }
        }
        return null;
    }

    /**
     * The stored message of the chat with userId that reads text; null if there is none.
     */
    static Chat chat(int userId, String text) {
        for (Chat chat : MessageChatProviderUtils.getChats(userId)) {
            if (text.equals(chat.message)) {
                return chat;
            }
        }
        return null;
    }

    static int myId() {
        return PreferenceStore.getInt("userId", 0);
    }

    private static void post(ReplacementServer server, JsonObject from, String path, String body) throws Exception {
        assertEquals(10000, TestAccounts.call(server, from, "POST", path, body).get("code").getAsInt());
    }
}

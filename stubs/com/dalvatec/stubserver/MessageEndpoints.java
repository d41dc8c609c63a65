// Stub, part of the replacement server: the IM accounts and the push channel of the IM service stand-in, and private messages.
package com.dalvatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each account has an IM (cloud) account, given by cloud_account. The IM service stand-in logs in
 * with it (im/v1/login) and fetches the pushes kept for it (im/v1/pushes). A private message the
 * server accepts (message/send/private/message/server for text, img_json/server for a gif) is
 * kept as a push for the recipient's device, in the push format the IM core parses: msgContent
 * the text and msgDomain the Chat JSON the app reads, both base64.
 */
public final class MessageEndpoints {

    /** The IM code of a session replaced by a newer login of the same user. */
    public static final int CODE_LOGGED_IN_ELSEWHERE = 175004;
    public static final int CODE_IM_AUTH_FAILED = 171139;
    public static final int CODE_EMPTY_MESSAGE = 10006;

    private static final int MSG_TYPE_TEXT = 1;
    private static final int MSG_TYPE_IMAGE = 4;
    private static final int CHAT_TYPE_TEXT = 0;
    private static final int CHAT_TYPE_GIF = 2;
    private static final int CHAT_TYPE_VIDEO_COMMENT = 6;

    private final AccountEndpoints accounts;
    private final RelationEndpoints relations;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, ImAccount> imAccounts = new ConcurrentHashMap<>();
    private final Map<String, ImAccount> bySipName = new ConcurrentHashMap<>();
    private final Map<String, ImAccount> imSessions = new ConcurrentHashMap<>();
    private final Map<String, Boolean> replacedSessions = new ConcurrentHashMap<>();
    private int nextVersion = 1;

    MessageEndpoints(AccountEndpoints accounts, RelationEndpoints relations) {
        this.accounts = accounts;
        this.relations = relations;
    }

    /**
     * The IM account of one app account, and the pushes waiting for its device.
     */
    static final class ImAccount {
        final AccountEndpoints.Account account;
        final String sipName;
        final String sipPassword;
        final List<JsonObject> pushes = new ArrayList<>();
        String session;

        ImAccount(AccountEndpoints.Account account, String sipName, String sipPassword) {
            this.account = account;
            this.sipName = sipName;
            this.sipPassword = sipPassword;
        }
    }

    void register(ReplacementServer server, FeedEndpoints feed) {
        server.route("GET", "/show/v1/cloud_account/{account_id}", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            if (self != accounts.account(request.path("account_id"))) {
                throw new ReplacementServer.ApiError(403, ReplacementServer.CODE_BAD_REQUEST, "只能获取自己的云账号");
            }
            ImAccount im = imAccount(self);
            JsonObject data = new JsonObject();
            data.addProperty("sip_username", im.sipName);
            // encoded as the client's PasswordCodec.decode reads it before the IM login
            data.addProperty("sip_password", java.util.Base64.getEncoder().encodeToString(
                    im.sipPassword.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            return data;
        });
        server.route("POST", "im/v1/login", request -> {
            ImAccount im = bySipName.get(request.field("userid"));
            if (im == null || !im.sipPassword.equals(request.field("pwd"))) {
                throw new ReplacementServer.ApiError(401, CODE_IM_AUTH_FAILED, "云账号或密码错误");
            }
            if (im.session != null) {
                imSessions.remove(im.session);
                replacedSessions.put(im.session, true);
            }
            im.session = UUID.randomUUID().toString().replace("-", "");
            imSessions.put(im.session, im);
            JsonObject data = new JsonObject();
            data.addProperty("token", im.session);
            return data;
        });
        server.route("GET", "im/v1/pushes", request -> {
            ImAccount im = imSession(request.query("token"));
            JsonArray pushes = new JsonArray();
            for (JsonObject push : im.pushes) {
                pushes.add(push);
            }
            im.pushes.clear();
            return pushes;
        });
        server.route("POST", "im/v1/logout", request -> {
            ImAccount im = imSession(request.query("token"));
            imSessions.remove(im.session);
            im.session = null;
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/message/send/private/message/server", request -> {
            AccountEndpoints.Account from = accounts.requireAccount(request);
            JsonObject body = request.json();
            String text = body.has("message") && !body.get("message").isJsonNull() ? body.get("message").getAsString() : "";
            if (text.trim().isEmpty()) {
                throw new ReplacementServer.ApiError(400, CODE_EMPTY_MESSAGE, "不能发送空白消息");
            }
            AccountEndpoints.Account to = accounts.account(body.get("to_account_id").getAsString());
            int type = body.has("type") ? body.get("type").getAsInt() : CHAT_TYPE_TEXT;
            if (type == CHAT_TYPE_VIDEO_COMMENT) {
                feed.countComment(from);
            }
            JsonObject chat = chat(from, to, type);
            chat.addProperty("message", text);
            return deliver(from, to, chat, MSG_TYPE_TEXT, text, null);
        });
        server.route("POST", "/show/v1/message/send/private/img_json/server", request -> {
            AccountEndpoints.Account from = accounts.requireAccount(request);
            String imageUrl = request.field("imageUrl");
            AccountEndpoints.Account to = accounts.account(request.field("toAccountId"));
            JsonObject body = request.json();
            JsonObject chat = chat(from, to, CHAT_TYPE_GIF);
            chat.addProperty("emotion_id", body.has("emotionId") ? body.get("emotionId").getAsInt() : 0);
            chat.addProperty("hash_str", body.has("imageHash") ? body.get("imageHash").getAsString() : "");
            return deliver(from, to, chat, MSG_TYPE_IMAGE, "", imageUrl);
        });
    }

    /**
     * The IM account of an app account, made on first use.
     */
    synchronized ImAccount imAccount(AccountEndpoints.Account account) {
        ImAccount im = imAccounts.get(account.getAccountId());
        if (im == null) {
            im = new ImAccount(account, "im" + account.getAccountId(), String.format("%08x", random.nextInt()));
            imAccounts.put(account.getAccountId(), im);
            bySipName.put(im.sipName, im);
        }
        return im;
    }

    private ImAccount imSession(String token) throws ReplacementServer.ApiError {
        ImAccount im = token == null ? null : imSessions.get(token);
        if (im == null) {
            if (token != null && replacedSessions.containsKey(token)) {
                throw new ReplacementServer.ApiError(401, CODE_LOGGED_IN_ELSEWHERE, "账号已在其他设备登录");
            }
            throw new ReplacementServer.ApiError(401, ReplacementServer.CODE_SESSION_INVALID, "云账号未登录");
        }
        return im;
    }

    /**
     * The Chat JSON the recipient's app reads from the message's user data.
     */
    private JsonObject chat(AccountEndpoints.Account from, AccountEndpoints.Account to, int type) {
        JsonObject chat = new JsonObject();
        chat.addProperty("type", type);
        chat.add("senderUserInfo", userInfo(from, to));
        chat.add("receiverUserInfo", userInfo(to, from));
        return chat;
    }

    /**
     * account as viewer sees it: is_fan when viewer follows it, is_notice when it follows viewer.
     */
    private JsonObject userInfo(AccountEndpoints.Account account, AccountEndpoints.Account viewer) {
        JsonObject info = new JsonObject();
        info.addProperty("is_fan", relations.follows(viewer, account));
        info.addProperty("is_notice", relations.follows(account, viewer));
        info.addProperty("userId", account.getAccountId());
        info.addProperty("userName", string(account.profile, "nickname"));
        info.addProperty("userAvatar", string(account.profile, "logo_image_addr"));
        info.addProperty("userSipName", imAccount(account).sipName);
        info.addProperty("gender", string(account.profile, "gender"));
        info.addProperty("location_name", string(account.profile, "location"));
        return info;
    }

    private static String string(JsonObject profile, String name) {
        return RelationEndpoints.string(profile, name);
    }

    /**
     * The accounts whose IM service is logged in.
     */
    synchronized List<AccountEndpoints.Account> onlineAccounts() {
        List<AccountEndpoints.Account> online = new ArrayList<>();
        for (ImAccount im : imSessions.values()) {
            online.add(im.account);
        }
        return online;
    }

    /**
     * Keeps the push for the recipient, unless the recipient has blacklisted the sender, and
     * answers the sender with the accepted message.
     */
    private synchronized JsonObject deliver(AccountEndpoints.Account from, AccountEndpoints.Account to, JsonObject chat,
                                            int msgType, String text, String fileUrl) {
        long now = System.currentTimeMillis();
        String msgId = UUID.randomUUID().toString().replace("-", "");
        chat.addProperty("created_at", now);
        chat.addProperty("messageId", msgId);
        JsonObject push = new JsonObject();
        push.addProperty("version", nextVersion++);
        push.addProperty("msgType", msgType);
        push.addProperty("msgId", msgId);
        push.addProperty("msgDateCreated", String.valueOf(now));
        push.addProperty("msgSender", imAccount(from).sipName);
        push.addProperty("msgReceiver", imAccount(to).sipName);
        push.addProperty("msgContent", base64(text));
        push.addProperty("msgDomain", base64(chat.toString()));
        if (fileUrl != null) {
            push.addProperty("msgFileUrl", fileUrl);
        }
        boolean pulledBlack = relations.blocked(to, from);
        if (!pulledBlack) {
            imAccount(to).pushes.add(push);
        }

        JsonObject messageBody = new JsonObject();
        messageBody.addProperty("message", text);
        messageBody.addProperty("replacement", "");
        messageBody.addProperty("is_sensitive", "0");
        JsonObject messageInfo = new JsonObject();
        messageInfo.addProperty("from_account_id", from.getAccountId());
        messageInfo.addProperty("to_account_id", to.getAccountId());
        messageInfo.addProperty("created_at", (int) (now / 1000L));
        messageInfo.addProperty("type", chat.get("type").getAsInt());
        messageInfo.add("body", messageBody);
        JsonObject data = AccountEndpoints.result("success");
        data.add("message_info", messageInfo);
        data.addProperty("is_noticed", relations.follows(to, from) ? 1 : 0);
        data.addProperty("is_fan", relations.follows(from, to) ? 1 : 0);
        data.addProperty("black", relations.blocked(from, to) ? 1 : 0);
        data.addProperty("pulled_black", pulledBlack ? 1 : 0);
        return data;
    }

    private static String base64(String text) {
        return text == null || text.isEmpty() ? "" : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

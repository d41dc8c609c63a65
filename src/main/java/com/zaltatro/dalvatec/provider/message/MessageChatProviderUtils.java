package com.zaltatro.dalvatec.provider.message;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalvatec.app_framework.content.ContentHelper;
import com.dalvatec.utils.JsonUtils;
import com.google.gson.Gson;
import com.zaltatro.dalvatec.message.entity.MessageInfo;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.Content;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.provider.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes chat rows from the current user's side: every query filters on _user_id being
 * the signed-in user, and _to_user_id is the other party. Changes here are mirrored into the
 * conversation summary through MessageInfoProvider.
 */
public class MessageChatProviderUtils {

    /**
     * Counts unread rows across all conversations of the signed-in user. The whole result set is
     * loaded just to call getCount().
     */
    public static int getUnreadCount() {

        int unreadCount = 0;

        String where = "_user_id = ? And _is_read = 0";
        String[] selectionArgs = {Integer.toString(UserSession.peekUserId())};

        Cursor cursor = ContentHelper.getHelper().query(MessageChatTable.uri, null, where, selectionArgs, null);
        if (cursor != null) {
            unreadCount = cursor.getCount();
            cursor.close();
        }

        return unreadCount;
    }

    @SuppressLint("LongLogTag")
    public static int saveChat(Chat chat) {
        if (existsChat(chat.id) == true) {
            return -1;
        }
        //更新
        else if (chat.messageId != null && !TextUtils.isEmpty(chat.messageId) && hasMessageId(chat.messageId)) {
            chat.id = getIdByMessageId(chat.messageId);
            updateChat(chat);
            return chat.id;
        }

        // Must run before the insert. Afterwards getLatestChat could return this very chat and
        // copy its own timestamp.
        setPreviousCreatedAt(chat);

        ContentValues values = new ContentValues();
        values.put("_type", chat.type);
        values.put("_status", chat.status);
        values.put("_created_at", chat.created_at);
        values.put("_previous_created_at", chat.previous_created_at);
        values.put("_card_content", new Gson().toJson(chat.content));
        values.put("_message", chat.message);
        values.put("_message_id", chat.messageId);
        values.put("_emotion", JsonUtils.toJson(chat.emotion));

        values.put("_user_type", chat.userType);
        // Distance always comes from senderUserInfo whatever the direction, and cursorToChat reads
        // it back into senderUserInfo.distance.
        values.put("_to_user_distance", chat.senderUserInfo.distance);
        values.put("_web_url", chat.intro_url);
        values.put(MessageChatTable.videoThumbUrlColumn, chat.video_cover_url);

        // Direction is decided by comparing the signed-in user with the sender. Own messages are
        // stored already read; incoming ones start unread.
        if (UserSession.peekUserId() == chat.senderUserInfo.userId) {
            values.put("_is_sender", 1);
            values.put("_is_read", 1);
            values.put("_user_id", chat.senderUserInfo.userId);
            values.put("_user_avatar", chat.senderUserInfo.userAvatar);
            values.put("_user_name", chat.senderUserInfo.userName);
            values.put("_user_sipname", chat.senderUserInfo.userSipName);

            values.put("_to_user_id", chat.receiverUserInfo.userId);
            values.put("_to_user_avatar", chat.receiverUserInfo.userAvatar);
            values.put("_to_user_name", chat.receiverUserInfo.userName);
            values.put("_to_user_sipname", chat.receiverUserInfo.userSipName);

            values.put("_to_user_age", chat.receiverUserInfo.age);
            values.put("_to_user_constellation", chat.receiverUserInfo.constellation);
            values.put("_to_user_gender", chat.receiverUserInfo.gender);
            values.put("_to_user_location_name", chat.receiverUserInfo.location_name);
        }
        else {
            values.put("_is_sender", 0);
            values.put("_is_read", 0);
            values.put("_user_id", chat.receiverUserInfo.userId);
            values.put("_user_avatar", chat.receiverUserInfo.userAvatar);
            values.put("_user_name", chat.receiverUserInfo.userName);
            values.put("_user_sipname", chat.receiverUserInfo.userSipName);

            values.put("_to_user_id", chat.senderUserInfo.userId);
            values.put("_to_user_avatar", chat.senderUserInfo.userAvatar);
            values.put("_to_user_name", chat.senderUserInfo.userName);
            values.put("_to_user_sipname", chat.senderUserInfo.userSipName);

            values.put("_to_user_age", chat.senderUserInfo.age);
            values.put("_to_user_constellation", chat.senderUserInfo.constellation);
            values.put("_to_user_gender", chat.senderUserInfo.gender);
            values.put("_to_user_location_name", chat.senderUserInfo.location_name);
        }

        Uri uri = ContentHelper.getHelper().insert(MessageChatTable.uri, values);
        if (uri != null) {
            try {
                // parseId takes the last path segment of the returned uri. A non-numeric segment
                // throws and falls through to the -1 result below.
                chat.id = (int) ContentUris.parseId(uri);
                Log.d("MessageChatProviderUtils", "saveChat id [" +chat.id+"]");
                // The conversation summary is only touched once the row has a real id.
                MessageInfoProvider.saveMessage(MessageInfo.getInfoFormChat(chat));
                return chat.id;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        chat.id = -1;
        return -1;
    }

    /**
     * Always closes the cursor. A null cursor yields an empty list.
     */
    private static List<Chat> cursorToChats(Cursor cursor) {
        List<Chat> result = new ArrayList<>(0);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursorToChat(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Marks every unread row from userId as read, then recomputes that conversation's unread
     * count. The update must come first so the count reflects it; rows arriving in between keep
     * the count above 0.
     */
    public static void markAsRead(int userId) {

        int selfId = UserSession.peekUserId();

        //标记已读
        ContentValues values = new ContentValues();
        values.put("_is_read", 1);
        String where = "_user_id = ? And _to_user_id = ? AND _is_read = 0";
        String[] selectionArgs = {Integer.toString(selfId), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageChatTable.uri, values, where, selectionArgs);

        MessageInfoProvider.setUnreadNum(userId,getUnreadCountFrom(userId));

    }

    /**
     * Empty avatar or name values are skipped so stored ones are not blanked. Sender fields go to
     * the _user_* columns and receiver fields to _to_user_*, whatever the direction. All rows with
     * userId are also marked read.
     */
    public static void updateChatUserInfo(int userId, Chat chat) {
        ContentValues values = new ContentValues();

        values.put("_is_read", 1);

        if (!TextUtils.isEmpty(chat.senderUserInfo.userAvatar)) {
            values.put("_user_avatar", chat.senderUserInfo.userAvatar);
        }

        if (!TextUtils.isEmpty(chat.senderUserInfo.userName)) {
            values.put("_user_name", chat.senderUserInfo.userName);
        }

        if (!TextUtils.isEmpty(chat.receiverUserInfo.userName)) {
            values.put("_to_user_name", chat.receiverUserInfo.userName);
        }

        if (!TextUtils.isEmpty(chat.receiverUserInfo.userAvatar)) {
            values.put("_to_user_avatar", chat.receiverUserInfo.userAvatar);
        }

        String where = "_user_id = ? And _to_user_id = ? ";
        String[] selectionArgs = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageChatTable.uri, values, where, selectionArgs);

        MessageInfoProvider.updateUserInfo(userId, MessageInfo.getInfoFormChat(chat));
    }

    /**
     * Deletes by chatId alone; userId is used only to rebuild that conversation's summary. Success
     * means the helper did not return -1, so deleting zero rows still counts as success.
     */
    public static boolean deleteChat(int userId,int chatId) {
        boolean success;

        String where = "(_id = ?  )  ";
        String[] selectionArgs = {String.valueOf(chatId)};

        int count = ContentHelper.getHelper().delete(MessageChatTable.uri, where, selectionArgs);

        if (count != -1) {
            success = true;

            //更新session表

            Chat lastestChat = getLatestChat(userId);
            // No chats left with this user, so the summary's last message text is cleared.
            if (lastestChat == null) {
                MessageInfoProvider.updateUserField(userId, "_message", "");
            }
            else {
                // A stored chat keeps no follow flags, so only the summary's message and time are
                // rebuilt; a whole summary from it would turn a friend into a stranger.
                MessageInfoProvider.updateUserField(userId, "_message", lastestChat.message);
                MessageInfoProvider.updateUserField(userId, "_created_at", String.valueOf(lastestChat.created_at));
            }

        }
        else {
            success = false;
        }

        return success;
    }

    /**
     * True when at least one row carries this messageId.
     */
    public static boolean hasMessageId(String messageId) {

        boolean hasMessageId = false;

        String where = "_message_id = ? ";
        String[] selectionArgs = {messageId};

        Cursor cursor = ContentHelper.getHelper().query(MessageChatTable.uri, null, where, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            hasMessageId = true;
            cursor.close();
        }
        else if (cursor != null) {
            cursor.close();
        }

        return hasMessageId;
    }

    /**
     * Any exception is swallowed and reported as 0 unread.
     */
    public static int getUnreadCountFrom(int userId) {

        int unreadCount = 0;

        try {
            String where = "_user_id = ? And _to_user_id = ? And _is_read = 0";
            String[] selectionArgs = {Integer.toString(UserSession.peekUserId()),Integer.toString(userId)};

            Cursor cursor = ContentHelper.getHelper().query(MessageChatTable.uri, null, where, selectionArgs, null);

            if (cursor != null) {
                unreadCount = cursor.getCount();
                cursor.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return unreadCount;
    }

    /**
     * Returns -1 when no row matches. When several rows share the messageId, the first returned
     * wins.
     */
    public static int getIdByMessageId(String messageId) {
        int id = -1;
        String where = "_message_id = ? ";
        String[] selectionArgs = {messageId};
        String[] projectionIn = {"_id"};

        Cursor cursor = ContentHelper.getHelper().query(MessageChatTable.uri, projectionIn, where, selectionArgs, null);
        if (cursor != null && cursor.moveToNext()) {
            id = (cursor.getInt(0));
            cursor.close();
        }
        else if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * Every listed column must exist, or getColumnIndexOrThrow throws. _card_content must
     * deserialize to a non-null Content, since coverUrl is read from it below.
     */
    private static Chat cursorToChat(Cursor cursor) {
        Chat chatInfo = new Chat();

        chatInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        chatInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
        chatInfo.status = cursor.getInt(cursor.getColumnIndexOrThrow("_status"));

        chatInfo.content = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("_card_content")), Content.class);

        chatInfo.emotion = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("_emotion")), Emotion.class);
        chatInfo.message = cursor.getString(cursor.getColumnIndexOrThrow("_message"));
        chatInfo.messageId = cursor.getString(cursor.getColumnIndexOrThrow("_message_id"));
        chatInfo.created_at = cursor.getLong(cursor.getColumnIndexOrThrow("_created_at"));
        chatInfo.previous_created_at = cursor.getLong(cursor.getColumnIndexOrThrow("_previous_created_at"));

        chatInfo.userType = cursor.getInt(cursor.getColumnIndexOrThrow("_user_type"));
        chatInfo.senderUserInfo.distance = cursor.getInt(cursor.getColumnIndexOrThrow("_to_user_distance"));
        chatInfo.intro_url = cursor.getString(cursor.getColumnIndexOrThrow("_web_url"));

        // An empty cover URL in the card JSON falls back to the separately stored video thumbnail
        // column.
        if (TextUtils.isEmpty(chatInfo.content.coverUrl)) {
            chatInfo.content.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow(MessageChatTable.videoThumbUrlColumn));
        }

        // Reverses the mapping in saveChat. _is_sender == 1 means the _user_* columns belong to
        // the sender.
        if (cursor.getInt(cursor.getColumnIndexOrThrow("_is_sender")) == 1) {
            chatInfo.senderUserInfo.userId = cursor.getInt(cursor.getColumnIndexOrThrow("_user_id"));
            chatInfo.senderUserInfo.userAvatar = cursor.getString(cursor.getColumnIndexOrThrow("_user_avatar"));
            chatInfo.senderUserInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("_user_name"));
            chatInfo.senderUserInfo.userSipName = cursor.getString(cursor.getColumnIndexOrThrow("_user_sipname"));

            chatInfo.receiverUserInfo.userId = cursor.getInt(cursor.getColumnIndexOrThrow("_to_user_id"));
            chatInfo.receiverUserInfo.userAvatar = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_avatar"));
            chatInfo.receiverUserInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_name"));
            chatInfo.receiverUserInfo.userSipName = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_sipname"));
            chatInfo.receiverUserInfo.age = cursor.getInt(cursor.getColumnIndexOrThrow("_to_user_age"));
            chatInfo.receiverUserInfo.constellation = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_constellation"));
            chatInfo.receiverUserInfo.gender = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_gender"));
            chatInfo.receiverUserInfo.location_name = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_location_name"));
        }
        else {
            chatInfo.receiverUserInfo.userId = cursor.getInt(cursor.getColumnIndexOrThrow("_user_id"));
            chatInfo.receiverUserInfo.userAvatar = cursor.getString(cursor.getColumnIndexOrThrow("_user_avatar"));
            chatInfo.receiverUserInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("_user_name"));
            chatInfo.receiverUserInfo.userSipName = cursor.getString(cursor.getColumnIndexOrThrow("_user_sipname"));

            chatInfo.senderUserInfo.userId = cursor.getInt(cursor.getColumnIndexOrThrow("_to_user_id"));
            chatInfo.senderUserInfo.userAvatar = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_avatar"));
            chatInfo.senderUserInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_name"));
            chatInfo.senderUserInfo.userSipName = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_sipname"));
            chatInfo.senderUserInfo.age = cursor.getInt(cursor.getColumnIndexOrThrow("_to_user_age"));
            chatInfo.senderUserInfo.constellation = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_constellation"));
            chatInfo.senderUserInfo.gender = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_gender"));
            chatInfo.senderUserInfo.location_name = cursor.getString(cursor.getColumnIndexOrThrow("_to_user_location_name"));
        }

        return chatInfo;
    }

    /**
     * Updates by chat.id, so it must already be set. Always marks the row read. _web_url and the
     * video thumbnail column are left as stored.
     */
    public static void updateChat(Chat chat) {
        ContentValues values = new ContentValues();

        values.put("_type", chat.type);
        values.put("_status", chat.status);
        values.put("_created_at", chat.created_at);
        values.put("_previous_created_at", chat.previous_created_at);
        values.put("_card_content", JsonUtils.toJson((chat.content)));
        values.put("_message", chat.message);
        values.put("_message_id", chat.messageId);
        values.put("_emotion", JsonUtils.toJson(chat.emotion));

        values.put("_user_type", chat.userType);
        values.put("_is_read", 1);


        if (UserSession.peekUserId() == chat.senderUserInfo.userId) {
            values.put("_is_sender", 1);
            values.put("_user_id", chat.senderUserInfo.userId);
            values.put("_user_avatar", chat.senderUserInfo.userAvatar);
            values.put("_user_name", chat.senderUserInfo.userName);
            values.put("_user_sipname", chat.senderUserInfo.userSipName);

            values.put("_to_user_id", chat.receiverUserInfo.userId);
            values.put("_to_user_avatar", chat.receiverUserInfo.userAvatar);
            values.put("_to_user_name", chat.receiverUserInfo.userName);
            values.put("_to_user_sipname", chat.receiverUserInfo.userSipName);

            values.put("_to_user_distance", chat.senderUserInfo.distance);
            values.put("_to_user_age", chat.receiverUserInfo.age);
            values.put("_to_user_constellation", chat.receiverUserInfo.constellation);
            values.put("_to_user_gender", chat.receiverUserInfo.gender);
            values.put("_to_user_location_name", chat.receiverUserInfo.location_name);
        }
        else {
            values.put("_is_sender", 0);
            values.put("_user_id", chat.receiverUserInfo.userId);
            values.put("_user_avatar", chat.receiverUserInfo.userAvatar);
            values.put("_user_name", chat.receiverUserInfo.userName);
            values.put("_user_sipname", chat.receiverUserInfo.userSipName);

            values.put("_to_user_id", chat.senderUserInfo.userId);
            values.put("_to_user_avatar", chat.senderUserInfo.userAvatar);
            values.put("_to_user_name", chat.senderUserInfo.userName);
            values.put("_to_user_sipname", chat.senderUserInfo.userSipName);

            values.put("_to_user_age", chat.senderUserInfo.age);
            values.put("_to_user_constellation", chat.senderUserInfo.constellation);
            values.put("_to_user_distance", chat.senderUserInfo.distance);
            values.put("_to_user_gender", chat.senderUserInfo.gender);
            values.put("_to_user_location_name", chat.senderUserInfo.location_name);
        }

        String where = "_id = ? ";
        String[] selectionArgs = {Integer.toString(chat.id)};
        ContentHelper.getHelper().update(MessageChatTable.uri, values, where, selectionArgs);

        MessageInfoProvider.updateMessage(MessageInfo.getInfoFormChat(chat));

    }

    /**
     * The peer is whichever side is not the signed-in user. With no earlier chat with that peer,
     * previous_created_at is 0.
     */
    private static void setPreviousCreatedAt(Chat chat) {

        int userId = 0;

        if (UserSession.peekUserId() == chat.senderUserInfo.userId) {
            userId = chat.receiverUserInfo.userId;
        }
        else {
            userId = chat.senderUserInfo.userId;
        }

        Chat latestChat = getLatestChat(userId);

        if (latestChat != null) {
            chat.previous_created_at = latestChat.created_at;
        }
        else {
            chat.previous_created_at = 0;
        }
    }

    /**
     * True when a row with this _id is present.
     */
    public static boolean existsChat(int id) {

        boolean exists = false;

        String where = "_id = ? ";
        String[] selectionArgs = {Integer.toString(id)};

        Cursor cursor = ContentHelper.getHelper().query(MessageChatTable.uri, null, where, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            exists = true;
            cursor.close();
        }
        else if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    /**
     * Oldest first, since the sort is ascending on _created_at.
     */
    public static List<Chat> getChats(int userId) {

        String where = "(_user_id = ? AND _to_user_id = ? )";

        String[] selectionArgs = {String.valueOf(UserSession.peekUserId()), String.valueOf(userId)};

        Cursor cursor = ContentHelper.getHelper().query(MessageChatTable.uri, null, where, selectionArgs, "_created_at");
        return cursorToChats(cursor);
    }

    public static Chat getLatestChat(int userId) {
        // ORDER BY and LIMIT ride inside the selection because this query call has no limit
        // argument. "limit 0,1" means offset 0, one row.
        String where = "_user_id = ? AND _to_user_id = ? order by _created_at desc limit 0,1";
        String[] selectionArgs = {String.valueOf(UserSession.peekUserId()), String.valueOf(userId)};

        Cursor cursor = ContentHelper.getHelper().query(MessageChatTable.uri, null, where, selectionArgs, null);


        Chat chat = null;

        if (cursor != null) {
            // With at most one row the loop leaves that row; it returns null when the conversation
            // is empty.
            while (cursor.moveToNext()) {
                chat = cursorToChat(cursor);
            }
            cursor.close();
        }

        return chat;
    }

    /**
     * Removes every chat with userId but leaves the message_info summary row untouched. Success
     * only means the helper did not return -1.
     */
    public static boolean deleteConversation(int userId) {
        boolean success;
        String where = "(_user_id = ?  )  AND (_to_user_id = ?)";
        String[] selectionArgs = {String.valueOf(UserSession.peekUserId()), String.valueOf(userId)};

        int count = ContentHelper.getHelper().delete(MessageChatTable.uri, where, selectionArgs);

        if (count != -1) {
            success = true;
        }
        else {
            success = false;
        }

        return success;
    }

}

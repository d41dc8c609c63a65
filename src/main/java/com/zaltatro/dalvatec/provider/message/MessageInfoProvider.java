package com.zaltatro.dalvatec.provider.message;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalvatec.app_framework.content.ContentHelper;
import com.zaltatro.dalvatec.message.entity.MessageInfo;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.provider.UserSession;

import java.util.ArrayList;
import java.util.List;

public class MessageInfoProvider {

    @SuppressLint("LongLogTag")
    public static int saveMessage(MessageInfo messageInfo) {
        if (existsById(messageInfo.id)) {
            return -1;
        }
        if (existsForUser(messageInfo.userId)) {
            updateMessage(messageInfo);
            return -1;
        } else {
            ContentValues values = new ContentValues();
            values.put("_type", messageInfo.type);
            values.put("_status", messageInfo.status);
            values.put("_created_at", messageInfo.created_at);
            values.put("_message", messageInfo.message);
            
            values.put("_my_user_id", UserSession.peekUserId());
            values.put("_user_id", messageInfo.userId);
            values.put("_user_avatar", messageInfo.userAvatar);
            values.put("_user_name", messageInfo.userName);
            values.put("_user_sipname", messageInfo.userSipName);
            values.put("_user_status", -1);
            values.put("_user_age", messageInfo.age);
            values.put("_user_constellation", messageInfo.constellation);
            values.put("_user_distance", messageInfo.distance);
            values.put("_user_gender", messageInfo.gender);
            values.put("_user_location_name", messageInfo.location_name);
            values.put("_is_fan", messageInfo.not_fan);
            values.put("_is_notice", messageInfo.not_noticed);

            Uri uri = ContentHelper.getHelper().insert(MessageInfoTable.contentUri, values);
            if (uri != null) {
                try {
                    messageInfo.id = (int) ContentUris.parseId(uri);
                    Log.d("MessageInfoProviderUtils", "saveChat id [" + messageInfo.id + "]");
                    return messageInfo.id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            messageInfo.id = -1;
        }
        return -1;
    }

    public static List<MessageInfo> getChatList() {
        String groupBy = "group by _user_id";
        String sortOrder = "_created_at desc";
        String[] args = {String.valueOf(UserSession.peekUserId())};
        return parseMessageInfos(ContentHelper.getHelper().query(MessageInfoTable.contentUri, null, "_my_user_id = ? " + groupBy, args, sortOrder), true);
    }

    private static List<MessageInfo> parseMessageInfos(Cursor c, boolean automaticallyClose) {
        List<MessageInfo> result = new ArrayList<>(0);
        if (c != null) {
            while (c.moveToNext()) {
                MessageInfo chat = new MessageInfo();
                chat.id = c.getInt(c.getColumnIndexOrThrow("_id"));
                chat.type = c.getInt(c.getColumnIndexOrThrow("_type"));
                chat.status = c.getInt(c.getColumnIndexOrThrow("_status"));
                chat.message = c.getString(c.getColumnIndexOrThrow("_message"));
                chat.created_at = c.getLong(c.getColumnIndexOrThrow("_created_at"));

                chat.userType = c.getInt(c.getColumnIndexOrThrow("_user_type"));
                chat.userId = c.getInt(c.getColumnIndexOrThrow("_user_id"));
                chat.userAvatar = c.getString(c.getColumnIndexOrThrow("_user_avatar"));
                chat.userName = c.getString(c.getColumnIndexOrThrow("_user_name"));
                chat.userSipName = c.getString(c.getColumnIndexOrThrow("_user_sipname"));
                chat.userRemarkName = c.getString(c.getColumnIndexOrThrow("_user_remark_name"));
                chat.unreadNum = c.getInt(c.getColumnIndexOrThrow("_unread_num"));
                chat.isNewUser = c.getInt(c.getColumnIndexOrThrow("_user_status")) == -1;
                chat.age = c.getInt(c.getColumnIndexOrThrow("_user_age"));
                chat.constellation = c.getString(c.getColumnIndexOrThrow("_user_constellation"));
                chat.distance = c.getInt(c.getColumnIndexOrThrow("_user_distance"));
                chat.gender = c.getString(c.getColumnIndexOrThrow("_user_gender"));
                chat.location_name = c.getString(c.getColumnIndexOrThrow("_user_location_name"));
                chat.not_fan = c.getInt(c.getColumnIndexOrThrow("_is_fan"));
                chat.not_noticed = c.getInt(c.getColumnIndexOrThrow("_is_notice"));

                result.add(chat);
            }
            c.close();
        }
        return result;
    }

    public static void markNotNewUser(int userId) {
        ContentValues values = new ContentValues();
        values.put("_user_status", 0);

        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] args = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageInfoTable.contentUri, values, selection, args);
    }

    public static void setUserType(int userId, int userType) {
        ContentValues values = new ContentValues();
        values.put("_user_type", userType);

        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] args = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageInfoTable.contentUri, values, selection, args);
    }

    public static void updateUserInfo(int userId, MessageInfo info) {
        if (info == null) {
            return;
        }

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(info.userAvatar)) {
            values.put("_user_avatar", info.userAvatar);
        }
        if (!TextUtils.isEmpty(info.userName)) {
            values.put("_user_name", info.userName);
        }
        values.put("_user_age", info.age);
        values.put("_user_constellation", info.constellation);
        values.put("_user_distance", info.distance);
        values.put("_user_gender", info.gender);
        values.put("_user_location_name", info.location_name);
        values.put("_is_fan", info.not_fan);
        values.put("_is_notice", info.not_noticed);

        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] args = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageInfoTable.contentUri, values, selection, args);
    }

    public static void setRemarkName(int userId, String remarkName) {
        ContentValues values = new ContentValues();
        values.put("_user_remark_name", remarkName);

        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] args = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageInfoTable.contentUri, values, selection, args);
    }

    public static void updateUserField(int userId, String fieldName, String value) {
        ContentValues values = new ContentValues();
        values.put(fieldName, value);

        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] args = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageInfoTable.contentUri, values, selection, args);
    }

    public static void refreshUnreadNum(Chat chat) {
        int userId;
        if (UserSession.peekUserId() == chat.senderUserInfo.userId) {
            userId = chat.receiverUserInfo.userId;
        } else {
            userId = chat.senderUserInfo.userId;
        }
        int count = MessageChatProviderUtils.getUnreadCountFrom(userId);
        setUnreadNum(userId, count);
    }

    public static void setUnreadNum(int userId, int count) {
        ContentValues values = new ContentValues();
        values.put("_unread_num", count);

        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] args = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageInfoTable.contentUri, values, selection, args);
    }

    public static void updateMessage(MessageInfo info) {
        ContentValues values = new ContentValues();
        values.put("_type", info.type);
        values.put("_status", info.status);
        values.put("_created_at", info.created_at);
        values.put("_message", info.message);
        values.put("_user_status", 0);

        values.put("_user_id", info.userId);
        values.put("_user_avatar", info.userAvatar);
        values.put("_user_name", info.userName);
        values.put("_user_sipname", info.userSipName);
        values.put("_user_age", info.age);
        values.put("_user_constellation", info.constellation);
        values.put("_user_distance", info.distance);
        values.put("_user_gender", info.gender);
        values.put("_user_location_name", info.location_name);
        values.put("_is_fan", info.not_fan);
        values.put("_is_notice", info.not_noticed);

        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] args = {Integer.toString(UserSession.peekUserId()), String.valueOf(info.userId)};
        ContentHelper.getHelper().update(MessageInfoTable.contentUri, values, selection, args);
    }

    public static boolean existsById(int id) {
        String selection = "_id = ?";
        String[] selectionArgs = {Integer.toString(id)};
        Cursor c = ContentHelper.getHelper().query(MessageInfoTable.contentUri, null, selection, selectionArgs, null);
        if (c != null && c.getCount() > 0) {
            c.close();
            return true;
        } else {
            if (c != null) {
                c.close();
            }
            return false;
        }
    }

    public static boolean existsForUser(int userId) {
        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] selectionArgs = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        Cursor c = ContentHelper.getHelper().query(MessageInfoTable.contentUri, null, selection, selectionArgs, null);
        if (c != null && c.getCount() > 0) {
            c.close();
            return true;
        } else {
            if (c != null) {
                c.close();
            }
            return false;
        }
    }

    public static boolean hasSaidHi(int userId) {
        String selection = "_my_user_id = ? AND _user_id = ? AND _is_already_hi = 1";
        String[] selectionArgs = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        Cursor c = ContentHelper.getHelper().query(MessageInfoTable.contentUri, null, selection, selectionArgs, null);
        if (c != null && c.getCount() > 0) {
            c.close();
            return true;
        } else {
            if (c != null) {
                c.close();
            }
            return false;
        }
    }

    public static void markSaidHi(int userId) {
        ContentValues values = new ContentValues();
        values.put("_is_already_hi", 1);

        String selection = "_my_user_id = ? AND _user_id = ?";
        String[] args = {Integer.toString(UserSession.peekUserId()), String.valueOf(userId)};
        ContentHelper.getHelper().update(MessageInfoTable.contentUri, values, selection, args);
    }

    public static boolean deleteUser(int userId) {
        String selection = "(_my_user_id = ?  )  AND (_user_id = ?)";
        String[] args = {String.valueOf(UserSession.peekUserId()), String.valueOf(userId)};
        return ContentHelper.getHelper().delete(MessageInfoTable.contentUri, selection, args) != -1;
    }
}

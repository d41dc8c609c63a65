/*
 * Defines the SQL for the message_chat table: its initial CREATE statement and one ALTER statement
 * per later column group. DataBaseProvider calls createTable at schema step 1 and each add method
 * at exactly one later step. The table's content URI is built from the framework provider for use
 * by queries elsewhere.
 */
package com.zaltatro.dalvatec.provider.message;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalvatec.app_framework.content.DatabaseProvider;

public class MessageChatTable {

    /**
     * Built once from the table name, so it must stay in step with the name used in the SQL below.
     */
    public static final Uri uri = DatabaseProvider.getTableUri("message_chat");

    public static String videoThumbUrlColumn = "_video_thumb_url"; // 视频封面图URL

    /**
     * IF NOT EXISTS makes a repeated call harmless. Columns added by the add* methods are not part
     * of this statement, so a new database gets them only when every later migration step runs.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS message_chat (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_type INT," + // 类型
                "_status INT," + // 状态
                "_is_sender INT," + // 是否发送者
                "_is_read INT," + // 是否已读
                "_user_id INT," + // 用户id
                "_user_avatar TEXT," + // 用户头像
                "_user_name TEXT," + // 用户昵称
                "_user_sipname TEXT," + // 用户sip
                "_card_content TEXT," + // 卡片信息
                "_created_at LONG," + // 创建时间
                "_previous_created_at LONG," + // 上次创建时间
                "_message TEXT," + // 消息
                "_to_user_id INT," + // 对方用户id
                "_to_user_avatar TEXT," + // 对方用户头像
                "_to_user_name TEXT," + // 对方用户昵称
                "_to_user_sipname TEXT" + // 对方用户sip
                ");");
    }

    /**
     * SQLite rejects ADD COLUMN for a column that already exists, so each add* method may run only
     * once per database, at its own version step.
     */
    public static void addUserTypeColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _user_type INT");
    }

    public static void addEmotionColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _emotion TEXT");
    }

    public static void addMessageIdColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _message_id TEXT");
    }

    /**
     * SQLite's ALTER TABLE adds a single column per statement, so each column needs its own
     * execSQL. A failure partway leaves the earlier columns already added.
     */
    public static void addToUserProfileColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _to_user_age INT");
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _to_user_constellation TEXT");
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _to_user_location_name TEXT");
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _to_user_distance INT");
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _to_user_gender TEXT");
    }

    public static void addWebUrlColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE message_chat ADD COLUMN _web_url TEXT");
    }

    public static void addVideoThumbUrlColumn(SQLiteDatabase db) {
        // Uses the static field as the column name, so code that reads this column and this DDL
        // refer to the same value.
        db.execSQL("ALTER TABLE message_chat ADD COLUMN " + videoThumbUrlColumn + " TEXT");
    }
}

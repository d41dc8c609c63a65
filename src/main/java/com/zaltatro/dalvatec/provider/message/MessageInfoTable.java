package com.zaltatro.dalvatec.provider.message;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalvatec.app_framework.content.DatabaseProvider;

/**
 * Schema for the conversation summary table. The add*Column methods are later upgrade steps
 * applied on top of createTable.
 */
public class MessageInfoTable {

    public static final Uri contentUri = DatabaseProvider.getTableUri("message_info");

    /**
     * IF NOT EXISTS leaves an existing table as it is, so columns added by later upgrades never
     * come from here.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS message_info (");

        builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("_type INT,");
        builder.append("_status INT,");
        builder.append("_unread_num INT,");
        builder.append("_my_user_id INT,");

        builder.append("_user_id INT,");
        builder.append("_user_status INT,");
        builder.append("_user_avatar TEXT,");
        builder.append("_user_name TEXT,");
        builder.append("_user_sipname TEXT,");

        // SQLite gives a LONG column NUMERIC affinity because the name has no INT. A millisecond
        // value such as 1500000000000 is still stored as an integer.
        builder.append("_created_at LONG,");
        builder.append("_message TEXT,");
        builder.append("_user_remark_name TEXT");

        builder.append(");");

        sqLiteDatabase.execSQL(builder.toString());

    }

    /**
     * Not repeatable: running it on a table that already has _user_type fails with a duplicate
     * column error.
     */
    public static void addUserTypeColumn(SQLiteDatabase sqLiteDatabase) {

        String sql ="ALTER TABLE message_info"
                + " ADD COLUMN _user_type INT";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * SQLite adds one column per ALTER TABLE, hence six statements. If one fails, the earlier
     * columns stay unless the caller wraps this in a transaction.
     */
    public static void addUserInfoColumns(SQLiteDatabase sqLiteDatabase) {

        String sql ="ALTER TABLE message_info"
                + " ADD COLUMN _user_age INT";
        sqLiteDatabase.execSQL(sql);

        sql ="ALTER TABLE message_info"
                + " ADD COLUMN _user_constellation TEXT";
        sqLiteDatabase.execSQL(sql);

        sql ="ALTER TABLE message_info"
                + " ADD COLUMN _user_location_name TEXT";
        sqLiteDatabase.execSQL(sql);

        sql ="ALTER TABLE message_info"
                + " ADD COLUMN _user_distance INT ";
        sqLiteDatabase.execSQL(sql);

        sql ="ALTER TABLE message_info"
                + " ADD COLUMN _user_gender TEXT";
        sqLiteDatabase.execSQL(sql);

        sql ="ALTER TABLE message_info"
                + " ADD COLUMN _is_already_hi INT";

        sqLiteDatabase.execSQL(sql);

    }

    /**
     * Like the other upgrades, this may run only once per database. _is_notice is declared TEXT,
     * unlike the INT flag beside it.
     */
    public static void addFanNoticeColumns(SQLiteDatabase sqLiteDatabase) {
        String sql =  "ALTER TABLE message_info"
                + " ADD COLUMN _is_fan INT";
        sqLiteDatabase.execSQL(sql);

        sql ="ALTER TABLE message_info"
                + " ADD COLUMN _is_notice TEXT";
        sqLiteDatabase.execSQL(sql);
    }

}

/*
 * Creates and opens the download_file.db database at version 1, holding the single Download table
 * that DownloadDao reads and writes.
 */
package com.studio.autoupdate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库表辅助工具类
 *
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "download_file.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created, and IF NOT EXISTS keeps it
        // harmless if the table already exists. _id INTEGER PRIMARY KEY makes _id the rowid, which
        // is the value insert returns. These column names must match the strings used in
        // DownloadDao, since both sides refer to them by name.
        String sql = "CREATE TABLE IF NOT EXISTS Download (" + "_id INTEGER PRIMARY KEY,"// id
                + "key TEXT,"// 下载的key
                + "filePath TEXT,"// 文件路径
                + "fileName TEXT,"// 文件名
                + "fileSize INTEGER,"// 文件长度
                + "haveRead INTEGER,"// 已下载长度
                + "mimeType TEXT,"// 文件类型
                + "state INTEGER,"// 状态
                + "classid INTEGER,"// 区分的ID
                + "ext1 TEXT,"// 扩展字段1
                + "ext2 TEXT,"// 扩展字段2
                + "ext3 TEXT,"// 扩展字段3
                + "ext4 TEXT,"// 扩展字段4
                + "ext5 TEXT,"// 扩展字段5
                + "createAt INTEGER," + "modifiedAt INTEGER);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

/*
 * Stores download tasks in the Download table of a SQLite database and maps rows back to
 * DownloadTask objects. A single process-wide instance, made on the first getInstance call, owns
 * the DownloadDbHelper that opens the database. insert writes a new row and updateByKey rewrites
 * the rows whose key column matches. Both query overloads run a select whose cursor cursorToList
 * turns into a list and then closes.
 */
package com.studio.autoupdate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.studio.autoupdate.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件的数据库工具类
 *
 */
public class DownloadDao extends ContextHolder<DownloadTask> {


    /**
     * Each method asks this helper for a writable database on every call rather than holding one
     * open.
     */
    private DownloadDbHelper dbHelper;
    private static DownloadDao instance;

    private DownloadDao(Context context) {
        super(context);
        dbHelper = new DownloadDbHelper(context);
    }

    /**
     * Returns the DownloadDao instance
     *
     * @param context
     * @return the singleton DownloadDao instance
     */
    public synchronized static DownloadDao getInstance(Context context) {
        // The Context of the first caller is the one kept; later calls ignore their argument.
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /**
     * Reads every row into a DownloadTask, looking each column up by name, so
     * getColumnIndexOrThrow throws IllegalArgumentException if the query omitted any listed
     * column. Returns null for a null cursor and an empty list for a cursor with no rows, because
     * isAfterLast is then true at once. The cursor is closed here, so callers must not use it
     * afterwards; createAt and modifiedAt are not read.
     */
    public static List<DownloadTask> cursorToList(Cursor cursor) {
        List<DownloadTask> result = null;
        if (cursor != null) {
            result = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadTask info = new DownloadTask();
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                info.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                info.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                info.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                info.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                info.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                info.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                info.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                info.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                info.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
                info.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
                info.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
                info.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
                info.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
                result.add(info);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the number of rows changed, which is 0 when where matches nothing; a null where
     * updates every row.
     */
    public long update(ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("Download", values, where, whereArgs);
    }

    /**
     * Writes every field but the id, letting SQLite assign _id, and returns that new row id, or -1
     * if the insert fails. createAt and modifiedAt stay null. Nothing in the schema makes key
     * unique, so inserting a task whose key already exists adds a second row.
     */
    public long insert(DownloadTask mDownloadTask) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("filePath", mDownloadTask.getFilePath());
        values.put("fileName", mDownloadTask.getFileName());
        values.put("fileSize", mDownloadTask.getFileSize());
        values.put("mimeType", mDownloadTask.getMimeType());
        values.put("haveRead", mDownloadTask.getHaveRead());
        values.put("state", mDownloadTask.getState());
        values.put("key", mDownloadTask.getKey());
        values.put("classid", mDownloadTask.getClassId());
        values.put("ext1", mDownloadTask.getExt1());
        values.put("ext2", mDownloadTask.getExt2());
        values.put("ext3", mDownloadTask.getExt3());
        values.put("ext4", mDownloadTask.getExt4());
        values.put("ext5", mDownloadTask.getExt5());
        return db.insert("Download", null, values);
    }

    /**
     * Rewrites the same columns as insert except key, which only selects rows, so every row
     * sharing the key is changed. Returns -1 without touching the database when key is null,
     * otherwise the count of rows changed.
     */
    public long updateByKey(DownloadTask mDownloadTask, String key) {
        long lReturn = -1;
        if (key != null) {
            String[] whereArgs = {key};
            ContentValues values = new ContentValues();
            values.put("filePath", mDownloadTask.getFilePath());
            values.put("fileName", mDownloadTask.getFileName());
            values.put("fileSize", mDownloadTask.getFileSize());
            values.put("mimeType", mDownloadTask.getMimeType());
            values.put("haveRead", mDownloadTask.getHaveRead());
            values.put("state", mDownloadTask.getState());
            values.put("classid", mDownloadTask.getClassId());
            values.put("ext1", mDownloadTask.getExt1());
            values.put("ext2", mDownloadTask.getExt2());
            values.put("ext3", mDownloadTask.getExt3());
            values.put("ext4", mDownloadTask.getExt4());
            values.put("ext5", mDownloadTask.getExt5());
            lReturn = update(values, "key = ? ", whereArgs);
        }
        return lReturn;
    }

    /**
     * Same query with no row limit.
     */
    public List<DownloadTask> query(String selection, String[] selectionArgs, String sortOrder) {
        return query(selection, selectionArgs, sortOrder, 0);
    }

    /**
     * A limit of 0 or less passes null, so all matching rows come back; for example, limit 5
     * becomes the LIMIT string "5". Passing null for the columns selects every column, which
     * cursorToList needs.
     */
    public List<DownloadTask> query(String selection, String[] selectionArgs, String sortOrder, int limit) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query("Download", null, selection, selectionArgs, null, null, sortOrder,
                limit > 0 ? String.valueOf(limit) : null);
        return cursorToList(c);
    }
}

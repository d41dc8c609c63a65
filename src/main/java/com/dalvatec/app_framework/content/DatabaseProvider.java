/*
 * Abstract content provider backed by a SQLite database named by config_name meta-data (default
 * main.db) and versioned by getVersion. Every request URI goes through ParsedUri, which yields a
 * table and an optional row id; a row id replaces the caller's selection with an _id match. After
 * writes that change rows, observers are notified on the request URI with a type query parameter,
 * so they can tell inserts, updates and deletes apart. onCreate must run first, because it builds
 * the helper and publishes the authority used by getTableUri.
 */
package com.dalvatec.app_framework.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.Locale;

public abstract class DatabaseProvider extends ConfigProvider {

    /**
     * Static so getTableUri works without an instance; empty until onCreate runs, and shared by
     * every subclass in the process.
     */
    private static String authority3 = "";

    private DatabaseHelper helper;

    public static Uri getTableUri(String table) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority3 + File.separator
                + table);
    }

    public SQLiteOpenHelper getDatabaseHelper() {
        return helper;
    }

    protected abstract void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;

        // All rows go into one transaction, so either every non-null ContentValues is stored or
        // none is.
        SQLiteDatabase database = helper.getWritableDatabase();
        final ParsedUri parsed = new ParsedUri(uri);
        database.beginTransaction();
        try {
            for (ContentValues contentValues : values) {
                if (contentValues == null) {
                    continue;
                }

                // A failed insert rolls back the whole transaction.
                if (database.insert(parsed.table, null, contentValues) < 0) {
                    return 0;
                }
                count++;
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // A single notification without a row id covers the whole batch.
        if (count > 0) {
            parsed.notifyTypeChanged(UriArgs.TYPE_INSERT);
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ParsedUri parsed = new ParsedUri(uri);
        int rowCount = database.delete(parsed.table, parsed.selectionFor(selection),
                parsed.selectionArgsFor(selectionArgs));
        if (rowCount > 0) {
            parsed.notifyTypeChanged(UriArgs.TYPE_DELETE);
        }

        return rowCount;
    }

    @Override
    public String getType(Uri uri) {
        ParsedUri parsed = new ParsedUri(uri);
        if (parsed.id == -1) {
            return "vnd.android.cursor.dir/" + parsed.table;
        } else {
            return "vnd.android.cursor.item/" + parsed.table;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;

        SQLiteDatabase database = helper.getWritableDatabase();
        ParsedUri parsed = new ParsedUri(uri);
        long id = database.insert(parsed.table, null, values);
        // SQLite returns -1 on failure; then nothing is notified and null is returned. On success,
        // the new id is appended to both the notified URI and the returned URI.
        if (id > 0) {
            parsed.notifyRowChanged(id, UriArgs.TYPE_INSERT);

            result = ContentUris.withAppendedId(uri, id);
        }

        return result;
    }

    @Override
    public boolean onCreate() {
        boolean result = false;

        final Context context = getContext();
        if (context != null) {
            loadProviderInfo(context);
            // Passing the current static value as the default keeps it when the manifest gave no
            // authority.
            authority3 = super.getAuthority(authority3);

            helper = new DatabaseHelper(context);

            result = true;
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase database = helper.getReadableDatabase();
        ParsedUri parsed = new ParsedUri(uri);
        return database.query(parsed.table, projection, parsed.selectionFor(selection),
                parsed.selectionArgsFor(selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ParsedUri parsed = new ParsedUri(uri);
        int rowCount = database.update(parsed.table, values, parsed.selectionFor(selection),
                parsed.selectionArgsFor(selectionArgs));
        if (rowCount > 0) {
            parsed.notifyTypeChanged(UriArgs.TYPE_UPDATE);
        }

        return rowCount;
    }

    private final class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper(Context context) {
            super(context, getConfigName("main.db"), null, getVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new database is treated as an upgrade from version 0, so subclasses keep every
            // schema step in onUpgradeDatabase.
            onUpgrade(db, 0, getVersion());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgradeDatabase(db, oldVersion, newVersion);
        }
    }

    // Splits a content URI into its table name and an optional row id.
    public final class ParsedUri {

        final long id;

        public final String table;

        private final Uri uri;

        ParsedUri(Uri uri) {
            this.uri = uri;

            List<String> segments = uri.getPathSegments();
            if (segments.size() == 1) {
                table = segments.get(0);
                id = -1;
            } else if (segments.size() == 2) {
                table = segments.get(0);
                id = segments.get(1) == null ? -1 : Long.parseLong(segments.get(1));
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        String selectionFor(String selection) {
            // With a row id, the caller's selection is dropped; selectionArgsFor drops the args
            // too, so the two stay consistent.
            if (id != -1) {
                selection = String.format(Locale.US, "_id=%d", id);
            }

            return selection;
        }

        void notifyTypeChanged(int type) {
            notifyRowChanged(-1, type);
        }

        void notifyRowChanged(long id, int type) {
            final Context context = getContext();
            if (context != null) {
                Uri.Builder builder =
                        uri.buildUpon().appendQueryParameter(UriArgs.TYPE,
                                Integer.toString(type));

                if (id != -1) {
                    builder.appendEncodedPath(String.valueOf(id));
                }

                context.getContentResolver().notifyChange(builder.build(), null);
            }
        }

        String[] selectionArgsFor(String[] selectionArgs) {
            if (id != -1) {
                selectionArgs = null;
            }

            return selectionArgs;
        }
    }
}

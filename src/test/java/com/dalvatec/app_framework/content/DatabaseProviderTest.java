/*
 * Robolectric tests of DatabaseProvider through a subclass that creates one note table, reached
 * only through a ContentResolver. Each test first registers the provider under a fixed authority.
 * It then drives insert, update, query, delete, bulk insert, change notification and MIME types
 * through table and row URIs built by DatabaseProvider.getTableUri.
 */
package com.dalvatec.app_framework.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.dalvatec.app_framework.FrameworkTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class DatabaseProviderTest {

    public static class NotesProvider extends DatabaseProvider {
        @Override
        protected void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This is the only place the note table is created, so every test depends on the
            // provider calling this hook when it opens a fresh database.
            db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT)");
        }
    }

    private static ContentResolver notesResolver() {
        Context context = RuntimeEnvironment.getApplication();
        // The provider reads its authority from its declaration, as a manifest entry gives it.
        shadowOf(context.getPackageManager()).addProviderIfNotPresent(
                new ComponentName(context, NotesProvider.class)).authority = "com.zaltatro.dalvatec.test.notes";
        // Creates the provider under the same authority given to its declaration above, which is
        // the authority getTableUri must return.
        Robolectric.setupContentProvider(NotesProvider.class, "com.zaltatro.dalvatec.test.notes");
        return context.getContentResolver();
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRows() {
        ContentResolver resolver = notesResolver();
        Uri table = DatabaseProvider.getTableUri("note");
        // The authority getTableUri builds must match the one registered above, or the resolver
        // calls would reach no provider of this test.
        assertEquals("com.zaltatro.dalvatec.test.notes", table.getAuthority());

        ContentValues values = new ContentValues();
        values.put("text", "first");
        Uri row = resolver.insert(table, values);
        values.put("text", "second");
        resolver.insert(table, values);
        // parseId reads the id from the last segment of the returned row URI; the update below
        // targets that row directly.
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);

        values.put("text", "edited");
        // An update through a row URI with no selection must touch only that one row, so the count
        // is 1 even though two rows exist.
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor cursor = resolver.query(table, new String[]{"text"}, null, null, "_id")) {
            // Sorted by _id, the first row is the first insert, so it must carry the edited text
            // while the second keeps its own.
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("edited", cursor.getString(0));
        }

        // The selection argument binds to the ?, so only the row whose text is second matches and
        // is deleted.
        assertEquals(1, resolver.delete(table, "text=?", new String[]{"second"}));
        try (Cursor cursor = resolver.query(table, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void bulkInsertCountsOnlyRowsInsertedAndNotifiesTheTable() {
        ContentResolver resolver = notesResolver();
        Uri table = DatabaseProvider.getTableUri("note");
        boolean[] notified = {false};
        // With a null handler the observer's onChange is called directly on whatever thread
        // delivers the change; the one-element array lets the anonymous class set the flag.
        resolver.registerContentObserver(table, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });

        ContentValues values = new ContentValues();
        values.put("text", "only");
        // The null entry in the array is skipped, so the count is 1 rather than 2: bulkInsert must
        // report only the rows actually written.
        assertEquals(1, resolver.bulkInsert(table, new ContentValues[]{values, null}));
        // Lets any change notification queued on the main looper reach the observer before the
        // flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified[0]);
    }

    @Test
    public void tableUriIsADirTypeAndRowUriAnItemType() {
        ContentResolver resolver = notesResolver();
        Uri table = DatabaseProvider.getTableUri("note");
        // A table URI must map to a directory MIME type and the same URI with an appended id to an
        // item type; row 1 need not exist for getType.
        assertTrue(resolver.getType(table).startsWith("vnd.android.cursor.dir/"));
        assertTrue(resolver.getType(ContentUris.withAppendedId(table, 1)).startsWith("vnd.android.cursor.item/"));
    }
}

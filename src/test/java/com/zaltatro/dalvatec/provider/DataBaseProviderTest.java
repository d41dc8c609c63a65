package com.zaltatro.dalvatec.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.record.video.VideoTable;
import com.zaltatro.dalvatec.provider.message.MessageChatTable;
import com.zaltatro.dalvatec.provider.message.MessageInfoTable;
import com.zaltatro.dalvatec.provider.schema.SongTableSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseProviderTest {

    @Test
    public void freshInstallBuildsEveryTableThroughAllMigrationsAndMarksNewUser() {
        DataBaseProvider provider = Robolectric.setupContentProvider(DataBaseProvider.class);

        // The default of -1 keeps an unset preference from passing as 0.
        assertEquals(0, PreferenceStore.getInt("over_install", -1));
        SQLiteDatabase db = provider.getDatabaseHelper().getReadableDatabase();
        assertEquals(8, db.getVersion());
        assertTrue(columns(db, "song").contains("_teach_video"));
        assertTrue(columns(db, "message_chat").contains("_video_thumb_url"));
        assertTrue(columns(db, "message_info").contains("_is_notice"));
        assertTrue(columns(db, "video").contains("_path"));
    }

    @Test
    public void oldDatabaseIsUpgradedKeepingItsRowsAndMarksAnOldUser() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the file first means the provider finds exactly the version 4 database built
        // below, not one left by another test.
        context.deleteDatabase("main.db");
        // a version 4 database, as an install of that version left it (with no new-user flag yet)
        PreferenceStore.remove("over_install");
        // The file is built directly with SQLiteDatabase, outside the provider, so the provider's
        // helper finds an existing database and upgrades it instead of creating it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("main.db"), null);
        MessageChatTable.createTable(old);
        MessageInfoTable.createTable(old);
        VideoTable.createTable(old);
        SongTableSchema.createSongTable(old);
        MessageChatTable.addUserTypeColumn(old);
        MessageInfoTable.addUserTypeColumn(old);
        MessageChatTable.addEmotionColumn(old);
        MessageChatTable.addMessageIdColumn(old);
        // One row goes in before the upgrade so the test can show that the migrations keep data
        // and do not recreate the tables.
        old.execSQL("INSERT INTO message_chat (_user_id, _message, _message_id) VALUES (7, 'hello', 'm1')");
        // The helper compares this stored user_version with 8, so the migration steps from 4 up to
        // 8 run.
        old.setVersion(4);
        old.close();

        DataBaseProvider provider = Robolectric.setupContentProvider(DataBaseProvider.class);

        assertEquals(1, PreferenceStore.getInt("over_install", -1));
        SQLiteDatabase db = provider.getDatabaseHelper().getReadableDatabase();
        assertEquals(8, db.getVersion());
        assertTrue(columns(db, "message_chat").containsAll(Arrays.asList("_to_user_age", "_web_url", "_video_thumb_url")));
        assertTrue(columns(db, "message_info").contains("_is_notice"));
        assertTrue(columns(db, "song").contains("_teach_video"));
        Cursor cursor = db.rawQuery("SELECT _message FROM message_chat WHERE _message_id = ?", new String[]{"m1"});
        assertTrue(cursor.moveToFirst());
        assertEquals("hello", cursor.getString(0));
        cursor.close();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(1));
        }
        cursor.close();
        return names;
    }
}

package com.zaltatro.dalvatec.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.content.SharePreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.zaltatro.dalvatec.TestApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DataBaseProviderTest {

    @Test
    public void freshInstallBuildsEveryTableThroughAllMigrationsAndMarksNewUser() {
        Robolectric.setupContentProvider(SharePreferencesProvider.class);
        DataBaseProvider provider = Robolectric.setupContentProvider(DataBaseProvider.class);

        assertEquals(0, PreferenceStore.getInt("over_install", -1));
        SQLiteDatabase db = provider.getDatabaseHelper().getReadableDatabase();
        assertEquals(8, db.getVersion());
        assertTrue(columns(db, "song").contains("_teach_video"));
        assertTrue(columns(db, "message_chat").contains("_video_thumb_url"));
        assertTrue(columns(db, "message_info").contains("_is_notice"));
        assertTrue(columns(db, "video").contains("_path"));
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

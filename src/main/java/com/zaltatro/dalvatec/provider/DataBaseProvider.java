/*
 * Builds and migrates the app's local SQLite schema one version step at a time, and records in
 * preferences whether the install began fresh or came from an older database. onUpgradeDatabase
 * walks every version from oldVersion + 1 up to newVersion and applies each step's table changes
 * in order. The "over_install" preference is shared with onCreate, which opens the database early
 * while that flag is still unset, so the migration runs and writes it.
 */
package com.zaltatro.dalvatec.provider;

import android.database.sqlite.SQLiteDatabase;

import com.dalvatec.app_framework.content.DatabaseProvider;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.record.video.VideoTable;
import com.zaltatro.dalvatec.provider.message.MessageChatTable;
import com.zaltatro.dalvatec.provider.message.MessageInfoTable;
import com.zaltatro.dalvatec.provider.schema.SongTableSchema;
import com.dalvatec.utils.Logger;

public class DataBaseProvider extends DatabaseProvider {
    /**
     * Example: an upgrade from version 3 to 8 runs steps 4 through 8 in turn, so each step may
     * assume the columns from earlier steps already exist. Versions above 8 match no case and
     * change nothing.
     */
    @Override
    protected void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 取老数据库标识
        int status = PreferenceStore.getInt("over_install", -1);
        // 根据新旧版本号，进行对应的逻辑操作(调用对应的方法)
        for (int i = oldVersion + 1; i <= newVersion; ++i) {
            switch (i) {
                case 1: {
                    // 新建数据库
                    MessageChatTable.createTable(db);
                    MessageInfoTable.createTable(db);
                    VideoTable.createTable(db);
                    SongTableSchema.createSongTable(db);

                    // Step 1 runs only when oldVersion is 0, so a fresh database marks the user as
                    // new (0). Because status is now 0, step 6 later in the same loop leaves the
                    // flag alone.
                    if (status == -1) {
                        // 设置新用户
                        status = 0;
                        PreferenceStore.putInt("over_install", 0);
                    }
                    break;
                }
                case 2: {
                    MessageChatTable.addUserTypeColumn(db);
                    MessageInfoTable.addUserTypeColumn(db);
                    break;
                }
                case 3: {
                    MessageChatTable.addEmotionColumn(db);
                    break;
                }
                case 4: {
                    MessageChatTable.addMessageIdColumn(db);
                    break;
                }
                case 5: {
                    MessageChatTable.addToUserProfileColumns(db);
                    MessageInfoTable.addUserInfoColumns(db);
                    break;
                }
                case 6: {
                    // 覆盖安装的老用户
                    if (status == -1) {
                        status = 1;
                        PreferenceStore.putInt("over_install", 1);
                    }
                    MessageChatTable.addWebUrlColumn(db);
                    break;
                }
                case 7: {
                    MessageInfoTable.addFanNoticeColumns(db);
                    MessageChatTable.addVideoThumbUrlColumn(db);
                    break;
                }
                case 8: {
                    SongTableSchema.addTeachVideoColumn(db);
                    break;
                }
            }
        }

        // status here is -1, 0 or 1: the stored flag, or the value set by step 1 or step 6 in this
        // pass.
        Logger.info("wqYuan", "over install status[" + status + "]");
    }

    @Override
    public boolean onCreate() {
        boolean result = super.onCreate();

        // 新用户/老用户标识
        int over_install = PreferenceStore.getInt("over_install", -1);
        // Only while the flag is still unset. Once a migration has written it, later starts skip
        // this early open.
        if (over_install == -1) {
            getDatabaseHelper().getReadableDatabase(); // 打开数据库以触发建表/升级，写入新老用户标识
        }

        return result;
    }
}

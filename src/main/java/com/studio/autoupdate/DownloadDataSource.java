/*
 * Adapts DownloadDao to the TaskSource operations, fetching the shared DAO instance with the
 * stored context on each call.
 */
package com.studio.autoupdate;

import android.content.Context;

import com.studio.autoupdate.download.DownloadTask;
import com.studio.autoupdate.download.TaskSource;

import java.util.List;

public class DownloadDataSource extends TaskSource {

    private Context context;

    public DownloadDataSource(Context context) {
        this.context = context;
    }

    @Override
    public long insert(DownloadTask mDownloadTask) {
        return DownloadDao.getInstance(context).insert(mDownloadTask);
    }

    @Override
    public List<DownloadTask> query(String selection, String[] selectionArgs) {
        // No sort order is passed, so rows come back in whatever order SQLite returns.
        return DownloadDao.getInstance(context).query(selection, selectionArgs, null);
    }

    @Override
    public boolean update(DownloadTask downloadTask) {
        // Matches rows by the task's own key; the result is true only if at least one row changed,
        // so a null key (DAO returns -1) or an unknown key gives false.
        return DownloadDao.getInstance(context).updateByKey(downloadTask, downloadTask.getKey()) > 0;
    }
}

package com.studio.autoupdate.download;

import java.util.List;

/**
 * Where DownloadManager keeps its tasks, found by their key.
 */
public abstract class TaskSource {

    /**
     * Returns the new row id, or -1.
     */
    public abstract long insert(DownloadTask downloadTask);

    public abstract List<DownloadTask> query(String selection, String[] selectionArgs);

    public abstract boolean update(DownloadTask downloadTask);
}

package com.zaltatro.dalvatec.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalvatec.app_framework.content.UriBuilder;
import com.dalvatec.utils.NetworkUtils;
import com.dalvatec.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * One row of a download table, run on the service's executor; its state is written back to the row
 * through updateRecord.
 */
public abstract class DownloadTask implements Runnable {
    private final ContentResolver resolver;
    private final Uri uri;
    protected final long taskId;
    private final String table;
    private Future<?> future;
    protected volatile boolean cancelled;
    /**
     * Set by complete(): the row is done, and what the task does after it is not cancelled.
     */
    private volatile boolean completed;

    /**
     * Starts at -1 so the first reported value always differs from it.
     */
    private int progress = -1;
    private long lastUpdateTime;


    public DownloadTask(ContentResolver resolver, Uri uri, long taskId, String tableName) {
        this.resolver = resolver;
        this.uri = uri;
        this.taskId = taskId;

        this.table = tableName;
    }

    /**
     * Sets the flag polled by run loops and interrupts the running future, if started and not
     * completed.
     */
    public final void cancel() {
        if (completed) {
            return;
        }
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    protected abstract void onProgress(int value);

    // With fire set, the update carries 73776 so the service's observer ignores it.
    public final void updateRecord(ContentValues values, boolean fire) {
        resolver.update(UriBuilder.forUri(uri).setId(taskId).setWhat(fire ? 73776 : -1).build(), values, null, null);
    }

    protected abstract void loadFromCursor(Cursor cursor);

    /**
     * Marks the row pending with zeroed sizes and progress, flagged so the observer skips it, then
     * submits the task, so what the task writes comes after.
     */
    public void start(ExecutorService executor) {
        lastUpdateTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("status", 100);
        values.put("cache_size", 0);
        values.put("file_size", 0);
        values.put("progress", 0);
        updateRecord(values, true);
        this.future = executor.submit(this);
    }

    public void complete() {

        Logger.debug("devTag", "done  ===== ");

        completed = true;
        ContentValues values = new ContentValues();
        values.put("time_stamp", System.currentTimeMillis());
        values.put("progress", 100);
        values.put("status", 200);
        // Unflagged, so the observer rescans; the row has left status 100, freeing a slot for the
        // next pending row.
        updateRecord(values, false);
    }

    public void updateProgress(int value) {
        long now = System.currentTimeMillis();
        // Written only when the value changed and more than 100 ms passed since the last write or
        // start.
        if (now - lastUpdateTime > 100 && this.progress != value) {
            Logger.debug("devTag", value + "  ---- ");
            ContentValues values = new ContentValues();
            values.put("progress", value);
            updateRecord(values, true);

            lastUpdateTime = now;
            this.progress = value;
            onProgress(value);
        }
    }

    public void fail() {
        ContentValues values = new ContentValues();
        values.put("time_stamp", System.currentTimeMillis());
        Logger.debug("devTag", "error  ===== ");
        // 300 when cancelled; otherwise -1 with a network connection and -2 without.
        if (cancelled) {
            values.put("status", 300);
        } else {
            values.put("status", NetworkUtils.isNetworkAvailable() ? -1 : -2);
        }
        updateRecord(values, false);
    }
}

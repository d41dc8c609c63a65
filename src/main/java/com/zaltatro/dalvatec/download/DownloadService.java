/*
 * Runs lyric and audio downloads for database tables, driven by a content observer on each table's
 * URI. startTable sends a table name to the service, and onStart registers the observer once per
 * table and scans at once. Each later change rescans that table for its oldest three status-100
 * rows. Each matching row keeps the task already running for its id or gets a new
 * LyricDownloadTask, and tasks whose rows dropped out are cancelled. All access to tasksByTable
 * and finishedTasks happens on one HandlerThread, and an idle check stops the service once no
 * table has tasks.
 */
package com.zaltatro.dalvatec.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.BaseColumns;

import com.dalvatec.app_framework.BaseApplication;
import com.dalvatec.app_framework.content.UriArgs;
import com.zaltatro.dalvatec.provider.DataBaseProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class DownloadService extends Service {

    /**
     * Starts the service, or reaches the running instance, with the table name in the "table"
     * extra.
     */
    public static void startTable(String table) {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("table", table);
        context.startService(intent);
    }

    /**
     * Limits each scan to the three oldest rows by time_stamp, so at most three tasks are kept per
     * table.
     */
    private final String sortOrder = "time_stamp ASC LIMIT 3";
    private volatile Handler handler;
    private ContentObserver observer;
    /**
     * Tasks kept for each table after its last scan; a key exists from registration until a scan
     * leaves that table with no tasks.
     */
    private final HashMap<String, List<DownloadTask>> tasksByTable = new HashMap<>();
    /**
     * Scratch list for one scan: it gathers the tasks matching current rows and is emptied once it
     * has replaced the table's list.
     */
    private final List<DownloadTask> finishedTasks = new ArrayList<>();

    /**
     * Zero core threads, no thread limit and a SynchronousQueue: each submitted task gets a thread
     * at once, and idle threads end after 60 seconds.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), Util.threadFactory("DownloadTask", false));

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("Thread-hid-" + hashCode());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Built on the handler, so onChange runs on the same HandlerThread as the posted runnables
        // that touch the shared maps.
        observer = new ContentObserver(handler) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                UriArgs args = new UriArgs(uri);
                // Updates the running tasks write with the 73776 flag are skipped.
                if (args.what == 73776) return;
                Uri tableUri = DataBaseProvider.getTableUri(args.table);
                // A null list means the table was never registered or its tasks ran out, and such
                // changes are ignored.
                List<DownloadTask> tasks = tasksByTable.get(args.table);
                if (tasks != null) {
                    // DownloadTask.start writes status 100, so rows whose tasks are already
                    // running still match and keep their task.
                    Cursor cursor = getContentResolver().query(tableUri, null,
                            "status=100", null, sortOrder);
                    if (cursor != null) {
                        int id_id = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                        int s_id = cursor.getColumnIndexOrThrow("status");
                        while (cursor.moveToNext()) {
                            long taskId = cursor.getLong(id_id);
                            cursor.getInt(s_id);
                            DownloadTask nativeTask = null;
                            // A matching task keeps running and moves to the scratch list, so the
                            // cancel loop below does not reach it.
                            for (int i = 0; i < tasks.size(); i++) {
                                DownloadTask task = tasks.get(i);
                                if (task.taskId == taskId) {
                                    nativeTask = tasks.remove(i);
                                    finishedTasks.add(nativeTask);
                                }
                            }
                            // A row without a task gets a new one; start marks the row with the
                            // skip flag before submitting the task to the executor.
                            if (nativeTask == null) {
                                DownloadTask task = new LyricDownloadTask(getContentResolver(), tableUri, taskId, args.table);
                                task.loadFromCursor(cursor);
                                task.start(executor);
                                finishedTasks.add(task);
                            }
                        }
                        cursor.close();
                    }
                    // The tasks left here are those whose rows no longer match, for example after
                    // complete() wrote status 200; cancel() does nothing for a completed task.
                    for (DownloadTask task : tasks) {
                        task.cancel();
                    }
                    tasks.clear();
                    tasks.addAll(finishedTasks);
                    finishedTasks.clear();
                    // Dropping the empty table lets idleStopper stop the service.
                    if (tasks.isEmpty()) {
                        tasksByTable.remove(args.table);
                    }
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Every five minutes (300000 ms) this stops the service if no table has tasks, and otherwise
     * schedules itself again.
     */
    final Runnable idleStopper = new Runnable() {
        @Override
        public void run() {
            if (tasksByTable.isEmpty()) {
                stopSelf();
            } else {
                handler.postDelayed(this, 300000);
            }
        }
    };

    @Override
    public void onStart(final Intent intent, int startId) {
        // onStart is reached through the default onStartCommand below; a null intent, as after a
        // sticky restart, carries no table.
        String table = intent == null ? null : intent.getStringExtra("table");
        if (table != null) {
            final String tableName = table;
            // Posted at the front of the queue so registration runs ahead of queued work; a table
            // that is already present is left alone.
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (!tasksByTable.containsKey(tableName)) {
                        tasksByTable.put(tableName, new ArrayList<DownloadTask>());
                        Uri uri = DataBaseProvider.getTableUri(tableName);
                        getContentResolver().registerContentObserver(uri, true, observer);
                        // onChange is called directly for the first scan, since registering an
                        // observer delivers no change by itself.
                        observer.onChange(false, uri);
                    }
                }
            });
            // Each start with a table pushes the idle check five minutes further out.
            handler.removeCallbacks(idleStopper);
            handler.postDelayed(idleStopper, 300000);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default implementation forwards to onStart, and START_STICKY asks the system to
        // recreate the service after it is killed.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
}

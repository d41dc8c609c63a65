/*
 * Runs each download on a thread pool and records its progress in a TaskSource keyed by the
 * caller's key. dispatch refuses a key that is already running; download looks up or inserts the
 * task, reports an already complete file at once, and otherwise calls transfer, retrying as the
 * config allows. transfer resumes with a Range request when allowed, appends or overwrites
 * depending on the server's answer, and saves the task each time the whole-number percentage
 * changes. Listener calls are made on the pool thread.
 */
package com.studio.autoupdate.engine;

import android.util.Log;

import com.studio.autoupdate.download.DownloadRequest;
import com.studio.autoupdate.download.DownloadTask;
import com.studio.autoupdate.download.NetworkConfig;
import com.studio.autoupdate.download.NetworkType;
import com.studio.autoupdate.download.TaskSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads URLs into files on its own threads and keeps each task, by key, in the task store, so
 * that a broken download resumes where it stopped and a finished one is not fetched again.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private final TaskSource store;
    private final boolean debug;
    /**
     * A subclass that overrides nothing, so all the defaults in NetworkConfig apply until
     * setConfig is called.
     */
    private NetworkConfig config = new NetworkConfig() {
    };
    /**
     * Created at the first dispatch after construction or shutdown, so the config's thread count
     * is read only at that moment.
     */
    private ExecutorService executor;
    /**
     * Keys with a download queued or in progress; they are guarded by this object's lock, and the
     * worker removes its key when it finishes.
     */
    private final Set<String> running = new HashSet<>();

    public DownloadManager(TaskSource store, boolean debug) {
        this.store = store;
        this.debug = debug;
    }

    public synchronized void setConfig(NetworkConfig config) {
        this.config = config;
    }

    /**
     * Starts fetching url into the request's file under key. Returns false when the network
     * does not allow it or the key is being downloaded already.
     */
    public synchronized boolean dispatch(final String url, final String key, final DownloadRequest request) {
        if (!config.isNetworkAvailable()
                || (config.isWifiOnly() && config.getNetworkType() != NetworkType.WIFI)
                || !running.add(key)) {
            return false;
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, config.getThreadCount()));
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, key, request);
                } finally {
                    synchronized (DownloadManager.this) {
                        running.remove(key);
                    }
                }
            }
        });
        return true;
    }

    public synchronized void shutdown() {
        if (executor != null) {
            // Interrupts running downloads, which stops their retries; the next dispatch creates a
            // new pool.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void download(String url, String key, DownloadRequest request) {
        File file = new File(request.getFilePath());
        DownloadTask task = findTask(key);
        if (task == null) {
            task = new DownloadTask();
            task.setKey(key);
            task.setFilePath(file.getPath());
            task.setFileName(file.getName());
            task.setState(DownloadTask.STATE_DOWNLOADING);
            task.setId(store.insert(task));
        }
        DownloadRequest.Listener listener = request.getListener();
        // A completed task is trusted only when the requested path matches the stored one and the
        // file is non-empty with exactly the recorded size; otherwise it is fetched again.
        if (task.getState() == DownloadTask.STATE_COMPLETED && file.getPath().equals(task.getFilePath())
                && file.length() > 0 && file.length() == task.getFileSize()) {
            listener.onComplete(task);
            return;
        }
        task.setFilePath(file.getPath());
        task.setFileName(file.getName());
        // Attempt 0 is the first try, so a retryCount of 2 allows up to three transfers, with the
        // retry interval between them.
        for (int attempt = 0; ; attempt++) {
            try {
                transfer(url, task, file, listener);
                task.setState(DownloadTask.STATE_COMPLETED);
                store.update(task);
                listener.onComplete(task);
                return;
            } catch (IOException e) {
                log("download " + url + " failed: " + e);
                if (attempt >= config.getRetryCount() || Thread.currentThread().isInterrupted()) {
                    break;
                }
                try {
                    Thread.sleep(config.getRetryInterval());
                } catch (InterruptedException interrupted) {
                    break;
                }
            }
        }
        task.setState(DownloadTask.STATE_FAILED);
        store.update(task);
        listener.onFailed(task);
    }

    private DownloadTask findTask(String key) {
        List<DownloadTask> tasks = store.query("key = ?", new String[]{key});
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Fetches the rest of the file: from what is on disk when resuming is allowed, else from
     * the start.
     */
    private void transfer(String url, DownloadTask task, File file, DownloadRequest.Listener listener)
            throws IOException {
        // Resumes from the file's length only when resuming is enabled, the task is not complete
        // and some bytes were recorded; for example, a 4000-byte file sends "bytes=4000-".
        long start = config.isResumeEnabled() && file.exists() && task.getState() != DownloadTask.STATE_COMPLETED
                && task.getHaveRead() > 0 ? file.length() : 0;
        task.setState(DownloadTask.STATE_DOWNLOADING);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            // A 200 means the server sent the whole file despite the Range header, so the file is
            // overwritten from byte 0; only a 206 keeps the offset and appends.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = connection.getContentLengthLong();
            // With a 4000-byte offset and a Content-Length of 6000 the total is 10000; a missing
            // length leaves it at -1.
            task.setFileSize(length < 0 ? -1 : start + length);
            task.setHaveRead(start);
            task.setMimeType(connection.getContentType());
            store.update(task);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            // The buffer is never smaller than 1024 bytes, whatever the config returns.
            byte[] buffer = new byte[Math.max(1024, config.getBufferSize())];
            long reported = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, start > 0)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    task.setHaveRead(task.getHaveRead() + read);
                    long percent = task.getFileSize() > 0 ? task.getHaveRead() * 100 / task.getFileSize() : -1;
                    // The store is written and the listener called only when the whole-number
                    // percent changes, about 101 times at most; with an unknown size the percent
                    // stays -1, so this happens once.
                    if (percent != reported) {
                        reported = percent;
                        store.update(task);
                        listener.onProgress(task);
                    }
                }
            }
            // A short body throws, which leads to a retry; with resuming enabled the retry
            // continues from the bytes already written.
            if (task.getFileSize() >= 0 && task.getHaveRead() != task.getFileSize()) {
                throw new IOException("incomplete: " + task.getHaveRead() + " of " + task.getFileSize());
            }
            // An unknown size becomes the byte count received, which the completed check in
            // download compares against the file length next time.
            task.setFileSize(task.getHaveRead());
        } finally {
            connection.disconnect();
        }
    }

    private void log(String message) {
        // Messages are written when either the constructor flag or the config asks for debugging.
        if (debug || config.isDebug()) {
            Log.d(TAG, message);
        }
    }
}

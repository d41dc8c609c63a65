/*
 * Keeps one updater per application context that checks for a newer version and downloads its APK.
 * check asks the server on a background thread and posts the outcome to the main thread for the
 * check listener. startDownload hands the APK to the download service, trying again every 100 ms
 * until that service has bound, and the request listener turns download-thread callbacks into
 * main-thread progress, install or failure calls for the download listener. downloadingKey holds
 * the key of the download in flight, so a second request for the same version is ignored until it
 * completes or fails.
 */
package com.studio.autoupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studio.autoupdate.download.DownloadRequest;
import com.studio.autoupdate.download.DownloadTask;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.utils.ApkInstaller;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the app server whether a newer version is out and downloads its APK through
 * DownloadService. Results reach the listeners on the main thread.
 */
public class AutoUpdater {

    /**
     * The listener's onCheckResult receives these codes; they are all distinct, so a switch on
     * them cannot mix two cases.
     */
    public static final int EVENT_CHECK_FAILED = 1;
    public static final int EVENT_NO_UPDATE = 2;
    public static final int EVENT_UPDATE = 3;
    public static final int EVENT_FORCE_UPDATE = 7;

    /**
     * The update check, relative to the app server's base URL.
     */
    static final String CHECK_PATH = "show/v1/update/check";
    /**
     * The "code" field the update check's JSON body must carry for its answer to be used.
     */
    private static final int SUCCESS_CODE = 10000;
    /**
     * With the first retry at once and the rest 100 ms apart, binding gets about 49 × 100 = 4900
     * ms before the download is reported as failed.
     */
    private static final int BIND_TRIES = 50;

    private static AutoUpdater instance;

    private final Context context;
    /**
     * Every listener call is posted to this main-thread handler, because the check and download
     * callbacks run on other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpdateListener listener;
    private UpdateListener downloadListener;
    /**
     * Of the form "apk_<versionCode>"; it is set when a dispatch starts and cleared on completion,
     * on failure, or when the dispatch cannot be made.
     */
    private String downloadingKey;

    private AutoUpdater(Context context) {
        this.context = context;
    }

    /**
     * Keeping the application context stops the updater from holding a caller's activity.
     */
    public static synchronized AutoUpdater getInstance(Context context) {
        // one per application: a new one (a test's) does not reach the last one's context
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AutoUpdater(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(UpdateListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Asks the server in the background; the listener hears EVENT_UPDATE or EVENT_FORCE_UPDATE
     * with the new version, EVENT_NO_UPDATE when this one is current, or EVENT_CHECK_FAILED.
     */
    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int event;
                UpdateInfo info = null;
                try {
                    info = requestUpdateInfo();
                    // No newer version, meaning null from the server's data or a versionCode that
                    // is not higher, maps to EVENT_NO_UPDATE; forceUpdate 1 maps to
                    // EVENT_FORCE_UPDATE.
                    event = info == null ? EVENT_NO_UPDATE
                            : info.forceUpdate == 1 ? EVENT_FORCE_UPDATE : EVENT_UPDATE;
                } catch (Exception e) {
                    // Network, JSON and number-parsing errors all end here, including a
                    // non-numeric versionCode.
                    event = EVENT_CHECK_FAILED;
                }
                final int result = event;
                final UpdateInfo found = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCheckResult(result, found);
                        }
                    }
                });
            }
        }, "update-check").start();
    }

    /**
     * Opens the installer with the APK of this version when it has been downloaded already, else
     * downloads it first.
     */
    public void startUpdate(UpdateInfo info) {
        // Clearing the download listener means onComplete finds none and opens the installer
        // straight away, and failures are heard by no one.
        setDownloadListener(null);
        startDownload(info);
    }

    /**
     * Downloads the APK of info; the download listener hears the progress in percent and the
     * file, and when it has none or its onDownloadComplete returns true the installer opens.
     */
    public void startDownload(UpdateInfo info) {
        // One key per version, so version 12 is "apk_12"; a second call for it while it is in
        // flight does nothing.
        String key = "apk_" + info.versionCode;
        if (key.equals(downloadingKey)) {
            return;
        }
        // An absolute url replaces the base URL; a relative one is resolved against it, and a null
        // url resolves to the base itself.
        HttpUrl url = HttpUrl.parse(DalvaTecHttpManager.getBaseUrl()).resolve(info.url == null ? "" : info.url);
        if (url == null) {
            notifyFailed();
            return;
        }
        // Set before dispatching, so repeat calls made while the service is still binding are also
        // ignored.
        downloadingKey = key;
        dispatch(url.toString(), key, new DownloadRequest(getApkFile(info).getPath(), requestListener), 0);
    }

    /**
     * tries 0 asks the service to bind and retries at once; later tries retry every 100 ms until
     * BIND_TRIES is reached.
     */
    private void dispatch(final String url, final String key, final DownloadRequest request, final int tries) {
        if (DownloadServiceClient.isBound()) {
            // A false return from the bound service counts as a failure, so the key is freed for a
            // new attempt.
            if (!DownloadServiceClient.dispatch(url, key, request)) {
                downloadingKey = null;
                notifyFailed();
            }
            return;
        }
        if (tries == 0) {
            DownloadServiceClient.bindRemote(context);
        } else if (tries >= BIND_TRIES) {
            downloadingKey = null;
            notifyFailed();
            return;
        }
        // the service connects on the main thread after this call
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatch(url, key, request, tries + 1);
            }
        }, tries == 0 ? 0 : 100);
    }

    /**
     * Falls back to internal storage when external storage is unavailable. The name is fixed per
     * version (for example "<package>_12.apk"), so a finished download of the same version has the
     * same path and can be found again.
     */
    private File getApkFile(UpdateInfo info) {
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        return new File(dir, context.getPackageName() + "_" + info.versionCode + ".apk");
    }

    private UpdateInfo requestUpdateInfo() throws IOException, PackageManager.NameNotFoundException {
        // The installed versionCode is sent as a query parameter and also compared against the
        // answer below.
        int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        HttpUrl url = HttpUrl.parse(DalvaTecHttpManager.getBaseUrl()).resolve(CHECK_PATH).newBuilder()
                .addQueryParameter("platform", "android")
                .addQueryParameter("version_code", String.valueOf(current))
                .build();
        Request request = new Request.Builder().url(url).build();
        try (Response response = DalvaTecHttpManager.getManager().getNormalHttpClient().newCall(request).execute()) {
            JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
            // A non-2xx status or any code other than SUCCESS_CODE throws, which check reports as
            // EVENT_CHECK_FAILED.
            if (!response.isSuccessful() || body.get("code").getAsInt() != SUCCESS_CODE) {
                throw new IOException("update check answered " + response.code());
            }
            JsonElement data = body.get("data");
            if (data == null || data.isJsonNull()) {
                return null;
            }
            UpdateInfo info = new Gson().fromJson(data, UpdateInfo.class);
            // The server sends versionCode as a string; "13" against an installed 12 yields the
            // info, while "12" yields null and so EVENT_NO_UPDATE.
            return Integer.parseInt(info.versionCode) > current ? info : null;
        }
    }

    private final DownloadRequest.Listener requestListener = new DownloadRequest.Listener() {
        @Override
        public void onProgress(final DownloadTask task) {
            // A size of -1 (unknown) or 0 is skipped, which also keeps the division below from
            // dividing by zero.
            if (task.getFileSize() <= 0) {
                return;
            }
            // For example, 512 of 2048 bytes read gives 25.
            final int progress = (int) (task.getHaveRead() * 100 / task.getFileSize());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadListener != null) {
                        downloadListener.onDownloadProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onComplete(final DownloadTask task) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadingKey = null;
                    // A listener returning false keeps the installer closed; without a listener
                    // the installer always opens.
                    if (downloadListener == null || downloadListener.onDownloadComplete(task.getFilePath())) {
                        ApkInstaller.install(context, task.getFilePath());
                    }
                }
            });
        }

        @Override
        public void onFailed(DownloadTask task) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadingKey = null;
                    notifyFailed();
                }
            });
        }
    };

    /**
     * Only the download listener hears failures; the check listener is never told of them.
     */
    private void notifyFailed() {
        if (downloadListener != null) {
            downloadListener.onDownloadFailed();
        }
    }
}

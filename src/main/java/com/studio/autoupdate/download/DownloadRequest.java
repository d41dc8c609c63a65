package com.studio.autoupdate.download;

/**
 * What the caller wants from one download: the file to write and who hears of it. The listener
 * is called on the download thread.
 */
public class DownloadRequest {

    public interface Listener {
        void onProgress(DownloadTask task);

        void onComplete(DownloadTask task);

        void onFailed(DownloadTask task);
    }

    private final String filePath;
    private final Listener listener;

    public DownloadRequest(String filePath, Listener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public Listener getListener() {
        return listener;
    }
}

/*
 * Callback for download progress, status changes and failure.
 */
package com.zaltatro.dalvatec.song;

public interface DownloadListener {
    void onProgress(int progress);

    void onStatusChanged(int status);

    void onFailed();
}

package com.studio.autoupdate;

/**
 * Results of AutoUpdater, delivered on the main thread. Every method does nothing by default.
 */
public abstract class UpdateListener {

    /**
     * event is one of AutoUpdater's EVENT_* codes; info is null unless an update was found.
     */
    public void onCheckResult(int event, UpdateInfo info) {
    }

    /**
     * Returns whether AutoUpdater should open the installer with the downloaded file.
     */
    public boolean onDownloadComplete(String file) {
        return true;
    }

    public void onDownloadFailed() {
    }

    public void onDownloadProgress(int progress) {
    }
}

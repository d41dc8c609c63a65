package com.studio.autoupdate.download;

import java.util.Hashtable;

/**
 * How DownloadManager fetches: buffer, retries, resume and which networks it may use. These
 * defaults apply when no config is set.
 */
public abstract class NetworkConfig {

    public NetworkType getNetworkType() {
        return NetworkType.UNKNOWN;
    }

    public int getBufferSize() {
        return 0x2000;
    }

    public int getRetryCount() {
        return 0;
    }

    public boolean isCmwap() {
        return false;
    }

    public long getRetryInterval() {
        return 0;
    }

    public boolean isResumeEnabled() {
        return false;
    }

    public boolean isWifiOnly() {
        return false;
    }

    public int getThreadCount() {
        return 1;
    }

    public boolean isNetworkAvailable() {
        return true;
    }

    public Hashtable<String, String> getHeaders() {
        return new Hashtable<>();
    }

    public boolean isDebug() {
        return false;
    }
}

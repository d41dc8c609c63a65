/*
 * Supplies the download engine's network configuration. The connection type, buffer size, cmwap
 * check and availability come from NetworkUtils on each call. Retries, threads, resume, wifi-only,
 * headers and debug are fixed values.
 */
package com.studio.autoupdate;

import android.content.Context;

import com.studio.autoupdate.download.NetworkConfig;
import com.studio.autoupdate.download.NetworkType;

import java.util.Hashtable;

public class NetworkSettings extends NetworkConfig {
    private Context context;

    public NetworkSettings(Context context) {
        this.context = context;
    }

    private boolean isG2Network() {
        return getNetworkType() == NetworkType.G2;
    }

    @Override
    public NetworkType getNetworkType() {
        // Maps the strings from NetworkUtils to the enum, with "unknown" and any other string
        // becoming UNKNOWN; it queries again on each call, so the result follows network changes.
        String type = NetworkUtils.getNetworkType(context);
        if ("wifi".equals(type)) {
            return NetworkType.WIFI;
        } else if ("3G".equals(type)) {
            return NetworkType.G3;
        } else if ("2G".equals(type)) {
            return NetworkType.G2;
        }
        return NetworkType.UNKNOWN;
    }

    @Override
    public int getBufferSize() {
        // Smaller buffer on 2G: 0x2000 is 8192, and 0x8000 is 32768.
        return isG2Network() ? 0x2000 : 0x8000;
    }


    @Override
    public int getRetryCount() {
        return 2;
    }

    @Override
    public boolean isCmwap() {
        // True only on a connected 2G mobile network whose extra info is cmwap.
        return NetworkUtils.isCmwap(context);
    }

    @Override
    public long getRetryInterval() {
        return 500;
    }

    @Override
    public boolean isResumeEnabled() {
        return true;
    }

    @Override
    public boolean isWifiOnly() {
        // Downloads may use mobile data as well as wifi.
        return false;
    }

    @Override
    public int getThreadCount() {
        return 2;
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public Hashtable<String, String> getHeaders() {
        // Returns a fresh empty table on every call, so edits a caller makes to it are not kept.
        return new Hashtable<>();
    }

    @Override
    public boolean isDebug() {
        return false;
    }
}

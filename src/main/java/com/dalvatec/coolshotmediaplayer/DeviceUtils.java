/*
 * Static helpers for argument checks, connectivity queries and screen size. Null and argument
 * checks throw unchecked exceptions with no message. The network and display methods ask the given
 * Context for a system service on every call and keep no state between calls.
 */
package com.dalvatec.coolshotmediaplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {
    /**
     * Returns the same reference, so a check and an assignment can share one expression.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void logDebug(String msg) {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static boolean isWifiConnected(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo gives null when the device has no Wi-Fi network type, and this counts as
        // not connected.
        return mWifi != null && mWifi.isConnected();
    }

    public static boolean isNetworkAvailable(final Context context) {
        final NetworkInfo ni = getActiveNetworkInfo(context);
        // A null active network gives false, and the test is for availability, not for being
        // connected.
        return ni != null && ni.isAvailable();
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics winMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(winMetrics);
        // The width is in pixels, not dp, and is read fresh from the default display each time.
        return winMetrics.widthPixels;
    }

    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}

/*
 * Watches connectivity broadcasts and reports changes in the active network's type to a listener.
 * start() registers a receiver for CONNECTIVITY_ACTION on the given Context, and stop()
 * unregisters it; a flag on the receiver means repeated calls do no harm. Each broadcast
 * recomputes the type with getNetworkType. It notifies the listener only when the new type
 * differs, ignoring case, from the last one stored.
 */
package com.dalvatec.coolshotmediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型监听类
 */
public class NetworkMonitor {
    private NetworkTypeListener listener;
    private final ConnectivityManager connectivityManager;
    private final ConnectivityReceiver receiver;
    /**
     * The last reported type. It starts empty, so the first check after start reports the current
     * type.
     */
    private String networkType = "";
    private boolean accessDenied = false;
    private Context context;

    public NetworkMonitor(Context context, NetworkTypeListener listener) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        receiver = new ConnectivityReceiver();
        this.listener = listener;
    }


    private class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Tracks whether the Context currently holds this receiver, since unregistering one that
         * is not registered throws.
         */
        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        public boolean isRegistered() {
            return registered;
        }

        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                checkNetworkChange();
            }
        }
    }

    private void registerReceiver() {
        if (!receiver.isRegistered()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
            receiver.setRegistered(true);
        }
    }

    private void unregisterReceiver() {
        if (receiver.isRegistered()) {
            context.unregisterReceiver(receiver);
            receiver.setRegistered(false);
        }
    }

    private void checkNetworkChange() {
        String newNetworkType = getNetworkType();
        // Comparing without case drops repeated broadcasts for the same type, so the listener
        // hears only real changes.
        if (!newNetworkType.equalsIgnoreCase(networkType)) {
            networkType = newNetworkType;
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onNetworkTypeChanged(networkType);
        }
    }

    public void start() {
        registerReceiver();
    }

    public void stop() {
        unregisterReceiver();
    }

    /**
     * Returns the upper-cased type name, such as WIFI, when the active network is connected. It
     * returns NONE when there is no connected network, and UNKNOWN for an invalid type or a
     * SecurityException. Calling it does not change the stored type.
     */
    public String getNetworkType() {
        String networkType;
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (ConnectivityManager.isNetworkTypeValid(info.getType())) {
                    networkType = info.getTypeName().toUpperCase();
                } else {
                    networkType = "UNKNOWN";
                }
            } else {
                networkType = "NONE";
            }
        } catch (SecurityException e) {
            // A SecurityException arises when the app lacks the network-state permission.
            accessDenied = true;
            networkType = "UNKNOWN";
        }
        return networkType;
    }

    public interface NetworkTypeListener {
        void onNetworkTypeChanged(String networkType);
    }
}

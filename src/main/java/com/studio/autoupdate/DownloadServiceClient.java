/*
 * Starts and binds DownloadService from any Context and forwards dispatch calls to it once
 * connected. The connection callback stores the binder in a static field shared by all callers, so
 * isBound and dispatch reflect the latest connection whichever context bound. Binding completes
 * asynchronously, so dispatch returns false until onServiceConnected has stored the binder.
 */
package com.studio.autoupdate;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.studio.autoupdate.download.DownloadRequest;

import java.util.HashMap;

public class DownloadServiceClient {

    /**
     * Holds each successful connection, keyed by the wrapper that bound it.
     */
    private static HashMap<Context, ServiceConnectionHandler> connections = new HashMap<>();
    private static DownloadRemote remoteService;


    public static class ServiceHandle {
        ContextWrapper wrapper;

        ServiceHandle(ContextWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    private static class ServiceConnectionHandler implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a binder that is itself a DownloadRemote is kept; any other binder leaves the
            // previous value in place.
            if (service instanceof DownloadRemote) {
                remoteService = (DownloadRemote) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, dispatch returns false until the service connects again.
            remoteService = null;
        }
    }

    public static ServiceHandle bindRemote(Context base) {
        ServiceHandle handle = null;
        ContextWrapper wrapper = new ContextWrapper(base);

        // Starting the service first keeps it running apart from any binding. The bind below uses
        // flags 0, without BIND_AUTO_CREATE, so it attaches to the service this call starts.
        Intent serviceIntent = new Intent(wrapper, DownloadService.class);
        wrapper.startService(serviceIntent);

        ServiceConnectionHandler connection = new ServiceConnectionHandler();
        Intent bindIntent = new Intent().setClass(wrapper, DownloadService.class);
        if (wrapper.bindService(bindIntent,
                connection, 0)) {
            connections.put(wrapper, connection);
            handle = new ServiceHandle(wrapper);
        }
        // Null when bindService fails, and the connection is then not recorded.
        return handle;
    }

    public static boolean isBound() {
        return remoteService != null;
    }

    private static boolean isConnected() {
        return remoteService != null;
    }

    public static boolean dispatch(String url, String key, DownloadRequest request) {
        // Returns false without calling the service when no binder is held; otherwise returns the
        // downloader's own answer.
        return isConnected() && remoteService.dispatch(url, key, request);
    }

}

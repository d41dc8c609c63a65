/*
 * Hosts a DownloadManager for the service's lifetime. onCreate builds it from the task store and
 * config that subclasses supply, binders hand client calls to it, and onDestroy shuts it down.
 */
package com.studio.autoupdate;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.studio.autoupdate.download.NetworkConfig;
import com.studio.autoupdate.download.DownloadRequest;
import com.studio.autoupdate.download.TaskSource;
import com.studio.autoupdate.engine.DownloadManager;

public abstract class DownloadServiceBase extends BaseService {

    private DownloadManager downloader;
    /**
     * Created with the service object, so every bind returns this same binder.
     */
    private IBinder binder = new BinderStub();

    protected abstract TaskSource createTaskStore();

    protected abstract NetworkConfig createConfig();


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // createTaskStore runs before createConfig, and each is called once per service instance.
        downloader = new DownloadManager(createTaskStore(), false);

        NetworkConfig config = createConfig();
        // A null config leaves setConfig uncalled, so the manager keeps the config it was built
        // with.
        if (config != null) {
            downloader.setConfig(config);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloader.shutdown();
    }

    /**
     * An inner class, so its calls reach the enclosing service's downloader. Clients use it by
     * casting the IBinder directly, which works when the binder object itself is handed over, as
     * in a same-process binding.
     */
    class BinderStub extends Binder implements DownloadRemote {
        @Override
        public boolean dispatch(String url, String key, DownloadRequest request) {
            return downloader.dispatch(url, key, request);
        }
    }
}

package com.studio.autoupdate;

import com.studio.autoupdate.download.DownloadConfig;
import com.studio.autoupdate.download.TaskStore;

/**
 * Supplies the database-backed task store and the network-aware download config to the base
 * service.
 */
public class DownloadService extends DownloadServiceBase {
    @Override
    protected TaskStore createTaskStore() {
        return new DownloadDataSource(getBaseContext());
    }

    @Override
    protected DownloadConfig createConfig() {
        return new NetworkSettings(getBaseContext());
    }
}

/*
 * Concrete service that gives the base class a database-backed task store and network settings,
 * both built on the service's base context.
 */
package com.studio.autoupdate;

import com.studio.autoupdate.download.NetworkConfig;
import com.studio.autoupdate.download.TaskSource;

public class DownloadService extends DownloadServiceBase {
    @Override
    protected TaskSource createTaskStore() {
        return new DownloadDataSource(getBaseContext());
    }

    @Override
    protected NetworkConfig createConfig() {
        return new NetworkSettings(getBaseContext());
    }
}

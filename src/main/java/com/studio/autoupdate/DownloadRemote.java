/*
 * Operation a bound download service offers clients: dispatch a download by url and key.
 */
package com.studio.autoupdate;

import com.studio.autoupdate.download.DownloadRequest;

public interface DownloadRemote {

    boolean dispatch(String url, String key, DownloadRequest request);

}

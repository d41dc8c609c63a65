package com.studio.autoupdate;

import java.io.Serializable;

/**
 * A newer version as the update check answers it. url is where the APK is fetched, absolute or
 * relative to the app server.
 */
public class UpdateInfo implements Serializable {
    /**
     * 1 means the update cannot be dismissed.
     */
    public int forceUpdate;
    public String desc;
    public String versionName;
    public String versionCode;
    public String url;
}

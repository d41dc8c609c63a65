/*
 * Base class for the content providers here. It reads the provider's own manifest entry to learn
 * its authority and an optional file name given as "config_name" meta-data. Both are kept in
 * fields, so subclasses can fall back to their own defaults when either is missing.
 */
package com.dalvatec.app_framework.content;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.util.Log;

public abstract class ConfigProvider extends ContentProvider {

    /**
     * Null until loadProviderInfo finds a config_name value; until then getConfigName returns the
     * caller's default.
     */
    private String configName;

    private String authority;

    // Reads the provider's authority and the optional "config_name" meta-data.
    protected void loadProviderInfo(Context context) {
        try {
            final ComponentName componentName = new ComponentName(context, getClass());
            final PackageManager packageManager = context.getPackageManager();
            ProviderInfo info =
                    packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA
                            | PackageManager.GET_SHARED_LIBRARY_FILES);

            authority = info.authority;
            Bundle meta = info.metaData;
            if (meta != null) {
                // Passing the current field as the default leaves it unchanged when the key is
                // absent.
                configName = meta.getString("config_name", configName);
            }

            Log.d("jsmith", "Name >>>> " + configName + " authority >>>>>> " + authority
                    + " version >>>>> 8");
        } catch (PackageManager.NameNotFoundException e) {
            // If the component cannot be found, both fields keep their previous values and the
            // getters return the callers' defaults.
            e.printStackTrace();
        }
    }

    /**
     * DatabaseProvider's helper uses this as the SQLite schema version, so raising it makes the
     * next open call onUpgradeDatabase with the old and new numbers.
     */
    public int getVersion() {
        return 8;
    }

    public String getConfigName(String defaultName) {
        return configName != null ? configName : defaultName;
    }

    public String getAuthority(String defaultAuthority) {
        return authority != null ? authority : defaultAuthority;
    }
}

/*
 * Content provider exposing one SharedPreferences file, named by config_name meta-data or
 * main.pref. Preference keys travel in unusual places and the URI path is ignored. insert stores
 * each ContentValues entry as a string, query takes the keys as its projection, and delete takes
 * them as selection args. onCreate also publishes the provider's authority for getBaseUri.
 */
package com.dalvatec.app_framework.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SharePreferencesProvider extends ConfigProvider {

    private SharedPreferences preferences;

    /**
     * Static so getBaseUri works without an instance; empty until onCreate runs.
     */
    private static String authority2 = "";

    public static Uri getBaseUri() {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority2);
    }

    // The selection args are the preference keys to remove.
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;

        if (selectionArgs != null && selectionArgs.length > 0) {
            SharedPreferences.Editor editor = preferences.edit();
            for (String selectionArg : selectionArgs) {
                editor.remove(selectionArg);
            }
            editor.apply();

            // The count is the number of keys passed, whether or not they were stored. apply
            // writes to disk asynchronously.
            result = selectionArgs.length;
        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        return "_IGNORE_";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final Set<String> keys = values.keySet();
        if (keys.size() > 0) {
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : keys) {
                // Every value is stored as its string form; for example, an Integer 5 becomes "5",
                // so readers must parse it back.
                editor.putString(key, values.getAsString(key));
            }
            editor.apply();
        }

        // The request URI comes back unchanged, with no row id appended.
        return uri;
    }

    @Override
    public boolean onCreate() {
        boolean result = false;
        final Context context = getContext();
        if (context != null) {
            loadProviderInfo(context);
            authority2 = super.getAuthority(authority2);

            preferences = context.getSharedPreferences(getConfigName("main.pref"),
                    Context.MODE_PRIVATE);

            result = true;
        }

        return result;
    }

    // The projection lists the preference keys to read; an empty one reads them all.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Map<String, ?> all = preferences.getAll();
        if (projection != null && projection.length > 0) {
            // Requested keys that are missing map to null, so their column still exists and reads
            // as null.
            Map<String, Object> result = new HashMap<String, Object>();
            for (String p : projection) {
                result.put(p, all.get(p));
            }
            all = result;
        }

        return new PreferenceCursor(projection, all);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

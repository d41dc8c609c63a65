/*
 * Static typed getters and setters for preferences held by SharePreferencesProvider, reached
 * through ContentHelper at the provider's base URI. Each getter queries with the single key as the
 * projection and reads column 0 of the returned cursor. It returns the default when the cursor is
 * null, has no row, or holds null. Each setter wraps one key and value in ContentValues and
 * inserts them. Because the provider stores every value as a string, the getters parse the text
 * back.
 */
package com.dalvatec.app_framework.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class PreferenceStore {

    /**
     * Read once when the class loads, so SharePreferencesProvider.onCreate must already have set
     * its authority; otherwise the URI has an empty authority.
     */
    public static final Uri uri = SharePreferencesProvider.getBaseUri();

    public static boolean getBoolean(String key, boolean defValue) {
        Cursor cursor =
                ContentHelper.getHelper().queryForPreference(uri, new String[] {
                    key
                });
        if (cursor != null) {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    // Only "true", in any letter case, gives true; any other non-null text gives
                    // false.
                    defValue = Boolean.parseBoolean(cursor.getString(0));
                }
            }
            cursor.close();
        }

        return defValue;
    }

    public static double getDouble(String key, double defValue) {
        Cursor cursor =
                ContentHelper.getHelper().queryForPreference(uri, new String[] {
                    key
                });
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        // The cursor parses the stored string, so text that is not a number throws
                        // here.
                        defValue = cursor.getDouble(0);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return defValue;
    }

    public static int getInt(String key, int defValue) {
        Cursor cursor =
                ContentHelper.getHelper().queryForPreference(uri, new String[] {
                    key
                });
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        // A value written by putDouble, such as "3.0", cannot be read with getInt;
                        // the parse throws.
                        defValue = cursor.getInt(0);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return defValue;
    }

    public static long getLong(String key, long defValue) {
        Cursor cursor =
                ContentHelper.getHelper().queryForPreference(uri, new String[] {
                    key
                });
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        defValue = cursor.getLong(0);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return defValue;
    }

    public static String getString(String key, String defValue) {
        Cursor cursor =
                ContentHelper.getHelper().queryForPreference(uri, new String[] {
                    key
                });
        if (cursor != null) {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    defValue = cursor.getString(0);
                }
            }
            cursor.close();
        }

        return defValue;
    }

    // String lists are stored as a JSON array.
    public static List<String> getStringList(String key, List<String> defValue) {
        // With the key absent, the caller's default list is returned untouched.
        String json = getString(key, null);
        if (json != null) {
            // Once text exists, the default is replaced, so malformed JSON yields the elements
            // parsed before the error (often none) rather than the default.
            defValue = new ArrayList<String>();
            try {
                JSONArray array = new JSONArray(json);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    defValue.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defValue;
    }

    public static void putBoolean(String key, boolean value) {
        ContentValues values = new ContentValues();
        // The provider stores this as "true" or "false", which getBoolean parses back.
        values.put(key, value);

        ContentHelper.getHelper().insert(uri, values);
    }

    public static void putDouble(String key, double value) {
        ContentValues values = new ContentValues();
        values.put(key, value);

        ContentHelper.getHelper().insert(uri, values);
    }

    public static void putInt(String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);

        ContentHelper.getHelper().insert(uri, values);
    }

    public static void putLong(String key, long value) {
        ContentValues values = new ContentValues();
        values.put(key, value);

        ContentHelper.getHelper().insert(uri, values);
    }

    public static void putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);

        ContentHelper.getHelper().insert(uri, values);
    }

    public static void putStringList(String key, List<String> value) {
        ContentValues values = new ContentValues();
        // The list becomes JSON text such as ["a","b"], which getStringList parses back.
        JSONArray array = new JSONArray(value);
        values.put(key, array.toString());

        ContentHelper.getHelper().insert(uri, values);
    }

    public static boolean remove(String key) {
        // True whenever the provider reports a count above zero; SharePreferencesProvider counts
        // the keys passed, not whether they existed.
        return ContentHelper.getHelper().deleteForPreference(uri, new String[] {
            key
        }) > 0;
    }
}

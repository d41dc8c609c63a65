/*
 * Gives app code one shared gateway to the application context's content resolver, so callers
 * reach the providers here by URI without holding a Context. The single enum constant fetches the
 * resolver once, when the enum is first used, so BaseApplication must already have an app context
 * by then. The *ById variants expect the row id in the URI. The *ForPreference variants pass
 * preference keys as the projection or as selection args, which is where the preference provider
 * reads them.
 */
package com.dalvatec.app_framework.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalvatec.app_framework.BaseApplication;

public enum ContentHelper {

    HELPER;

    public static ContentHelper getHelper() {
        return HELPER;
    }

    private final ContentResolver resolver;

    private ContentHelper() {
        resolver = BaseApplication.getAppContext().getContentResolver();
    }

    public final int bulkInsert(Uri url, ContentValues[] values) {
        return resolver.bulkInsert(url, values);
    }

    public final int delete(Uri url, String where, String[] selectionArgs) {
        return resolver.delete(url, where, selectionArgs);
    }

    public final int deleteById(Uri uri) {
        return resolver.delete(uri, null, null);
    }

    public final int deleteForPreference(Uri uri, String[] keys) {
        return resolver.delete(uri, null, keys);
    }

    public final Uri insert(Uri url, ContentValues initialValues) {
        return resolver.insert(url, initialValues);
    }

    /**
     * The tag and what become query parameters on the notified URI; what is left out when it is -1
     * and tag when it is null. Observers can read both back with UriArgs.
     */
    public void notifyChange(Uri uri, String tag, int what) {
        Uri newUri = UriBuilder.forUri(uri).setTag(tag).setWhat(what).build();

        resolver.notifyChange(newUri, null);
    }

    public final Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public final Cursor queryById(Uri uri, String[] projection) {
        return query(uri, projection, null, null, null);
    }

    public final Cursor queryForPreference(Uri uri, String[] keys) {
        return query(uri, keys, null, null, null);
    }

    public final void update(Uri url, ContentValues values, String where, String[] selectionArgs) {
        resolver.update(url, values, where, selectionArgs);
    }

    public final void updateById(Uri uri, ContentValues values) {
        update(uri, values, null, null);
    }
}

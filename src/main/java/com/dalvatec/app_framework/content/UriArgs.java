/*
 * Parses a change-notification URI back into its table, row id, and the what, type and tag query
 * parameters. These are the values written by UriBuilder and by DatabaseProvider's notifications.
 * A missing numeric part reads as -1.
 */
package com.dalvatec.app_framework.content;

import android.net.Uri;

import java.util.List;

public final class UriArgs {

    public static final String TYPE = "type";

    public static final int TYPE_DELETE = 3;

    public static final int TYPE_UPDATE = 2;

    public static final int TYPE_INSERT = 1;

    public final int id;

    public final String tag;

    public final String table;

    public final Uri uri;

    public final int what;

    public final int type;

    public UriArgs(Uri uri) {
        this.uri = uri;

        List<String> segments = uri.getPathSegments();
        if (segments.size() > 0) {
            table = segments.get(0);
            id = segments.size() > 1 ? Integer.valueOf(segments.get(1)).intValue() : -1;
        } else {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        String str = uri.getQueryParameter(UriBuilder.WHAT);
        what = str == null ? -1 : Integer.parseInt(str);
        str = uri.getQueryParameter(TYPE);
        type = str == null ? -1 : Integer.parseInt(str);
        tag = uri.getQueryParameter(UriBuilder.TAG);
    }
}

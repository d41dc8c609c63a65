/*
 * Fluent builder that adds a what parameter, a row-id path segment and a tag parameter to a base
 * URI. ContentHelper.notifyChange uses it, and UriArgs reads the parts back.
 */
package com.dalvatec.app_framework.content;

import android.net.Uri;

public class UriBuilder {

    public static final String TAG = "tag";

    public static final String WHAT = "what";

    protected final Uri uri;

    protected String tag;

    protected int what = -1;

    protected long id = -1;

    private UriBuilder(Uri uri) {
        this.uri = uri;
    }

    public static UriBuilder forUri(Uri uri) {
        return new UriBuilder(uri);
    }

    public Uri build() {
        Uri result;

        if (what == -1 && tag == null && id == -1) {
            result = uri;
        } else {
            Uri.Builder builder = uri.buildUpon();
            if (what != -1) {
                builder.appendQueryParameter(WHAT, String.valueOf(what));
            }
            if (id != -1) {
                builder.appendEncodedPath(String.valueOf(id));
            }
            if (tag != null) {
                builder.appendQueryParameter(TAG, tag);
            }

            result = builder.build();
        }

        return result;
    }

    public UriBuilder setWhat(int what) {
        this.what = what;
        return this;
    }

    public UriBuilder setId(long id) {
        this.id = id;
        return this;
    }

    public UriBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }
}

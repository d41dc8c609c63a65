package com.zaltatro.dalvatec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

/**
 * App install and client helpers.
 */
public class ApkInstaller {

    /**
     * Opens the system installer with the APK at path; from Android 7 the file is shared through
     * the update FileProvider.
     */
    public static void install(Context context, String path) {
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".update", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * The address a web page opens at: one without a scheme is taken as http; an empty one, or
     * one of another scheme than http, https or file, has none (null).
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (scheme == null) {
            return "http://" + url.trim();
        }
        scheme = scheme.toLowerCase();
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("file") ? url.trim() : null;
    }

    /**
     * Whether the screen point (rawX, rawY) falls on view.
     */
    public static boolean isTouchInside(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }
}

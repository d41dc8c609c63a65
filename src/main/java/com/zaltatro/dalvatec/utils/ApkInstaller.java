package com.zaltatro.dalvatec.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.widget.EditText;
import java.io.File;

/**
 * App and device facts the requests carry (machine id, client version), the input-filter helper
 * of the edit fields, and the APK install.
 */
public class ApkInstaller {

    private static String mid;

    /**
     * The machine id sent with partner-service calls: the MD5 of the device's Android id, fixed
     * for this install.
     */
    public static synchronized String getMid() {
        if (mid == null) {
            Context context = ContextHolder.getAppContext();
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mid = DigestUtils.md5String(androidId == null ? context.getPackageName() : androidId);
        }
        return mid;
    }

    /**
     * The app's version code, 0 when the package cannot be read.
     */
    public static int getClientVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Adds filter after the filters the field already has.
     */
    public static void addInputFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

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
}

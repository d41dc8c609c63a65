package com.zaltatro.dalvatec.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * App and device facts the requests carry (machine id, client version), and the input-filter
 * helper of the edit fields.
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
}

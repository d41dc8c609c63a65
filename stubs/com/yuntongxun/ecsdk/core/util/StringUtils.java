// Stub, plain stand-in for the IM SDK, not in the tree: StringUtils.
package com.yuntongxun.ecsdk.core.util;

import android.os.Environment;

import com.yuntongxun.ecsdk.ECError;

import java.io.File;
import java.util.Random;
import java.util.TimeZone;

/** Stand-in for the IM SDK string helpers (one class for the three names the core imported), which is not in the tree: only the members its callers use. */
public final class StringUtils {
    private static final Random RANDOM = new Random();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String[] values) {
        return values == null || values.length == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 200 is success; every other code keeps its number, with the service's text when one is known.
     */
    public static ECError toError(int code) {
        return new ECError(code, code == 200 ? "success" : "error " + code);
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static boolean parseBoolean(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static int randomId() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static boolean hasEnoughDiskSpace() {
        File dir = Environment.getExternalStorageDirectory();
        return dir != null && dir.getUsableSpace() > 1024L * 1024L;
    }

    /**
     * A receiver sent with the account prefix ("prefix#user") is given back as the bare user when
     * it is the current user.
     */
    public static String formatAccount(String account, String current) {
        if (account == null || current == null) {
            return account;
        }
        int index = account.indexOf('#');
        if (index >= 0 && account.substring(index + 1).equals(current)) {
            return current;
        }
        return account;
    }

    public static String getFileName(String url) {
        if (isEmpty(url)) {
            return url;
        }
        int index = url.lastIndexOf('/');
        return index < 0 ? url : url.substring(index + 1);
    }

    public static String getFileExt(String fileName) {
        if (isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index + 1);
    }

    public static String normalizeUrl(String url) {
        return url == null ? null : url.trim();
    }
}

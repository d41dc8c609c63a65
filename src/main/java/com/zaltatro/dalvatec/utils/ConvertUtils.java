/*
 * Converts dp to pixels, drains input streams into byte arrays, formats byte counts as B/KB/MB/GB
 * text and renders bytes as uppercase hex. readBytes is built on readToOutputStream, and the file
 * and digest helpers get their size strings and hex digests from here.
 */
package com.zaltatro.dalvatec.utils;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConvertUtils {
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static int dp2px(float dp) {
        DisplayMetrics dm = ContextHolder.getAppContext().getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * dm.density + 0.5f);
    }

    public static byte[] readBytes(InputStream inputStream) {
        if (inputStream == null) return null;
        ByteArrayOutputStream bao = readToOutputStream(inputStream);
        return bao == null ? null : bao.toByteArray();
    }

    /**
     * Reads in 1 KB chunks until -1. The stream is closed in every case, and an IOException yields
     * null rather than partial data.
     */
    public static ByteArrayOutputStream readToOutputStream(InputStream inputStream) {
        ByteArrayOutputStream bao = null;
        if (inputStream != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] cache = new byte[1024];
                int num;
                while ((num = inputStream.read(cache, 0, cache.length)) != -1) {
                    out.write(cache, 0, num);
                }
                bao = out;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CloseUtils.close(inputStream);
            }
        }
        return bao;
    }

    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long size) {
        // A negative size returns a message string instead of a size. The thresholds are powers of
        // 1024, so 1048576 bytes shows as "1.0MB".
        if (size < 0L) {
            return "shouldn\'t be less than zero!";
        }
        if (size < 1024L) {
            return String.format("%.1fB", (double) size + 0.0005);
        }
        if (size < 1048576L) {
            // The division is floating point, so the fraction is kept before formatting: 1536 bytes
            // gives 1.5 + 0.0005, shown as "1.5KB".
            return String.format("%.1fKB", (double) size / 1024L + 0.0005);
        }
        if (size < 1073741824L) {
            return String.format("%.1fMB", (double) size / 1048576L + 0.0005);
        }
        return String.format("%.1fGB", (double) size / 1073741824L + 0.0005);
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            // Null input and empty input both give "", never null.
            return "";
        }
        int l = data.length;
        if (l <= 0) {
            return "";
        }
        char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift stops sign extension. Byte -1 masks to 0xF0 and shifts to
            // 15, so it renders as "FF" instead of indexing with a negative number.
            out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = hexDigits[0x0F & data[i]];
        }
        return new String(out);
    }
}

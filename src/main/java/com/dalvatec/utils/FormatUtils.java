/*
 * Converts byte counts to binary units at 1024 per step, dp to pixels, and byte arrays to
 * uppercase hex.
 */
package com.dalvatec.utils;

import android.annotation.SuppressLint;

import com.dalvatec.draft.ApiProvider;
import com.dalvatec.utils.Units.SizeUnit;

public class FormatUtils {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * A negative size gives -1; BYTE falls to the default and returns the size unchanged.
     */
    public static double convertSize(long size, SizeUnit targetUnit) {
        if (size < 0) return -1;
        switch (targetUnit) {
            case KB:
                return size / 1024d;
            case MB:
                return size / (1024d * 1024);
            case GB:
                return size / (1024d * 1024 * 1024);
            default:
                return size;
        }
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values.
        return (int) (dp * ApiProvider.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        // Each threshold picks the largest unit whose value is at least 1; example: 1536 gives
        // 1.5KB. A negative size returns a message string, not a size.
        if (size < 0) return "shouldn't be less than zero!";
        if (size < 1024) {
            return String.format("%.1fB", (double) size + 0.0005);
        } else if (size < 1024 * 1024) {
            return String.format("%.1fKB", size / 1024d + 0.0005);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.1fMB", size / (1024d * 1024) + 0.0005);
        } else {
            return String.format("%.1fGB", size / (1024d * 1024 * 1024) + 0.0005);
        }
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) return "";
        final int N = data.length;
        if (N <= 0) return "";
        int pos = 0;
        char[] hexChars = new char[N << 1];
        for (int i = 0; i < N; i++) {
            // The byte widens with sign extension, but the shift and mask keep only the high
            // nibble; example: 0xA0 gives 'A' then '0'.
            hexChars[pos++] = HEX_DIGITS[(data[i] >>> 4) & 0x0f];
            hexChars[pos++] = HEX_DIGITS[data[i] & 0x0f];
        }
        return new String(hexChars);
    }
}

/*
 * Null-tolerant string helpers in which null counts as empty text and safeString turns null into
 * empty text.
 */
package com.dalvatec.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * Text made only of whitespace still counts as not empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * The text, or "" for null.
     */
    public static String safeString(String text) {
        return text == null ? "" : text;
    }
}

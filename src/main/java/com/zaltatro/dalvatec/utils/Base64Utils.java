/*
 * Base64-encodes bytes on a single line, since NO_WRAP drops the line breaks.
 */
package com.zaltatro.dalvatec.utils;

import android.util.Base64;

public class Base64Utils {

    public static String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}

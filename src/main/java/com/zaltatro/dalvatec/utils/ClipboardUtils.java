/*
 * Copies text to the system clipboard through the application context, replacing the current
 * primary clip with a plain-text clip labelled "text".
 */
package com.zaltatro.dalvatec.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    public static void copyToClipboard(CharSequence string) {
        ClipboardManager clip = (ClipboardManager) ContextHolder.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData copiedData = ClipData.newPlainText("text", string);
        clip.setPrimaryClip(copiedData);
    }
}

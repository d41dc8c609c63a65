package com.dalvatec.api;

import android.app.Activity;
import android.app.Dialog;

/**
 * showConfirmDialog returns the Dialog so callers can dismiss it themselves.
 */
public interface DialogApi {
    Dialog showConfirmDialog(Activity activity, String title, String cancelText, String msg, String okText, boolean lazyDismiss, Runnable onOkClick, Runnable onCancelClick);

    void showEmotionShare(Activity activity, String hash, String url, int key);
}

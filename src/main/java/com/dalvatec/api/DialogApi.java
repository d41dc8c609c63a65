package com.dalvatec.api;

import android.app.Activity;
import android.app.Dialog;

/**
 * showDialog returns the Dialog so callers can dismiss it themselves.
 */
public interface DialogApi {
    Dialog showDialog(Activity activity, String title, String msg, String okText, String cancelText, boolean lazyDismiss, Runnable onOkClick, Runnable onCancelClick);

    void showMessage(Activity activity, String message, String title, int type);
}

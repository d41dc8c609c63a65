/*
 * Hands out a shared, non-cancelable loading dialog for an activity. A weak reference caches the
 * last dialog, which is reused while it still exists and belongs to the same activity; otherwise a
 * new one is built. Each call resets the progress to 0 and restores the waiting message.
 */
package com.dalvatec.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.zaltatro.dalvatec.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

public class DialogUtils {


    /**
     * Weak, so the cache never keeps a dialog or its activity alive.
     */
    private static WeakReference<LoadingDialog> dialogRef;


    static public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LoadingDialog obtainDialog(Activity activity) {
        LoadingDialog dialog = dialogRef == null ? null : dialogRef.get();
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new LoadingDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialogRef = new WeakReference<>(dialog);
        }
        dialog.setProgress(0);
        dialog.setMessage("处理中,请稍候...");
        return dialog;
    }
}

/*
 * Result callback that can own a dialog: onResult and dismissDialog close it. An override of
 * onResult must call super to keep that dismissal.
 */
package com.dalvatec.api;

import android.app.Dialog;

import com.zaltatro.dalvatec.dialog.LoadingDialog;

public abstract class ProgressCallback<T> {
    Dialog mDialog;

    public ProgressCallback() {
    }

    public ProgressCallback(Dialog dialog) {
        this.mDialog = dialog;
    }

    public void onResult(T data) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void setProgress(float progress) {
        if (this.mDialog != null && (this.mDialog instanceof LoadingDialog)) {
            // Values below 1 are taken as fractions, so 0.25 becomes 25. Values from 1 up are
            // taken as percents already, so 1.0 stays 1.
            if (progress < 1.0f) {
                progress = 100.0f * progress;
            }
            ((LoadingDialog) this.mDialog).setProgress((int) progress);
        }
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}

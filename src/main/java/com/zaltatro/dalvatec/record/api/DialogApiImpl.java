/*
 * Implements DialogApi on top of the app's own dialogs. showConfirmDialog builds a two-button
 * message dialog from DialogFactory, connects its buttons to the given runnables through an
 * EventTracker, shows it and returns it to the caller. showEmotionShare forwards to
 * EmotionShareDialog on the UI thread.
 */
package com.zaltatro.dalvatec.record.api;

import android.app.Activity;
import android.app.Dialog;

import com.dalvatec.api.DialogApi;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.EmotionShareDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;

public class DialogApiImpl implements DialogApi {

    @Override
    public Dialog showConfirmDialog(Activity ctx, String title, String cancelText, String message, String okText, boolean cancelOnTouchOutSide, final Runnable okRunnable, final Runnable cancelRunnable) {
        // okRunnable and cancelRunnable may be null; a null one is skipped. onConfirm() runs
        // okRunnable and onCancel() (the cancel button) runs cancelRunnable.
        Dialog dialog = DialogFactory.createMessageDialog()
                .setTitle(title)
                .setNegativeButton(cancelText)
                .setSubtitle(message)
                .setPositiveButton(okText)
                .setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        if (okRunnable != null) {
                            okRunnable.run();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (cancelRunnable != null) {
                            cancelRunnable.run();
                        }
                    }
                }).create(ctx);

        // One flag controls both back-key cancelling and outside-touch cancelling, so false leaves
        // the buttons as the way to close the dialog.
        dialog.setCancelable(cancelOnTouchOutSide);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutSide);
        // Unlike showEmotionShare, this is not posted to the UI thread, so callers must already be
        // on it.
        dialog.show();
        return dialog;
    }

    @Override
    public void showEmotionShare(Activity activity, String hash, String url, int key) {
        // Posting lets callers on any thread use this; when the caller is already on the UI
        // thread, runOnUiThread shows the dialog immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EmotionShareDialog.showEmotionShare(activity, hash, url, key);
            }
        });
    }
}

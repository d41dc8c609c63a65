/*
 * Builds a ConfirmDialog from a content text, an optional title and optional positive and negative
 * button labels.
 */
package com.zaltatro.dalvatec.dialog.builder;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.dalvatec.dialog.ConfirmDialog;

public class MessageDialogBuilder extends BaseBuilder<MessageDialogBuilder> {
    private String subtitle;
    private String positiveButton;
    private String negativeButton;

    public Dialog create(Context context) {
        // tracker comes from BaseBuilder and is null if setTracker was never called.
        ConfirmDialog dialog = new ConfirmDialog(context, tracker);
        // subtitle is passed even when null, while the title and button texts are applied only
        // when set.
        dialog.setContent(subtitle);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (positiveButton != null) {
            dialog.setPositiveText(positiveButton);
        }
        if (negativeButton != null) {
            dialog.setNegativeText(negativeButton);
        }
        dialog.applyCancelable(cancelable);
        return dialog;
    }

    public MessageDialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public MessageDialogBuilder setPositiveButton(String positiveText) {
        this.positiveButton = positiveText;
        return this;
    }

    public MessageDialogBuilder setNegativeButton(String negativeText) {
        this.negativeButton = negativeText;
        return this;
    }
}

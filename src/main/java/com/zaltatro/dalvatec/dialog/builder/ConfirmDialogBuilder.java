/*
 * Collects text for an InputDialog. create() maps message to the subtitle, note to the dialog
 * title, footer to the hint and positiveButton to the positive text.
 */
package com.zaltatro.dalvatec.dialog.builder;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.dalvatec.dialog.InputDialog;

public class ConfirmDialogBuilder extends BaseBuilder<ConfirmDialogBuilder> {

    private String message;
    private String note;
    private String footer;
    private String positiveButton;


    public ConfirmDialogBuilder setFooter(String footer) {
        this.footer = footer;
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(String positiveText) {
        this.positiveButton = positiveText;
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setNote(String note) {
        this.note = note;
        return this;
    }


    public Dialog create(Context context) {
        InputDialog dialog = new InputDialog(context, tracker);
        // The title is passed even when null, while the other four values are skipped when they
        // are null.
        dialog.setHeadline(title);
        if (message != null) {
            dialog.setSubtitle(message);
        }
        if (note != null) {
            dialog.setTitle(note);
        }
        if (footer != null) {
            dialog.setHint(footer);
        }
        if (positiveButton != null) {
            dialog.setPositiveText(positiveButton);
        }
        // Cancelable defaults to true from BaseBuilder, so the dialog can be dismissed unless
        // setCancelable(false) was called.
        dialog.applyCancelable(cancelable);
        return dialog;
    }
}

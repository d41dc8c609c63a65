package com.dalvatec.dialog;

import android.app.AlertDialog;

import com.dalvatec.app_framework.BaseActivity;

import org.json.JSONObject;

/**
 * Shows the activity resource of a server switch (its title and description) over the page.
 */
public class DialogHelper {

    /**
     * Handed on with the resource; the caller keeps it to follow the dialog.
     */
    public interface DialogListener {
    }

    /**
     * A null resource, or a finishing activity, shows nothing.
     */
    public static void showActivityResource(BaseActivity activity, JSONObject resource, DialogListener listener) {
        if (resource == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(resource.optString("title"))
                .setMessage(resource.optString("description"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

/*
 * Shows an update prompt built from the UpdateInfo in the launching intent. The confirm button
 * hands that info to AutoUpdater to start the update and then closes, while cancel only closes.
 * When forceUpdate is 1 the cancel button is hidden and the back key does nothing, leaving confirm
 * as the only button that closes the dialog.
 */
package com.studio.autoupdate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpdateDialogActivity extends Activity {

    private UpdateInfo updateInfo;
    private TextView messageView;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Compares the clicked view with the stored buttons, so one listener serves both.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                finish();
            } else if (v == confirmButton) {
                AutoUpdater.getInstance(getBaseContext()).startUpdate(updateInfo);
                finish();
            }
        }
    };

    private void bindData() {
        // The extra is keyed by the simple class name "UpdateInfo" and must be present, because
        // the lines below and onBackPressed read updateInfo directly.
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra(UpdateInfo.class.getSimpleName());
        if (updateInfo.forceUpdate == 1) {
            cancelButton.setVisibility(View.GONE);
        }
        messageView.setText(updateInfo.desc);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }


    @Override
    public void onBackPressed() {
        // a forced update cannot be dismissed with the back key
        if (updateInfo.forceUpdate != 1) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name in the app's package at run time, and
        // getIdentifier returns 0 for a name it cannot find. bindData must run after the views are
        // found because it uses them.
        setContentView(getResources().getIdentifier("dialog_update", "layout", getPackageName()));
        messageView = (TextView) findViewById(getResources().getIdentifier("dialog_mess", "id", getPackageName()));
        cancelButton = (Button) findViewById(getResources().getIdentifier("common_dialog_btn_cancel", "id", getPackageName()));
        confirmButton = (Button) findViewById(getResources().getIdentifier("common_dialog_btn_ok", "id", getPackageName()));
        bindData();
    }
}

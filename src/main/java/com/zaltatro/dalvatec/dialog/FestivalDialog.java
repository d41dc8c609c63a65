/*
 * Dialog with a remote background image and a record button whose click is logged and then passed
 * to the caller's listener.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.glide.GlideView;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

public class FestivalDialog extends Dialog {
    public FestivalDialog(Context context) {
        super(context, R.style.AppDialogTheme);
        this.setContentView(R.layout.dialog_festival);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The listener must be non-null, because the record click calls it after logging the event.
     */
    public void showFestival(String festivalUrl, final View.OnClickListener listener) {
        GlideView imageView = (GlideView) findViewById(R.id.bg);
        imageView.loadUrl(festivalUrl);
        findViewById(R.id.to_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(R.string.V134_whole_sticker_record_click);
                listener.onClick(v);
            }
        });
        // Image loading and the record wiring happen before the window is shown.
        super.show();
    }
}

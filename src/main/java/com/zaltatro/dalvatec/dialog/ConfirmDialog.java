/*
 * Confirm dialog with a content line whose look depends on whether a headline is set, with confirm
 * forwarded to an optional EventTracker.
 */
package com.zaltatro.dalvatec.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;

public class ConfirmDialog extends BaseDialog{

    private final TextView contentText;
    private View divider;

    public ConfirmDialog(Context context, EventTracker eventTracker) {
        super(context, R.style.AppDialogTheme);
        this.setContentView(View.inflate(context, R.layout.dialog_common_confirm,null),createLayoutParams());
        contentText = (TextView) findViewById(R.id.dialog_content);
        divider = findViewById(R.id.line1);
        // Hidden until a non-empty headline is set.
        divider.setVisibility(View.GONE);
        this.setTracker(eventTracker);
    }

    @Override
    public void setHeadline(final String title) {
        super.setHeadline(title);
        // A non-empty title shows the divider and mutes the content to the secondary colour; null
        // or empty hides the divider and restores the primary colour, so calling it again with
        // empty text undoes the first call.
        if(!TextUtils.isEmpty(title)){
            divider.setVisibility(View.VISIBLE);
            contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
        }else{
            divider.setVisibility(View.GONE);
            contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        }
    }

    @Override
    protected void onConfirm() {
        if (tracker != null) {
            tracker.onConfirm();
        }
    }

    public void setContent(String content) {
        contentText.setText(content);
    }
}

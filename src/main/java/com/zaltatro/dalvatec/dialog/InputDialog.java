/*
 * Text-input dialog that hands the entered text to an EventTracker on confirm and opens the
 * keyboard shortly after showing.
 */
package com.zaltatro.dalvatec.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.utils.InputMethodUtils;

public class InputDialog extends BaseDialog {

    protected final EditText inputText;

    public InputDialog(Context context, EventTracker eventTracker) {
        super(context, R.style.AppDialogUntransparent);
        this.setContentView(View.inflate(context, R.layout.dialog_common_input,null),createLayoutParams());
        inputText = (EditText) findViewById(R.id.dialog_content);
        this.setTracker(eventTracker);
    }

    public InputDialog(Context context, EventTracker eventTracker,int inputType,int maxLength) {
        this(context,eventTracker);
        inputText.setInputType(inputType);
        // A single LengthFilter replaces any filters already on the field, e.g. maxLength 20 stops
        // input at 20 characters.
        InputFilter[] filters={new InputFilter.LengthFilter(maxLength)};
        inputText.setFilters(filters);
    }

    /**
     * Same settings as the four-argument constructor, for a dialog that already exists.
     */
    public void setInputConfig(int inputType,int maxLength){
        inputText.setInputType(inputType);
        InputFilter[] filters={new InputFilter.LengthFilter(maxLength)};
        inputText.setFilters(filters);
    }

    @Override
    protected void onConfirm() {
        if(tracker!=null){
            tracker.onTextEntered(inputText.getText().toString());
        }
        // Dismisses even when no tracker is set, so the entered text is then dropped.
        dismiss();
    }

    @Override
    public void setTitle(String title) {
        // titleView and subtitleView come from BaseDialog and are made visible only when text is
        // set.
        titleView.setVisibility(View.VISIBLE);
        ((TextView) this.titleView).setText(title);
    }

    public void setSubtitle(String msg) {
        subtitleView.setVisibility(View.VISIBLE);
        ((TextView) this.subtitleView).setText(msg);
    }

    public void setHint(String hint) {
        inputText.setHint(hint);
    }

    public void setInputText(String text) {
        inputText.setText(text);
        // Places the cursor after the text; text must be non-null because its length is read.
        inputText.setSelection(text.length());
    }

    @Override
    public void show() {
        super.show();
        // Waits 150 ms after show before asking for the keyboard, so the request comes after the
        // window has had time to appear and take focus.
        inputText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showKeyboard(inputText);
            }
        },150);
    }
}

/*
 * Dialog with two images and an OK button that only dismisses it.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

public class TakeHandDialog extends Dialog {

    public TakeHandDialog(Context context) {
        super(context, R.style.AppDialogTheme);

        setContentView(com.zaltatro.dalvatec.R.layout.dialog_take_hand);
        findViewById(R.id.take_hand_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Works any time after construction, because the constructor already set the layout. Each call
     * looks both views up again and passes the strings to SimpleDraweeView.setImageURI.
     */
    public void setIconUris(String leftUri, String rightUri) {
        SimpleDraweeView leftIcon = (SimpleDraweeView) findViewById(R.id.take_hand_left_icon);
        SimpleDraweeView rightIcon = (SimpleDraweeView) findViewById(R.id.take_hand_right_icon);

        leftIcon.setImageURI(leftUri);
        rightIcon.setImageURI(rightUri);
    }

}

/*
 * Asks for a verification code. The send view requests a code through LoginModel, and
 * setCaptchaImage draws a base64 image below that view. Confirming passes the typed text to the
 * tracker and closes the dialog, and show() opens the soft keyboard on the input shortly after the
 * dialog appears.
 */
package com.zaltatro.dalvatec.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.app_framework.model.ModelManager;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.utils.InputMethodUtils;

public class VerifyCodeDialog extends BaseDialog {

    private final EditText codeInput;
    private final TextView sendCodeView;

    public VerifyCodeDialog(Context context, EventTracker eventTracker) {
        super(context, R.style.AppDialogUntransparent);

        View content = View.inflate(context, R.layout.dialog_verify_code, null);
        setContentView(content, createLayoutParams());

        codeInput = (EditText) findViewById(R.id.dialog_content);

        setTracker(eventTracker);

        sendCodeView = (TextView) findViewById(R.id.dialog_verify_code);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelManager.getManager().getModel(getContext(), LoginModel.class).sendVerifyCode();
            }
        });
    }

    @Override
    protected void onConfirm() {
        if (tracker != null)
            tracker.onTextEntered(codeInput.getText().toString());
        // Dismissal follows the callback even when there is no tracker.
        dismiss();
    }

    public void setCaptchaImage(String base64Image) {
        // Base64.decode throws IllegalArgumentException for malformed input, so callers must pass
        // valid base64.
        byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);

        if (bytes != null) {
            // decodeByteArray returns null for bytes that do not form an image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);

            float magnification = 1.5F;
            // Scales the drawn size by 1.5, so a 100 × 40 image is drawn at 150 × 60.
            // setCompoundDrawables uses these bounds, so they must be set first.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * magnification), (int) (drawable.getIntrinsicHeight() * magnification));

            sendCodeView.setCompoundDrawables(null, null, null, drawable);
        }
    }

    @Override
    public void show() {
        super.show();
        // The keyboard request waits 150 ms after super.show().
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showKeyboard(codeInput);
            }
        }, 150L);
    }
}

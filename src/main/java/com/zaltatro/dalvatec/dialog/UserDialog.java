package com.zaltatro.dalvatec.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;

/**
 * Tells how many likes a user's videos got: the nickname as title, the count below, one button to
 * close.
 */
public class UserDialog extends BaseDialog {

    private final TextView contentText;

    public UserDialog(Activity activity) {
        super(activity, R.style.AppDialogTheme);
        setContentView(View.inflate(activity, R.layout.dialog_common_confirm, null), createLayoutParams());
        contentText = (TextView) findViewById(R.id.dialog_content);
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
    }

    public void show(int likeCount, String nickName) {
        setHeadline(nickName);
        contentText.setText(likeCount + " 获赞");
        show();
    }

    @Override
    protected void onConfirm() {
    }
}

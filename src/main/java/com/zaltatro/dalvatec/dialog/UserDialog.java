/*
 * Fills the shared confirm layout with a like count and keeps only the confirm button, which just
 * closes the dialog because onConfirm is empty.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;

/**
 * 点赞数对话框: 用户主页上点获赞数时显示某人一共获得了多少个赞, 只有一个"知道了"按钮。
 */
public class UserDialog extends BaseDialog {

    private final TextView contentText;

    public UserDialog(Activity activity) {
        super(activity, R.style.AppDialogTheme);
        setContentView(View.inflate(activity, R.layout.dialog_common_confirm, null), createLayoutParams());
        contentText = (TextView) findViewById(R.id.dialog_content);
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        setPositiveText("知道了");
        // Passing null hides the title.
        setHeadline(null);
    }

    @Override
    protected void onConfirm() {
    }

    /**
     * 例如 show(12, "小明") 显示 "小明 共获得 12 个赞"
     */
    public void show(int likeCount, String nickname) {
        // A null nickname becomes an empty string rather than the text null.
        contentText.setText(String.format("%s 共获得 %d 个赞", nickname == null ? "" : nickname, likeCount));
        show();
    }
}

/*
 * Dialog that shows a daily comment limit and passes confirm to an optional EventTracker.
 */
package com.zaltatro.dalvatec.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;

public class CommentTipsDialog extends BaseDialog {


    private final TextView contentText;

    public CommentTipsDialog(Context context, EventTracker eventTracker) {
        super(context, R.style.AppDialogTheme);
        this.setContentView(View.inflate(context, R.layout.dialog_comment_tips,null),createLayoutParams());
        this.setTracker(eventTracker);
        contentText = (TextView) findViewById(R.id.dialog_content);
    }

    /**
     * The limit fills the %d slot, e.g. 5 puts 5 into the text.
     */
    public void showCommentLimit(int limit){
        contentText.setText(String.format("评论会让Ta对你印象更深刻哦~\n每天有%d次评论机会",limit));
    }

    @Override
    protected void onConfirm() {
        // Confirm does nothing when no tracker was given.
        if (tracker != null) {
            tracker.onConfirm();
        }
    }
}

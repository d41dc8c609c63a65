package com.zaltatro.dalvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.utils.ScreenUtils;

/**
 * Loading dialog 82% of the screen wide and full screen height, e.g. 1080 px gives 885 px after
 * truncation.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context,R.style.AppDialogTheme);
        this.setContentView(View.inflate(context, R.layout.dialog_common_loading,null),new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.82F), ScreenUtils.getScreenHeight()));
        messageView = (TextView) findViewById(R.id.dialog_content);
    }

    public void setMessage(String msg){
        // A null message keeps the current text.
        if(msg!=null){
            messageView.setText(msg);
        }
    }

    private int max = 100;

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Shows the progress as a percentage of max in the message line; e.g. 30 of 60 shows 50%.
     * Uploads report from their worker thread, so the text is set on the view's thread.
     */
    public void setProgress(int progress) {
        final String text = progress * 100 / Math.max(max, 1) + "%";
        messageView.post(new Runnable() {
            @Override
            public void run() {
                messageView.setText(text);
            }
        });
    }
}

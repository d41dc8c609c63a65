package com.zaltatro.dalvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.utils.ScreenUtils;

/**
 * Loading dialog 82% of the screen wide and full screen height, e.g. 1080 px gives 885 px after
 * truncation.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;
    private final ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context,R.style.AppDialogTheme);
        this.setContentView(View.inflate(context, R.layout.dialog_common_loading,null),new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.82F), ScreenUtils.getScreenHeight()));
        messageView = (TextView) findViewById(R.id.dialog_content);
        progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
    }

    public void setMessage(String msg){
        // A null message keeps the current text.
        if(msg!=null){
            messageView.setText(msg);
        }
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}

/*
 * Subclasses pass their layout to the two-argument setContentView, which binds whichever of the
 * standard views the layout holds to one click handler. Confirm runs onConfirm and then closes the
 * dialog, while cancel notifies the optional tracker and cancels. The text setters do nothing when
 * their view is absent.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.utils.ScreenUtils;

/**
 * 通用对话框基类: 标题(dialog_title), 副标题(dialog_subtitle), 确定(dialog_confirm) 和取消(dialog_cancel)
 * 按钮都是可选的, 布局里有才会绑定。确定调用 onConfirm 后关闭, 取消直接 cancel。
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected View titleView;
    protected View subtitleView;
    protected EventTracker tracker;
    private TextView positiveView;
    private TextView negativeView;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The lookups come after super so they search the new layout; any id the layout lacks
        // stays null and gets no listener.
        super.setContentView(view, params);
        titleView = findViewById(R.id.dialog_title);
        subtitleView = findViewById(R.id.dialog_subtitle);
        positiveView = (TextView) findViewById(R.id.dialog_confirm);
        negativeView = (TextView) findViewById(R.id.dialog_cancel);
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }
        if (positiveView != null) {
            positiveView.setOnClickListener(this);
        }
        if (negativeView != null) {
            negativeView.setOnClickListener(this);
        }
    }

    /**
     * 内容宽度为屏幕宽度的 82%, 高度自适应
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        // The cast truncates, so on a 1080 px wide screen the width is 885 px.
        return new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.82F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTracker(EventTracker tracker) {
        this.tracker = tracker;
    }

    protected abstract void onConfirm();

    /**
     * 空标题隐藏标题栏
     */
    public void setHeadline(String title) {
        // The instanceof test also filters out a null view, so with no title view in the layout
        // the call does nothing.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * With a String argument this overload is chosen over Dialog.setTitle(CharSequence), so the
     * text goes to the layout's title view and not to the window title.
     */
    public void setTitle(String title) {
        setHeadline(title);
    }

    /**
     * 选择器当前选中的内容显示在标题上
     */
    public void setDisplayText(String text) {
        setHeadline(text);
    }

    public void setPositiveText(String text) {
        if (positiveView != null) {
            positiveView.setText(text);
        }
    }

    public void setNegativeText(String text) {
        if (negativeView != null) {
            negativeView.setText(text);
        }
    }

    public void applyCancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public void onClick(View v) {
        if (v == positiveView) {
            onConfirm();
            // onConfirm may already have closed the dialog, so dismiss runs only while it still
            // shows; the tracker is not told of a confirm.
            if (isShowing()) {
                dismiss();
            }
        } else if (v == negativeView) {
            // The negative button is the other outcome the tracker hears of.
            if (tracker != null) {
                tracker.onCancel();
            }
            // The dialog uses cancel rather than dismiss, so a cancel listener set on it also
            // fires before it closes.
            cancel();
        }
    }
}

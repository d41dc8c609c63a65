package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;

/**
 * 标题栏: 左边返回(titlebar_left), 中间标题(titlebar_title), 右边按钮(titlebar_right)
 */
public class TitleBarView extends RelativeLayout {

    private final View leftView;
    private final TextView titleView;
    private final View rightView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftView = findViewById(R.id.titlebar_left);
        titleView = (TextView) findViewById(R.id.titlebar_title);
        rightView = findViewById(R.id.titlebar_right);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public TextView getTitleView() {
        return titleView;
    }
}

/*
 * A title bar that either uses left, title and right views its layout already contains or inflates
 * the standard set into itself, then keeps references to all three for its setters. The choice
 * depends only on whether a view with id titlebar_title is present.
 */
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
 * A page's layout may give the three views itself (a text right button, for example); without
 * them the bar has the standard ones.
 */
public class TitleBarView extends RelativeLayout {

    private View leftView;
    private TextView titleView;
    private View rightView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When inflated from XML, the framework calls onFinishInflate after adding the children;
        // when built in code, nothing calls it, so it is called here to inflate the standard
        // views.
        if (attrs == null) {
            onFinishInflate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the title view is checked, so a layout that supplies titlebar_title should also
        // supply titlebar_left and titlebar_right; the fields below take whatever findViewById
        // returns.
        if (findViewById(R.id.titlebar_title) == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, this, true);
        }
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

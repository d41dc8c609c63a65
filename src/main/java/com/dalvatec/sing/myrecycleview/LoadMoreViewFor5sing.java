/*
 * Adds nothing to LoadMoreView: both constructors pass straight to it, so the footer's states and
 * look come from the base class.
 */
package com.dalvatec.sing.myrecycleview;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvatec.linfaxin.recyclerview.headfoot.LoadMoreView;

/**
 * The load-more footer of PullRefreshLoadRecyclerViewFor5sing.
 */
public class LoadMoreViewFor5sing extends LoadMoreView {

    public LoadMoreViewFor5sing(Context context) {
        super(context);
    }

    public LoadMoreViewFor5sing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

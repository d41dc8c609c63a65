/*
 * A RelativeLayout that passes each touch event to its children through super yet always returns
 * true, so its parent sees every gesture as consumed by this view even when no child handles it.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FRelativeLayout extends RelativeLayout {
	public FRelativeLayout(Context context) {
		super(context);
	}

	public FRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return true;
	}
}

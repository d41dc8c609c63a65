/*
 * A FrameLayout that still dispatches each touch event to its children through super but reports
 * every event as handled, so its parent treats the whole gesture as consumed here.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FFrameLayout extends FrameLayout{
	public FFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return true;
	}
}

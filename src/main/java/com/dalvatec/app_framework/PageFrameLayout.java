/*
 * Root layout of a page that lets its BasePageFragment see every touch: the fragment may take a
 * touch before the children get it, and it decides what is returned. It holds the fragment weakly
 * and falls back to plain FrameLayout handling once the fragment is gone.
 */
package com.dalvatec.app_framework;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class PageFrameLayout extends FrameLayout {
	private final WeakReference<BasePageFragment> fragmentRef;

	public PageFrameLayout(Context context, BasePageFragment fragment) {
		super(context);
		fragmentRef = new WeakReference<BasePageFragment>(fragment);
	}

	/* (non-Javadoc)
	 * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		BasePageFragment fragment = fragmentRef.get();
		if (fragment == null) {
			return super.dispatchTouchEvent(event);
		} else if (!fragment.onPreTouch(event)) {
			// The child dispatch result is discarded; fragment.onTouchEvent decides the return
			// value whether or not onPreTouch consumed the touch.
			super.dispatchTouchEvent(event);
		}
		return fragment.onTouchEvent(event);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		BasePageFragment fragment = fragmentRef.get();
		if (fragment == null) {
			return super.onTouchEvent(event);
		}
		return fragment.onInterceptTouch(event);
	}
	
}

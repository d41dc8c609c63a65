/*
 * Wraps KtvBaseLyricView without changing its drawing. initView is empty, and onTouchEvent returns
 * true without calling the base class, so every touch is consumed here.
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.lyric3.KtvBaseLyricView;

public class CustomizeLyricView extends KtvBaseLyricView {

	public CustomizeLyricView(Context context) {
		super(context, null);
		initView();
	}

	public CustomizeLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomizeLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}

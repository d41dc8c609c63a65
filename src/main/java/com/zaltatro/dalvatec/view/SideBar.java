/*
 * Draws a vertical index of 26 letters plus "#" in equal-height slots. Touching it maps the
 * finger's y position to an entry, reports each newly reached entry to a TouchingLetterListener
 * and shows it in an optional TextView. Lifting the finger hides that TextView. setCurrentLetter
 * lets outside code set the current entry, which the touch handling compares against to decide
 * whether a move reports a new letter.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.utils.FormatUtils;

public class SideBar extends View {

    public static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	private int currentIndex = 0;

	private Paint paint = new Paint();

	private TextView letterView;

	private int itemHeight = 0;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldIndex = currentIndex;

		// Maps y linearly over the height without vertical padding, as onDraw does. With that
		// height 540, y=100 gives 100/540*27 = 5, which is "F". Points above or below the view
		// give indexes outside the range, and those are ignored.
		int index = (int) (y / (getHeight() - getPaddingTop() - getPaddingBottom()) * LETTERS.length);// 索引
		switch (action) {
		// Lifting the finger only hides the popup. currentIndex is kept, and a new touch reports
		// its letter again.
		case MotionEvent.ACTION_UP:
			if (letterView != null) {
				letterView.setVisibility(View.INVISIBLE);
			}
			break;
		// Handles DOWN, MOVE and every other non-UP action. A DOWN always reports, even on the
		// current letter, while a move reports only when the finger reaches a different entry.
		default:
			if (oldIndex != index || action == MotionEvent.ACTION_DOWN) {
				if (index >= 0 && index < LETTERS.length) {
					if (touchingLetterListener != null) {
						touchingLetterListener.onTouchingLetterChanged(LETTERS[index]);
					}
					if (letterView != null) {
						letterView.setText(LETTERS[index]);
						letterView.setVisibility(View.VISIBLE);
					}
					currentIndex = index;
					invalidate();
				}
			}
			break;
		}
		// Always consuming the event keeps the whole gesture delivered to this view.
		return true;
	}

    /**
	 * 设置右侧导航条被点击的索引
	 */
	public void setCurrentLetter(String letter) {

		if (letter != null) {
			// The match ignores case, so "f" selects "F". A null or unmatched letter leaves the
			// state unchanged, and the view redraws only when the index actually changes.
			int currentIndex = -1;
			for (int i = 0; i < LETTERS.length; i++) {
				if (LETTERS[i].equalsIgnoreCase(letter)) {
					currentIndex = i;
					break;
				}
			}
			if(currentIndex != -1 && currentIndex != this.currentIndex) {
			    this.currentIndex = currentIndex;
			    invalidate();
			}
		}
	}

	/**
	 * 设置事件监听
	 */
	public void setOnTouchingLetterChangedListener(
			TouchingLetterListener listener) {
		this.touchingLetterListener = listener;
	}

	private TouchingLetterListener touchingLetterListener;

	/**
	 * 向外公开的接口
	 */
	public interface TouchingLetterListener {
		void onTouchingLetterChanged(String letter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The drawable height is taken on the first draw and then kept, so later draws reuse that
		// first value.
		if (itemHeight == 0) {
			// 获取索引区域的总高度，只需要初始化一次
			itemHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		}
		int width = getWidth(); // 获取控件的宽
		// 获取每一个索引选项的高
		int singleHeight = this.itemHeight / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.parseColor("#666666"));
			paint.setAntiAlias(true);
			paint.setTextSize(FormatUtils.dpToPx(9f));
			// 获取字的长度，使其正好处于控件中央
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// The paint is reset after each letter, which is why color, antialiasing and size are
			// set again at the start of every loop pass.
			paint.reset();// 重置画笔

		}

	}

	/**
	 * Optional popup that shows the touched letter. While it is null, only the listener is
	 * notified.
	 */
	public void setTextView(TextView letterView) {
		this.letterView = letterView;
	}
}

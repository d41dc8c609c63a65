/*
 * Shows a row of equal-width tab labels above a thin rounded bar that slides under them.
 * updateIndicator takes a whole index plus a fraction, moves the bar to that position and, for
 * each label, sets a scale and a color blend based on how close the label is to that position.
 * setItems must run first, because it builds the labels, stores both colors and arranges for the
 * bar width to be read from the first label once it is laid out. A tap on a label reports that
 * label's index to the registered CheckedChangeListener.
 */
package com.zaltatro.dalvatec.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;

public class HeadItemTitle extends RelativeLayout implements View.OnClickListener {

	private LinearLayout itemContainer;

	private int lineHeight = FormatUtils.dpToPx(3f);
	private int lineRadius = FormatUtils.dpToPx(11f);
	private int textSize = 18;
	
	private ArgbEvaluator colorEvaluator;
	private int normalColor;
	private int selectedColor;
	/**
	 * Together with scaleRange this adds up to about 1.0. A label far from the position is drawn
	 * at 0.83 scale and a label exactly on it at about full size.
	 */
	private final float baseScale = 0.83f;
	private final float scaleRange = 0.17000002f;
	
	public interface CheckedChangeListener {
		public void onItemChecked(int pos);
	}

	/**
	 * Draws a single rounded bar one label wide. The bar is shifted right by progress label
	 * widths, where progress is the fractional index passed to updateIndicator.
	 */
	private class LineIndicator extends View {

		float progress;
		private final Paint linePaint = new Paint();
	    private int lineWidth;

		public LineIndicator(Context context) {
			super(context);
			linePaint.setAntiAlias(true);
		}

		public void setProgress(float progress) {
			this.progress = progress;
			invalidate();
		}
		
		public void setColor(int color) {
			linePaint.setColor(color);
		}

		public void setLineWidth(int w) {
			lineWidth = w;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			if (getVisibility() == View.VISIBLE) {
			    // For example, with lineWidth 120 and progress 1.25 the bar spans x 150 to 270.
			    // Until the first label is laid out, lineWidth is 0 and the bar has no width.
			    float x = progress * lineWidth;
				RectF rect = new RectF((int) x,0, 
						(int)(x) + lineWidth,
						getHeight());
				// lineHeight is also used as the corner radius, so the ends are rounded by the
				// bar's own height.
				canvas.drawRoundRect(rect, lineHeight, lineHeight, linePaint);
			}
			super.onDraw(canvas);
		}
	}

	private LineIndicator indicator;

	public HeadItemTitle(Context context) {
		super(context);
		initViews();
	}

	public HeadItemTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HeadItemTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		indicator = new LineIndicator(getContext());
		indicator.setId(R.id.item_title_line);
		// The indicator is added before the label row, so the labels draw on top of it. Both span
		// the full width.
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(indicator, indicatorParams);

		itemContainer = new LinearLayout(getContext());
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(itemContainer, contentParams);
		
		colorEvaluator = new ArgbEvaluator();
	}
	
	public void hideIndicator() {
		indicator.setVisibility(GONE);
	}

	public void updateIndicator(int i, float x) {
		// Trace with i=1 and x=0.25: offset is 1.25. Label 1 gets weight 0.75 and scale 0.9575,
		// label 2 gets weight 0.25 and scale 0.8725, and label 0 is more than 1 away, so it gets
		// weight 0 and scale 0.83.
		float offset = i + x;
		indicator.setProgress(offset);

		int len = itemContainer.getChildCount();
		for (int k=0;k<len;k++) {
			// Turns distance into a weight between 0 and 1. A label exactly at offset gets 1, and
			// a label one or more positions away gets 0.
			float dis = Math.abs(k - offset);
			if (dis > 1f) {
				dis = 0f;
			} else {
				dis = 1f - dis;
			}
			float scale = baseScale + scaleRange * dis;
			TextView textView = (TextView) itemContainer.getChildAt(k);
			com.nineoldandroids.view.ViewHelper.setScaleX(textView, scale);
			com.nineoldandroids.view.ViewHelper.setScaleY(textView, scale);

			// 开始结束色渐变
			int result = (Integer) colorEvaluator.evaluate(dis, normalColor, selectedColor);
			textView.setTextColor(result);
		}
	}

	public void setItems(String[] labels, int selectedColor, int normalColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		// Clearing first means a repeated call replaces the labels instead of adding to them.
		itemContainer.removeAllViews();
		for (String label : labels) {
			TextView view = new TextView(getContext());
			view.setText(label);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			view.setTextColor(this.normalColor);
			view.setGravity(Gravity.CENTER);
			view.setPadding(0, 0, 0, 0);
			view.setOnClickListener(this);
			// Width 0 with weight 1 gives every label an equal share of the row. This is why the
			// first label's width can serve as the bar width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
	        params.weight = 1;
			itemContainer.addView(view, params);
		}
		final View firstChild = itemContainer.getChildAt(0);
		if (firstChild != null) {
			// Widths are only known after layout. The listener returns until the first label
			// reports a non-zero width, then removes itself so the bar width is set once.
			firstChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					int w = firstChild.getWidth();
					if (w != 0) {
						firstChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						return;
					}
					indicator.setLineWidth(w);
				}
			});
		}
	}

	public void setItemsWithTextSize(String[] labels, int selectedColor, int normalColor, int textSize) {
		// Must be stored before setItems, which reads the textSize field for each label.
		this.textSize = textSize;
		setItems(labels, selectedColor, normalColor);
	}
	
	private CheckedChangeListener checkedListener;

	@Override
	public void onClick(View v) {
		if (checkedListener != null) {
			// indexOfChild gives the label's position in the row, which matches its position in
			// the labels array.
			checkedListener.onItemChecked(itemContainer.indexOfChild(v));
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	public void setCheckedChangeListener(CheckedChangeListener listener) {
		checkedListener = listener;
	}

	public void setLineColor(int color) {
		indicator.setColor(color);
	}

	public void setLineVisibility(int visibility) {
		indicator.setVisibility(visibility);
	}
}

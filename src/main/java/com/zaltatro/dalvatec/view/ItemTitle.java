/*
 * Shows a row of equal-width labels over a thin rounded bar that slides beneath them to follow a
 * fractional position. updateIndicator moves the bar and blends each label's text color from
 * normal to selected by its closeness to that position. setItems builds the labels, stores both
 * colors and takes the bar width from the first label once it is laid out, so it must run before
 * updateIndicator. Tapping a label reports its index to the CheckedChangeListener.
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

public class ItemTitle extends RelativeLayout implements View.OnClickListener {

	private LinearLayout itemContainer;

	/**
	 * Bar height in pixels, also used as the bar's corner radius.
	 */
	private int lineHeight = FormatUtils.dpToPx(2f);
	private int lineRadius = FormatUtils.dpToPx(11f);
	
	private ArgbEvaluator colorEvaluator;
	private int normalColor;
	private int selectedColor;
	
	public interface CheckedChangeListener {
		public void onItemChecked(int pos);
	}

	private class LineIndicator extends View {

		float progress;
		private final Paint linePaint = new Paint();
	    private int lineWidth;

		public LineIndicator(Context context) {
			super(context);
			linePaint.setAntiAlias(true);
			// Starts in the home_red resource color until setLineColor replaces it.
			linePaint.setColor(getResources().getColor(R.color.home_red));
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
			    // For example, with lineWidth 100 and progress 2.5 the bar covers x 250 to 350,
			    // which is halfway between labels 2 and 3.
			    float x = progress * lineWidth;
				RectF rect = new RectF((int) x,0, 
						(int)(x) + lineWidth,
						getHeight());
				canvas.drawRoundRect(rect, lineHeight, lineHeight, linePaint);
			}
			super.onDraw(canvas);
		}
	}

	private LineIndicator indicator;

	public ItemTitle(Context context) {
		super(context);
		initViews();
	}

	public ItemTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ItemTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		indicator = new LineIndicator(getContext());
		indicator.setId(R.id.item_title_line);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(indicator, indicatorParams);

		itemContainer = new LinearLayout(getContext());
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(itemContainer, contentParams);
		
		colorEvaluator = new ArgbEvaluator();
	}

	public void updateIndicator(int i, float x) {
		// Trace with i=2 and x=0.5: offset is 2.5. Labels 2 and 3 each get weight 0.5 and are
		// drawn halfway between normalColor and selectedColor, while every other label stays at
		// normalColor.
		float offset = i + x;
		indicator.setProgress(offset);

		int len = itemContainer.getChildCount();
		for (int k=0;k<len;k++) {
			float dis = Math.abs(k - offset);
			if (dis > 1f) {
				dis = 0f;
			} else {
				dis = 1f - dis;
			}

			// 开始结束色渐变
			int result = (Integer) colorEvaluator.evaluate(dis, normalColor, selectedColor);
			((TextView)itemContainer.getChildAt(k)).setTextColor(result);
		}
	}

	public void setItems(String[] labels, int selectedColor, int normalColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		// Labels are appended after any children already in the row. This method removes nothing.
		for (String label : labels) {
			TextView view = new TextView(getContext());
			view.setText(label);
			// Text size is fixed at 16 dip here.
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
			view.setTextColor(this.normalColor);
			view.setGravity(Gravity.CENTER);
			view.setPadding(0, 0, 0, 0);
			view.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
	        params.weight = 1;
			itemContainer.addView(view, params);
		}
		final View firstChild = itemContainer.getChildAt(0);
		if (firstChild != null) {
			// Waits for a laid-out, non-zero width on the first label, then unregisters itself so
			// the bar width is set only once.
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
	
	private CheckedChangeListener checkedListener;

	@Override
	public void onClick(View v) {
		if (checkedListener != null) {
			// The reported position is the label's index among the row's children.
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

/*
 * A LinearLayout that measures and lays out its children exactly as LinearLayout does, and also
 * stores the bounds of the last layout pass and the specs of the last measure pass.
 */
package com.zaltatro.dalvatec.find.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FindLabelLayout extends LinearLayout {
    /**
     * Edges in the parent's coordinates, as passed to the most recent onLayout.
     */
    private int layoutLeft, layoutTop, layoutRight, layoutBottom;
    /**
     * Raw MeasureSpec ints as received, not resolved sizes; MeasureSpec.getMode and getSize split
     * them.
     */
    private int measuredWidthSpec, measuredHeightSpec;

    public FindLabelLayout(Context context) {
        super(context);
    }

    public FindLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.layoutLeft = l;
        this.layoutTop = t;
        this.layoutRight = r;
        this.layoutBottom = b;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidthSpec = widthMeasureSpec;
        this.measuredHeightSpec = heightMeasureSpec;
    }
}

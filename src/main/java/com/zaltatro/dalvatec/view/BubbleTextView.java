/*
 * A TextView subclass that adds no behavior and offers only the two constructors used when
 * inflating from XML.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextView extends TextView {

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}

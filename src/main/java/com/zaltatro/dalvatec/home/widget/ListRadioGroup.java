/*
 * A RadioGroup subclass that only adds a constructor for inflation with XML attributes.
 */
package com.zaltatro.dalvatec.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class ListRadioGroup extends RadioGroup {
    public ListRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

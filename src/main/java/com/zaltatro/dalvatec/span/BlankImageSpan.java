/*
 * Transparent span that reserves horizontal space of a given width in a line of text.
 */
package com.zaltatro.dalvatec.span;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 占位ImageSpan
 */
public class BlankImageSpan extends ImageSpan {

    /**
     * @param width width of span
     */
    public BlankImageSpan(int width) {
        super(new ColorDrawable(Color.TRANSPARENT), ALIGN_BASELINE);

        Drawable drawable = getDrawable();
        // A ColorDrawable has no intrinsic size, so the minimum height is zero and only the width
        // takes up space.
        drawable.setBounds(0, 0, width, drawable.getMinimumHeight());
    }

}

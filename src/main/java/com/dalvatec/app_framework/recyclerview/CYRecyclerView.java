/*
 * A RecyclerView whose XML-inflation constructors turn off clipping to padding, so children can
 * draw into the padding area while scrolling.
 */
package com.dalvatec.app_framework.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CYRecyclerView extends RecyclerView {

    public CYRecyclerView(Context context, AttributeSet attrs) {
        // Passing style 0 routes through the three-argument constructor, so the padding setting
        // applies on both inflation paths.
        this(context, attrs, 0);
    }

    public CYRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableClipToPadding();
    }

    private void disableClipToPadding() {
        setClipToPadding(false);
    }
}

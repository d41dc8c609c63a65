/*
 * A VideoView whose onMeasure takes the sizes its parent offers, whatever the measure mode,
 * instead of sizing to the video, so the view fills that space; setOverView only stores a View in
 * overView.
 */
package com.zaltatro.dalvatec.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class FullVideoView extends VideoView {
    private View overView;

    public FullVideoView(Context context) {
        super(context);
    }

    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size part of an UNSPECIFIED spec may be 0, which would give a zero-sized view.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public void setOverView(View overView) {
        this.overView = overView;
    }

}

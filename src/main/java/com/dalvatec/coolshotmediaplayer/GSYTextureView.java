/*
 * Measures a TextureView to fill the available area at a 9:16 ratio, letting the overflow be
 * cropped. It keeps the chosen size for the getters.
 */
package com.dalvatec.coolshotmediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class GSYTextureView extends TextureView {

    private int measureWidth;

    private int measureHeight;

    public GSYTextureView(Context context) {
        super(context);
    }

    public GSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMeasureHeight() {
        return measureHeight;
    }

    public int getMeasureWidth() {
        return measureWidth;
    }

    // 按9:16的比例铺满可用区域，超出部分裁剪
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used, not the modes. For example, 1080x1600 first gives a width of
        // 900; that is narrower than 1080, so the result is 1080x1920.
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        measureWidth = (int) (maxHeight / (16f / 9f));
        measureHeight = maxHeight;

        if (measureWidth < maxWidth) {
            measureWidth = maxWidth;
            measureHeight = (int) (maxWidth * (16f / 9f));
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }
}

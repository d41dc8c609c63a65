/*
 * Single-cell lyric view with playing-cell enlargement, touch handling and scroll animation
 * switched off. isPlayCellBig returns false even if setPlayCellBig is called later, and because
 * isTouchEnabled is false, EventLyricView passes every touch event straight to the superclass.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

public class SingleLineLyricView extends SingleCellLyricView {
    public SingleLineLyricView(Context context) {
        super(context);
        initSingleLine();
    }

    public SingleLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSingleLine();
    }

    public SingleLineLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSingleLine();
    }

    private void initSingleLine() {
        setPlayCellBig(false);//不需要缩放
    }

    @Override
    public boolean isPlayCellBig() {
        return false;
    }

    @Override
    protected boolean isTouchEnabled() {
        return false;
    }

    @Override
    protected boolean isNeedScrollAnimation() {
        return false;//控制滑动的
    }
}

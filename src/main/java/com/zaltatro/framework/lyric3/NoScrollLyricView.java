/*
 * Behaves as the KTV lyric view, except that isScrollLocked always returns true, leaving the base
 * class's locked handling in force.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

public class NoScrollLyricView extends KtvBaseLyricView {
    public NoScrollLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoScrollLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isScrollLocked() {
        return true;
    }
}

/*
 * Extends the touch-enabled lyric view with getters for the cell margin and line height, and with
 * switches for the row where the current lyric starts. Both row setters write the same
 * start-offset mode, so the last call wins.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

public class KtvBaseLyricView extends EventLyricView {
    public KtvBaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initKtv();
    }

    public KtvBaseLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKtv();
    }

    private void initKtv() {

    }

    @Override
    public float getCellMargin() {
        return cellMargin;
    }

    public float getLineHeight() {
        return textHeight;
    }

    public void setCellRowMargin(float cellMargin) {
        setRowMargin(cellMargin);
    }

    public void setIsShowDynamicLyricFirstRow(boolean show) {
        // Passing false to either row setter returns to MIDDLE, even if the other setter had
        // chosen SECOND or FIRST.
        if (show) {
            setStartOffsetMode(StartOffsetMode.FIRST);
        } else {
            setStartOffsetMode(StartOffsetMode.MIDDLE);
        }
    }

    public void setIsShowDynamicLyricSecondRow(boolean show) {
        if (show) {
            setStartOffsetMode(StartOffsetMode.SECOND);
        } else {
            setStartOffsetMode(StartOffsetMode.MIDDLE);
        }
    }

}

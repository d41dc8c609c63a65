/*
 * Shows lyrics as single-line cells anchored to the first row. After each cell rebuild, the cell
 * height is set to the view's own height, so every cell fills the view and only one shows at a
 * time.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

/**
 * 这个歌词只会显示单行
 */
public class SingleCellLyricView extends EventLyricView {
    public SingleCellLyricView(Context context) {
        super(context);
        initSingleCell();
    }

    public SingleCellLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSingleCell();
    }

    public SingleCellLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSingleCell();
    }

    private void initSingleCell() {
        setStartOffsetMode(StartOffsetMode.FIRST);
        setMaxCellLine(1);
    }

    @Override
    protected void onCellsChanged() {
        super.onCellsChanged();
        setCellHeight(getHeight());
    }
}

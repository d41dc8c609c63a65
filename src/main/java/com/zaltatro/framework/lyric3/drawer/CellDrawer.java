/*
 * Declares the callback a lyric view hands each cell to draw, with the cell's horizontal padding,
 * its y, the play time and whether it is highlighted.
 */
package com.zaltatro.framework.lyric3.drawer;

import android.graphics.Canvas;

import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.cell.LyricCell;

/**
 * Draws a cell in RenderMode.CUSTOM.
 */
public interface CellDrawer {
    void draw(Canvas canvas, LyricCell cell, int paddingLeft, int paddingRight, float y, long playTime,
              BaseLyricView view, boolean highLight);
}

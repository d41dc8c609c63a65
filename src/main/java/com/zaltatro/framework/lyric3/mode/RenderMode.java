package com.zaltatro.framework.lyric3.mode;

/**
 * How a cell draws: wrapped over its lines, on one scrolling line, or by a CellDrawer.
 */
public enum RenderMode {
    NORMAL,
    MARQUEE,
    CUSTOM
}

/*
 * Shared frame size in pixels for raw GIF frames and the preview bitmap, plus a quality value.
 */
package com.dalvatec.record.gif;

import com.dalvatec.record.RecordBase;

public class GifConfig extends RecordBase {
    public static int WIDTH = 500;
    public static int HEIGHT= 500;
    public static int QUALITY = 5;
}

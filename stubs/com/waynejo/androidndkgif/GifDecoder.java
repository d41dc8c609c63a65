// Stub, plain stand-in: androidndkgif's native GIF decoder, on the pure-Java animated-gif-lib.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

/**
 * Stand-in for androidndkgif's GifDecoder, whose decoder is native code. load reads the whole
 * .gif with the pure-Java GifDecoder of com.madgag:animated-gif-lib; frame gives one frame as a
 * bitmap of the same size, null past the last one.
 */
public class GifDecoder {
    private com.madgag.gif.fmsware.GifDecoder decoder;

    public boolean load(String path) {
        com.madgag.gif.fmsware.GifDecoder gif = new com.madgag.gif.fmsware.GifDecoder();
        if (gif.read(path) != com.madgag.gif.fmsware.GifDecoder.STATUS_OK) {
            decoder = null;
            return false;
        }
        decoder = gif;
        return true;
    }

    public int frameNum() {
        return decoder == null ? 0 : decoder.getFrameCount();
    }

    public Bitmap frame(int index) {
        if (decoder == null || index < 0 || index >= decoder.getFrameCount()) {
            return null;
        }
        BufferedImage image = decoder.getFrame(index);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

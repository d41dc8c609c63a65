// Stub, plain stand-in: androidndkgif's native GIF encoder, on the pure-Java animated-gif-lib.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for androidndkgif's GifEncoder, whose encoder is native code. It writes a real
 * animated .gif with the pure-Java AnimatedGifEncoder (com.madgag:animated-gif-lib): init opens
 * the file, each encodeFrame adds the bitmap scaled to the init size with its delay, and close
 * finishes the file. Dithering and thread count have no counterpart there and are kept only as
 * settings.
 */
public class GifEncoder {
    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST,
        ENCODING_TYPE_FAST,
        ENCODING_TYPE_NORMAL_LOW_MEMORY,
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    private AnimatedGifEncoder encoder;
    private OutputStream out;
    private int width;
    private int height;
    private boolean dither;
    private int threadCount = 1;

    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        out = new FileOutputStream(path);
        encoder = new AnimatedGifEncoder();
        encoder.setRepeat(0);
        encoder.setSize(width, height);
        encoder.start(out);
    }

    public void setDither(boolean dither) {
        this.dither = dither;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (encoder == null) {
            return false;
        }
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        encoder.setDelay(delayMs);
        return encoder.addFrame(image);
    }

    public void close() {
        if (encoder != null) {
            encoder.finish();
            encoder = null;
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}

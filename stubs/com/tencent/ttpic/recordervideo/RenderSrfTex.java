// Stub, plain stand-in: Tencent ttpic render target and encoder.
package com.tencent.ttpic.recordervideo;

import android.media.MediaCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the ttpic render target that draws each camera frame off screen, reads it back as
 * ARGB (onGetData) and feeds it to a hardware encoder (onEncodecd). The frame it reads back is
 * MyCameraViewTex's still frame at this target's size. The "encoded" stream is a codec-config
 * sample followed by one sample per frame of 1600 bytes taken from the frame (100 ms at the
 * 16 bytes a millisecond the player stand-in reads back).
 */
public class RenderSrfTex {
    public static final int SAMPLE_BYTES = 1600;
    public static final int SAMPLE_RATE = 44100;

    private final int width;
    private final int height;
    private final boolean encode;
    private final byte[] frame;
    private final MyRecorder recorder = new MyRecorder();
    private MyRecorder.OnEcodecListener listener;
    private boolean configSent;
    private boolean stopped;

    public RenderSrfTex(int width, int height, Object param, String path) throws FileNotFoundException {
        this(width, height, param, path, true);
    }

    public RenderSrfTex(int width, int height, Object param, String path, boolean encode) throws FileNotFoundException {
        if (path != null && !path.isEmpty()) {
            File parent = new File(path).getAbsoluteFile().getParentFile();
            if (parent == null || !(parent.isDirectory() || parent.mkdirs())) {
                throw new FileNotFoundException(path);
            }
        }
        this.width = width;
        this.height = height;
        this.encode = encode;
        this.frame = stillFrame(width, height);
    }

    public boolean isSuccess() {
        return width > 0 && height > 0;
    }

    public void setOnEncodedListener(MyRecorder.OnEcodecListener listener) {
        this.listener = listener;
    }

    public void stop(Object callback) {
        stopped = true;
    }

    /**
     * Called by the camera view for each frame.
     */
    public void onFrame() {
        MyRecorder.OnEcodecListener l = listener;
        if (stopped || l == null) {
            return;
        }
        if (encode) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            if (!configSent) {
                configSent = true;
                byte[] config = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f};
                info.set(0, config.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                l.onEncodecd(recorder, ByteBuffer.wrap(config), info, SAMPLE_RATE);
            }
            byte[] sample = new byte[SAMPLE_BYTES];
            int step = Math.max(1, frame.length / SAMPLE_BYTES);
            for (int i = 0; i < SAMPLE_BYTES; i++) {
                sample[i] = frame[(i * step) % frame.length];
            }
            info = new MediaCodec.BufferInfo();
            info.set(0, sample.length, 0, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
            l.onEncodecd(recorder, ByteBuffer.wrap(sample), info, SAMPLE_RATE);
        }
        l.onGetData(frame.clone());
    }

    /**
     * RGBA bytes (the order Bitmap.copyPixelsFromBuffer reads) of a colour ramp.
     */
    private static byte[] stillFrame(int width, int height) {
        byte[] data = new byte[Math.max(0, width * height * 4)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                data[i] = (byte) (255 * x / Math.max(1, width));
                data[i + 1] = (byte) (255 * y / Math.max(1, height));
                data[i + 2] = (byte) 160;
                data[i + 3] = (byte) 255;
            }
        }
        return data;
    }
}

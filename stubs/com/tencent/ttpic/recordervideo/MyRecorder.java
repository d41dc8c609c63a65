// Stub, plain stand-in: Tencent ttpic encoder wrapper.
package com.tencent.ttpic.recordervideo;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Stand-in for the ttpic encoder wrapper: it has no codec of its own; RenderSrfTex hands its
 * samples to the listener.
 */
public class MyRecorder {
    public interface OnEcodecListener {
        void onEncodecd(MyRecorder recorder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int sampleRate);

        void onGetData(byte[] argb);
    }

    public void addtimeStamp() {
    }

    public void prepare() {
    }
}

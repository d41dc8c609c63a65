package com.zaltatro.common.player.coolshotplayer;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Takes the camera's preview frames (NV21, into the queued callback buffers) and keeps the
 * latest one with its size and rotation, handing each buffer back to the camera after use.
 */
public class CameraRender implements Camera.PreviewCallback {
    private SurfaceTexture surfaceTexture;
    private int imageWidth;
    private int imageHeight;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private byte[] lastFrame;

    /**
     * The texture the camera draws its preview into; made on first use.
     */
    public SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        return surfaceTexture;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setRotation(int rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null && data.length >= imageWidth * imageHeight * 3 / 2) {
            if (lastFrame == null || lastFrame.length != data.length) {
                lastFrame = new byte[data.length];
            }
            System.arraycopy(data, 0, lastFrame, 0, data.length);
        }
        if (camera != null) {
            camera.addCallbackBuffer(data);
        }
    }
}

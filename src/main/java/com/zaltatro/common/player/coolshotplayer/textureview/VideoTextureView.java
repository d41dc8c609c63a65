/*
 * A GLTextureView whose drawing is driven by a PlayController. When setController runs, init
 * installs the ES 2 context factory, a GLES20ConfigChooser and a renderer that forwards surface
 * creation, resizing and every frame to the controller. On a new surface the controller runs
 * initPlayerRender and then receives the GL object through setDisplay. The playback methods of
 * ITextureOperate do nothing in this class, and getPlayPosition returns 0.
 */
package com.zaltatro.common.player.coolshotplayer.textureview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.zaltatro.common.player.coolshotplayer.ITextureOperate;
import com.zaltatro.common.player.coolshotplayer.PlayController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoTextureView extends GLTextureView implements ITextureOperate {
    private PlayController mController;
    private String TAG = VideoTextureView.class.getSimpleName();
    private GLTextureView.Renderer mRender = new GLTextureView.Renderer() {
        @Override
        public boolean onDrawFrame(GL10 gl) {
            // setController can replace mController or set it to null, so each callback checks it
            // first.
            if (mController != null) {
                mController.render();
            }
            return true;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d(TAG, "onSurfaceChang");
            if (mController != null) {
                // The draw area covers the whole new surface from origin 0,0, e.g. 1080x1920 gives
                // setArea(0, 0, 1080, 1920).
                mController.setArea(0, 0, width, height);
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(TAG, "onSurfaceCreat");
            if(mController!=null){
                mController.initPlayerRender();
                mController.setDisplay(gl);
                Log.d(TAG,"initPlayerRender");

            }
            Log.d(TAG, "onSurfaceCreated");
        }

        @Override
        public void onSurfaceDestroyed() {

        }
    };

    public VideoTextureView(Context context) {
        super(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {

        // The guard limits setup to calls made while mRenderer is null, so later setController
        // calls only replace mController.
        if (mRenderer == null) {
            GLTextureView.EGLContextFactory contextFactory = new GLES20ContextFactory();
            GLES20ConfigChooser configChooser = new GLES20ConfigChooser(5, 6, 5, 0, 0, 0);
            setEGLContextFactory(contextFactory);
            setEGLConfigChooser(configChooser);
            setRenderer(mRender);
            // continuous rendering
            setRenderMode(1);
        }
    }

    @Override
    public void seek(long msec, boolean rightNow) {

    }

    @Override
    public void release(boolean isRecycle) {

    }

    @Override
    public void setVideoDurationListener(OnDurationListener l) {

    }

    @Override
    public long getPlayPosition() {
        return 0;
    }

    @Override
    public void setNeedMute(boolean needMute) {

    }

    @Override
    public void setSpeedMode(PlayController.VIDEO_SPEED speed) {

    }

    @Override
    public void setDataSource(String localURL) {

    }

    /**
     * Neither constructor sets a renderer, so rendering is configured only through this call.
     */
    @Override
    public void setController(PlayController controller) {
        Log.d(TAG, "setController");
        this.mController = controller;
        init();
    }
}

/*
 * GL surface view that renders a PlayController and plays a list of sources in a loop. The
 * renderer passes surface creation, surface size and each frame to the controller. onCompletion
 * moves to the next source, wrapping to the first, and loads it at the same start position.
 * onPrepared then starts playback and reports the new index. While a source loads, sourceSwitching
 * keeps frames from rendering. Visibility doubles as the playing flag: onPause hides the view and
 * onResume shows it. setSpeed and getDuration need a controller to be set first.
 */
package com.dalvatec.record.edit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.zaltatro.common.player.coolshotplayer.PlayController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DalvaTecPlayer extends GLSurfaceView implements PlayController.OnCompletionListener, PlayController.OnPreparedListener {
    private PlayController controller;
    /**
     * Index into sources of the one playing now; setSourcesFrom resets it to 0.
     */
    private int sourceIndex = 1;
    private int startPosition;
    private String[] sources;
    private PlayIndexListener prepareListener;
    private PlayController.VIDEO_SPEED speed;
    /**
     * True from a completion until the next source is prepared; the renderer skips render calls
     * meanwhile.
     */
    private boolean sourceSwitching;

    public DalvaTecPlayer(Context context) {
        super(context);
        initPlayer();
    }

    public DalvaTecPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();

    }

    private void initPlayer() {
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // The view starts paused and hidden until onResume is called.
        onPause();
    }

    public void setSourcesFrom(int start, String... source) {
        if (controller != null) {
            // Only the first source is loaded here; the others are loaded in turn from
            // onCompletion.
            controller.setPlaySource(source[0], start);
            Log.e("z", "setSource");
        }
        this.sourceIndex = 0;
        this.startPosition = start;
        this.sources = source;
    }

    public PlayController getController() {
        return controller;
    }

    public int getDuration() {
        return this.controller.getPlayDuration();
    }

    @Override
    public void onCompletion(PlayController player) {
        sourceSwitching = true;
        // Calls the GLSurfaceView pause directly, not this class's onPause, so the view stays
        // visible and onPrepared will start the next source.
        super.onPause();
        this.sourceIndex++;
        // Wraps around: with 3 sources the index goes 1, 2, 0.
        if (this.sourceIndex > this.sources.length - 1) {
            this.sourceIndex = 0;
        }
        Log.e("z", this.sources[this.sourceIndex]);
        controller.setPlaySource(this.sources[this.sourceIndex], startPosition);
    }

    @Override
    public void onPause() {
        if (this.controller != null) {
            controller.pausePlay();
        }
        setVisibility(GONE);
        super.onPause();
    }

    @Override
    public void onPrepared(PlayController player, int i, int i1) {
        sourceSwitching = false;
        // While the view is hidden by onPause, a prepared source is not started.
        if (getVisibility() == VISIBLE) {
            onResume();
            player.startPlay();
            // The index is reported only when there is more than one source.
            if (prepareListener != null && sources.length > 1) {
                prepareListener.onIndexReady(this.sourceIndex);
            }
            if (speed != null) {
                // The last speed set is applied again to each newly prepared source, passed as the
                // enum's ordinal.
                controller.setPlaySpeed(speed.ordinal());
            }
        }
    }

    @Override
    public void onResume() {
        // Made visible before playback starts so that the VISIBLE check in onPrepared passes for
        // later sources.
        setVisibility(VISIBLE);
        if (this.controller != null) {
            this.controller.setOnCompletionListener(this);
            this.controller.setOnPreparedListener(this);
            this.controller.startPlay();
        }
        super.onResume();
    }

    public void setController(PlayController controller) {
        Log.e("z", "setController");
        this.controller = controller;
        if (controller != null) {
            controller.setOnCompletionListener(this);
            controller.setOnPreparedListener(this);
        }
    }

    public void setOnPrepareListener(PlayIndexListener listener) {
        prepareListener = listener;
    }

    public void setSource(String... source) {
        setSourcesFrom(0, source);
    }

    public void setSpeed(PlayController.VIDEO_SPEED speed) {
        this.speed = speed;
        // Stored as well as applied, so that onPrepared can apply it to later sources.
        controller.setPlaySpeed(speed.ordinal());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
        @Override
        public void onDrawFrame(GL10 gl) {
            // Renders only when a controller exists and no source switch is under way.
            if (controller != null && !sourceSwitching) {
                controller.render();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.e("z", "onSurfaceChange");
            if (controller != null) {
                // The render area always covers the whole surface.
                controller.setArea(0, 0, width, height);
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.e("z", "onSurfaceCreate");
            if (controller != null) {
                controller.initPlayerRender();
                controller.setDisplay(gl);
            }
        }
    };

    public interface PlayIndexListener {
        void onIndexReady(int index);
    }

}

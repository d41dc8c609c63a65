/*
 * Runs a dedicated GL thread for each SurfaceTexture that becomes available.
 * onSurfaceTextureAvailable starts the thread only when the renderer, context factory and config
 * chooser are all set. The thread builds the EGL display, context and window surface, then loops
 * calling the renderer. onSurfaceTextureDestroyed stops the thread and waits for it to finish.
 * UI-thread calls reach the loop through flags on the GLThread object, guarded by its monitor and
 * signalled with notifyAll. Setting the three collaborators after the texture is available does
 * not start a thread for that texture.
 */
package com.zaltatro.common.player.coolshotplayer.textureview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView with GLSurfaceView's render thread: once the texture is available a thread makes
 * an EGL context (from the context factory and config chooser, which are set before the
 * renderer) and calls the renderer, continuously or when asked with requestRender.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    public interface Renderer {
        /**
         * Returns true when the frame should be shown.
         */
        boolean onDrawFrame(GL10 gl);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceDestroyed();
    }

    public interface EGLContextFactory {
        EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);

        void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
    }

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    protected Renderer mRenderer;
    private EGLContextFactory contextFactory;
    private EGLConfigChooser configChooser;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private GLThread glThread;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        contextFactory = factory;
    }

    public void setEGLConfigChooser(EGLConfigChooser chooser) {
        configChooser = chooser;
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        // Wakes the thread so that switching to continuous mode starts drawing at once instead of
        // waiting for the next request.
        requestRender();
    }

    public void requestRender() {
        // Copying glThread to a local makes the null check and the lock use the same object.
        GLThread thread = glThread;
        if (thread != null) {
            synchronized (thread) {
                thread.renderRequested = true;
                thread.notifyAll();
            }
        }
    }

    public void onPause() {
        GLThread thread = glThread;
        if (thread != null) {
            thread.request(true, false);
        }
    }

    public void onResume() {
        GLThread thread = glThread;
        if (thread != null) {
            thread.request(false, false);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // All three must be set beforehand; if any is null, no thread runs and every later control
        // call finds glThread null and does nothing.
        if (mRenderer != null && contextFactory != null && configChooser != null) {
            glThread = new GLThread(surface, width, height);
            glThread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        GLThread thread = glThread;
        if (thread != null) {
            thread.resize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GLThread thread = glThread;
        // The field is cleared before joining, so requestRender, onPause and onResume made
        // afterwards find no thread and do nothing.
        glThread = null;
        if (thread != null) {
            // This flags exit and wakes the loop. join then blocks the UI thread until the render
            // thread has run its cleanup, so EGL objects are released before the texture goes.
            thread.request(false, true);
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class GLThread extends Thread {
        private final SurfaceTexture surface;
        private int width;
        private int height;
        /**
         * Starts true so the renderer gets onSurfaceChanged with the initial size before its first
         * draw.
         */
        private boolean sizeChanged = true;
        private boolean paused;
        private boolean exit;
        /**
         * Starts true so one frame is drawn even in RENDERMODE_WHEN_DIRTY without an explicit
         * request.
         */
        private boolean renderRequested = true;

        GLThread(SurfaceTexture surface, int width, int height) {
            super("GLTextureView");
            this.surface = surface;
            this.width = width;
            this.height = height;
        }

        synchronized void request(boolean pause, boolean exit) {
            this.paused = pause;
            // Exit is OR-ed in, so a later pause or resume cannot undo a pending exit. Every
            // request also sets renderRequested, so resuming draws a frame at once.
            this.exit |= exit;
            renderRequested = true;
            notifyAll();
        }

        synchronized void resize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            renderRequested = true;
            notifyAll();
        }

        @Override
        public void run() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            EGLConfig config = configChooser.chooseConfig(egl, display);
            EGLContext context = contextFactory.createContext(egl, display, config);
            EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, null);
            egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
            GL10 gl = (GL10) context.getGL();
            mRenderer.onSurfaceCreated(gl, config);
            try {
                while (true) {
                    int w;
                    int h;
                    boolean changed;
                    synchronized (this) {
                        // The loop sleeps while paused, and in when-dirty mode also until a render
                        // is requested; exit ends any wait. In continuous mode it only sleeps
                        // while paused.
                        while (!exit && (paused || (!renderRequested && renderMode == RENDERMODE_WHEN_DIRTY))) {
                            wait();
                        }
                        if (exit) {
                            break;
                        }
                        // Size and flags are copied under the lock and the renderer runs outside
                        // it, so UI-thread calls never block while a frame is drawn.
                        renderRequested = false;
                        changed = sizeChanged;
                        sizeChanged = false;
                        w = width;
                        h = height;
                    }
                    if (changed) {
                        mRenderer.onSurfaceChanged(gl, w, h);
                    }
                    // Buffers are swapped only when the renderer returns true; a false return
                    // skips the swap for that pass.
                    if (mRenderer.onDrawFrame(gl)) {
                        egl.eglSwapBuffers(display, eglSurface);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during wait ends the loop and falls through to the same cleanup as
                // exit.
                Thread.currentThread().interrupt();
            } finally {
                // Cleanup runs in reverse order of setup. The renderer is told first while its
                // context is still current, then the context is unbound and the surface, context
                // and display are released.
                mRenderer.onSurfaceDestroyed();
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, eglSurface);
                contextFactory.destroyContext(egl, display, context);
                egl.eglTerminate(display);
            }
        }
    }
}

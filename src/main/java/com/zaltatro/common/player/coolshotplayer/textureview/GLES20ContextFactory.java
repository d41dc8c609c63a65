/*
 * Creates and destroys EGL contexts for both GLSurfaceView and GLTextureView, so one factory
 * serves either view type; each context asks for OpenGL ES client version 2 and shares with no
 * other context.
 */
package com.zaltatro.common.player.coolshotplayer.textureview;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLES20ContextFactory implements GLSurfaceView.EGLContextFactory, GLTextureView.EGLContextFactory {

    /**
     * EGL10 has no constant for this attribute key, so it is declared here.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public GLES20ContextFactory() {
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // The attribute list is key/value pairs ended by EGL_NONE, here a single pair asking for
        // version 2.
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}

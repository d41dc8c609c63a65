/*
 * Asks EGL for configs that can render OpenGL ES 2.0 with at least 4 bits per colour channel. It
 * then scans them in the order EGL returns them and picks the first that meets the sizes fixed at
 * construction.
 */
package com.zaltatro.common.player.coolshotplayer.textureview;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config with at least the given depth and stencil sizes and exactly the
 * given colour sizes, else the first one offered.
 */
public class GLES20ConfigChooser implements GLTextureView.EGLConfigChooser {
    /** EGL_OPENGL_ES2_BIT, which EGL10 does not define. */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;
    private final int depth;
    private final int stencil;

    public GLES20ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.depth = depth;
        this.stencil = stencil;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // The query only sets minimums of 4 bits per channel plus ES 2.0 rendering. Exact colour
        // matching and the depth and stencil minimums are applied in the loop below.
        int[] spec = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] count = new int[1];
        // Passing a null array only counts the matching configs. That count sizes the array the
        // second call fills.
        egl.eglChooseConfig(display, spec, null, 0, count);
        if (count[0] <= 0) {
            throw new IllegalArgumentException("no OpenGL ES 2.0 config");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, spec, configs, count[0], count);
        for (EGLConfig config : configs) {
            if (attr(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depth
                    && attr(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencil
                    && attr(egl, display, config, EGL10.EGL_RED_SIZE) == red
                    && attr(egl, display, config, EGL10.EGL_GREEN_SIZE) == green
                    && attr(egl, display, config, EGL10.EGL_BLUE_SIZE) == blue
                    && attr(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alpha) {
                return config;
            }
        }
        // When nothing matches, the first listed config is returned instead of failing. For
        // example, asking for 8,8,8,8 on a device that only lists 5,6,5,0 configs still gets that
        // first one.
        return configs[0];
    }

    private static int attr(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        // An attribute EGL fails to report counts as 0. A depth or stencil minimum of 0 still
        // passes, but any exact colour size above 0 does not.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}

/*
 * Picks an EGL config for the renderer in up to two tries with the same color, depth and ES 2
 * needs. The first try asks for one sample buffer with mSamples samples. After a warning, the
 * second makes the same request without multisampling. choose asks EGL for a single match and
 * takes the first in EGL's own sort order, and chooseConfig throws when neither try matches.
 */
package com.amazon.geo.client.renderer.bootstrap;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.egl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 config with RGB 565 or better, a 16 bit depth buffer and the given
 * number of multisample samples, falling back to one without multisampling where the device has
 * none.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final String TAG = MapsLog.getTag(MultisampleConfigChooser.class);

    /**
     * The EGL 1.4 renderable-type bit for OpenGL ES 2, which the EGL10 class does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int mSamples;

    public MultisampleConfigChooser(final int samples) {
        mSamples = samples;
    }

    @Override
    public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
        EGLConfig config = choose(egl, display, new int[] {
                EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, mSamples, EGL10.EGL_NONE });
        if (config == null) {
            MapsLog.warn(TAG, "No " + mSamples + "x multisample config; using one without multisampling");
            config = choose(egl, display, new int[] {
                    EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE });
        }
        if (config == null) {
            throw new IllegalArgumentException("No EGL config matches");
        }
        return config;
    }

    private static EGLConfig choose(final EGL10 egl, final EGLDisplay display, final int[] spec) {
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] numConfig = new int[1];
        // A failed call and a call with zero matches both give null, which chooseConfig reads as a
        // cue to retry or to give up.
        if (!egl.eglChooseConfig(display, spec, configs, 1, numConfig) || numConfig[0] <= 0) {
            return null;
        }
        return configs[0];
    }
}

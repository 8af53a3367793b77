// Stand-in for the device's EGL driver: Android's EGL context handle (see EGLImpl).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL driver: Android's EGL context handle (see {@link EGLImpl}), without
 * Android's GL behind it, whose class calls the native driver as it loads. The map's render thread
 * gets its GL from the renderer stand-in (com.amazon.geo.stubs.polaris.ShadowEglHelper).
 */
public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}

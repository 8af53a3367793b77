// Stand-in for the device's EGL driver: Android's EGL10, what EGLContext.getEGL() returns.
package com.google.android.gles_jni;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL driver: Android's EGL10, what EGLContext.getEGL() returns. One
 * display; every config asked for exists; contexts and surfaces are plain handles; each thread has
 * the context it made current; nothing is drawn. It takes the place of Android's class on the class
 * path rather than shadowing it: Robolectric loads javax.microedition.khronos.egl outside its
 * sandbox, where shadows do not reach, and Android's class calls the native driver as it loads.
 */
public class EGLImpl implements EGL10 {

    private static final AtomicLong sHandles = new AtomicLong();
    private static final EGLDisplay DISPLAY = new EGLDisplayImpl(sHandles.incrementAndGet());
    /** Per thread: the display, draw surface, read surface and context made current. */
    private static final ThreadLocal<Object[]> sCurrent = new ThreadLocal<Object[]>();

    private static Object current(int index, Object none) {
        final Object[] current = sCurrent.get();
        return current == null || current[3] == EGL_NO_CONTEXT ? none : current[index];
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize,
            int[] numConfig) {
        if (configs != null && configSize > 0) {
            configs[0] = new EGLConfigImpl(sHandles.incrementAndGet());
        }
        numConfig[0] = 1;
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
            int[] attribList) {
        return new EGLContextImpl(sHandles.incrementAndGet());
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new EGLSurfaceImpl(sHandles.incrementAndGet());
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap,
            int[] attribList) {
        return new EGLSurfaceImpl(sHandles.incrementAndGet());
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
            int[] attribList) {
        return new EGLSurfaceImpl(sHandles.incrementAndGet());
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return false;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    public EGLContext eglGetCurrentContext() {
        return (EGLContext) current(3, EGL_NO_CONTEXT);
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return (EGLDisplay) current(0, EGL_NO_DISPLAY);
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return (EGLSurface) current(readdraw == EGL_READ ? 2 : 1, EGL_NO_SURFACE);
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        sCurrent.set(new Object[] {display, draw, read, context});
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    /** Shows the frame at the display's next refresh, 60 times a second, as a device's driver waits for it. */
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}

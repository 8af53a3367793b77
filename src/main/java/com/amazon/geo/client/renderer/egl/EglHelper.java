/*
 * Runs the EGL life cycle for one GLSurfaceView's render thread. start opens the display and makes
 * the context through the view's chooser and factory, and createSurface binds a window surface to
 * that context. swap presents frames, destroySurface releases the surface, and finish destroys the
 * context and terminates the display. createSurface needs a successful start first. The view is
 * held weakly and read anew at each step: when it is gone, start throws, createSurface returns
 * false and finish skips the factory.
 */
package com.amazon.geo.client.renderer.egl;

import com.amazon.geo.client.maps.util.MapsLog;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL display, context and window surface of one render thread.
 */
// CHECKSTYLE:OFF
class EglHelper {
  private final WeakReference<GLSurfaceView> mGLSurfaceViewWeakRef;
  private EGL10 mEgl;
  private EGLDisplay mEglDisplay;
  private EGLSurface mEglSurface;
  private EGLContext mEglContext;
  EGLConfig mEglConfig;

  public EglHelper(final WeakReference<GLSurfaceView> glSurfaceViewWeakRef) {
    mGLSurfaceViewWeakRef = glSurfaceViewWeakRef;
  }

  /**
   * Initializes EGL and creates the context, once per context.
   */
  public void start() {
    mEgl = (EGL10) EGLContext.getEGL();
    mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
      throw new RuntimeException("eglGetDisplay failed");
    }
    final int[] version = new int[2];
    if (!mEgl.eglInitialize(mEglDisplay, version)) {
      throw new RuntimeException("eglInitialize failed");
    }
    final GLSurfaceView view = mGLSurfaceViewWeakRef.get();
    if (view == null) {
      mEglConfig = null;
      mEglContext = null;
    } else {
      mEglConfig = view.mEGLConfigChooser.chooseConfig(mEgl, mEglDisplay);
      mEglContext = view.mEGLContextFactory.createContext(mEgl, mEglDisplay, mEglConfig);
    }
    // A null context, whether from a missing view or from the factory, and EGL_NO_CONTEXT both end
    // start with an exception carrying the EGL error code.
    if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
      mEglContext = null;
      throwEglException("createContext");
    }
    mEglSurface = null;
  }

  /**
   * Creates the window surface for the view's current SurfaceHolder and makes it current.
   *
   * @return false if it could not be created or made current
   */
  public boolean createSurface() {
    if (mEgl == null) {
      throw new RuntimeException("egl not initialized");
    }
    if (mEglDisplay == null) {
      throw new RuntimeException("eglDisplay not initialized");
    }
    if (mEglConfig == null) {
      throw new RuntimeException("mEglConfig not initialized");
    }
    // Releases any previous surface first, so a repeat call replaces the surface instead of
    // keeping the old one alive.
    destroySurfaceImp();

    final GLSurfaceView view = mGLSurfaceViewWeakRef.get();
    if (view != null) {
      mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, view.getHolder(), null);
    } else {
      mEglSurface = null;
    }
    if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
      // Only EGL_BAD_NATIVE_WINDOW is logged, but every failure returns false for the caller to
      // handle.
      if (mEgl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
        MapsLog.error("EglHelper", "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
      }
      return false;
    }
    if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
      logEglErrorAsWarning("EGLHelper", "eglMakeCurrent", mEgl.eglGetError());
      return false;
    }
    return true;
  }

  public GL createGL() {
    return mEglContext.getGL();
  }

  /**
   * @return the EGL error code from eglSwapBuffers, EGL_SUCCESS if it worked
   */
  public int swap() {
    // Failure is returned as the EGL error code rather than thrown, so the caller decides how to
    // recover.
    if (!mEgl.eglSwapBuffers(mEglDisplay, mEglSurface)) {
      return mEgl.eglGetError();
    }
    return EGL10.EGL_SUCCESS;
  }

  public void destroySurface() {
    destroySurfaceImp();
  }

  private void destroySurfaceImp() {
    if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
      // Unbinds the surface from the context before destroying it, so it is never destroyed while
      // still current.
      mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
          EGL10.EGL_NO_CONTEXT);
      mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
      mEglSurface = null;
    }
  }

  public void finish() {
    if (mEglContext != null) {
      final GLSurfaceView view = mGLSurfaceViewWeakRef.get();
      if (view != null) {
        // The factory is reached only through the view; if the view is gone, the reference is
        // dropped without calling destroyContext.
        view.mEGLContextFactory.destroyContext(mEgl, mEglDisplay, mEglContext);
      }
      mEglContext = null;
    }
    if (mEglDisplay != null) {
      mEgl.eglTerminate(mEglDisplay);
      mEglDisplay = null;
    }
  }

  private void throwEglException(final String function) {
    final int error = mEgl.eglGetError();
    throw new RuntimeException(function + " failed: " + error);
  }

  public static void logEglErrorAsWarning(final String tag, final String function, final int error) {
    MapsLog.warn(tag, function + " failed: " + error
        + (error == EGL11.EGL_CONTEXT_LOST ? " (context lost)" : ""));
  }
}

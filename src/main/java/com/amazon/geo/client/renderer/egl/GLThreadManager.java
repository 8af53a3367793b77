package com.amazon.geo.client.renderer.egl;

import com.amazon.geo.client.maps.util.MapsLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.locks.Condition;

import javax.microedition.khronos.opengles.GL10;

//CHECKSTYLE:OFF
/**
 * This class is designed to help a GLThread manage which thread holds the EGL context. We do this
 * to ensure that multi-threaded, multi-context rendering is not attempted.
 */
class GLThreadManager {
  private static String TAG = "GLThreadManager";
  /**
   * Shared sentinel whose get() always returns null, meaning no owner.
   */
  private static final WeakReference<GLThread> NO_THREAD =
      new WeakReference<GLThread>(null);

  // Thread currently holding the right to use the EGL context.
  private WeakReference<GLThread> mEglOwner;

  // Static properties describing the GLESDriver's capabilities.
  private boolean mGLESVersionCheckComplete;
  private int mGLESVersion;
  private boolean mGLESDriverCheckComplete;
  private boolean mMultipleGLESContextsAllowed;
  private boolean mLimitedGLESContexts;

  private static final int kGLES_20 = 0x20000;
  private static final String kMSM7K_RENDERER_PREFIX =
      "Q3Dimension MSM7500 ";

  GLThreadManager() {
    mEglOwner = NO_THREAD;
  }

  /**
   * Runs while the exiting thread holds its own lock; clearing ownership lets the next acquire
   * succeed.
   */
  public void threadExiting(final GLThread thread, final Condition thrdExitedEvent) {
    thread.mExited = true;
    if (mEglOwner.get() == thread) {
      mEglOwner = NO_THREAD;
    }
    thrdExitedEvent.signalAll();
  }

  /*
   * Tries once to acquire the right to use an EGL context. Does not block. Requires that the caller
   * already holds the thread lock when this is called.
   * 
   * @return true if the right to use an EGL context was acquired and must be released after
   * finishing usage.
   */
  public boolean tryAcquireEglContextLocked(final GLThread thread, final Condition cond) {
    // Ownership is recorded when nobody owns the context or the caller already does. When another
    // thread owns it and multiple contexts are allowed, this returns true without changing
    // mEglOwner.
    boolean locked = true;

    final GLThread currentOwner = mEglOwner.get();

    if (currentOwner != thread && currentOwner != null) {
      checkGLESVersion();
      if (!mMultipleGLESContextsAllowed) {
        if (currentOwner != null) {
          currentOwner.requestReleaseEglContextLocked();
        }

        // Another thread owns the context; ask it to release and try again later.
        locked = false;
      }
    } else {

      // We own the right to use this context.
      mEglOwner = new WeakReference<GLThread>(thread);
      cond.signalAll();
    }
    return locked;
  }

  public void releaseEglContextLocked(final GLThread thread, final Condition cond) {
    if (mEglOwner.get() == thread) {
      mEglOwner = NO_THREAD;
    }
    cond.signalAll();
  }

  public boolean shouldReleaseEGLContextWhenPausing() {
    return mLimitedGLESContexts;
  }

  public boolean shouldTerminateEGLWhenPausing() {
    checkGLESVersion();
    return !mMultipleGLESContextsAllowed;
  }

  /**
   * Runs once per manager. Below kGLES_20, a renderer string starting with kMSM7K_RENDERER_PREFIX
   * disables multiple contexts; mLimitedGLESContexts is always the opposite of
   * mMultipleGLESContextsAllowed.
   */
  public void checkGLDriver(final GL10 gl, final Condition cond) {
    if (!mGLESDriverCheckComplete) {
      checkGLESVersion();
      final String renderer = gl.glGetString(GL10.GL_RENDERER);
      final String[] extensions = gl.glGetString(GL10.GL_EXTENSIONS).split(" ");
      MapsLog.debug(TAG, "OpenGL ES extensions available:");
      for (int i = 0; i < extensions.length; i++) {
        MapsLog.debug(TAG, extensions[i].toString());
      }
      if (mGLESVersion < kGLES_20) {
        mMultipleGLESContextsAllowed = !renderer.startsWith(kMSM7K_RENDERER_PREFIX);
        cond.signalAll();
      }
      mLimitedGLESContexts = !mMultipleGLESContextsAllowed;
      MapsLog.warn(TAG, "checkGLDriver renderer = \"" + renderer
          + "\" multipleContextsAllowed = " + mMultipleGLESContextsAllowed
          + " mLimitedGLESContexts = " + mLimitedGLESContexts);
      mGLESDriverCheckComplete = true;
    }
  }

  /**
   * Blocks until the previous owner thread has exited; returns at once when there is none or it is
   * the caller.
   */
  public void waitForSingleton(final GLThread glThread) {
    final GLThread current = mEglOwner.get();
    if (current != null && current != glThread) {
      current.requestExitAndWait();
    }
  }

  /**
   * Reads the property once through reflection. On failure the version is 0, so
   * mMultipleGLESContextsAllowed keeps its false default.
   */
  private void checkGLESVersion() {
    if (!mGLESVersionCheckComplete) {
      try {
        final Class systemProperties =
            getClass().getClassLoader().loadClass("android.os.SystemProperties");
        final Method getInt =
            systemProperties.getMethod("getInt", new Class[] { String.class, int.class });
        final Object[] parms = new Object[] { "ro.opengles.version", 0 };
        mGLESVersion = (Integer) getInt.invoke(null, parms);
      } catch (final Exception ex) {
        MapsLog.error(TAG, "Failed to get ro.opengles.version from SystemProperties", ex);
        // If we don't know the GLES version we will err on the side of caution
        // and not try to use multiple contexts.
        mGLESVersion = 0;
      }
      if (mGLESVersion >= kGLES_20) {
        mMultipleGLESContextsAllowed = true;
      }
      MapsLog.warn(TAG, "checkGLESVersion mGLESVersion = " + mGLESVersion
          + " mMultipleGLESContextsAllowed = " + mMultipleGLESContextsAllowed);
      mGLESVersionCheckComplete = true;
    }
  }

}

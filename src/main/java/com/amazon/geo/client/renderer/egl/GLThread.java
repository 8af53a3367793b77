/*
 * Runs a render loop on its own thread that owns an EGL surface and context and drives the
 * renderer of a view held through a weak reference. Other threads change shared flags under one
 * reentrant lock and signal its condition. The loop wakes, reconciles pause, surface and context
 * state while holding the lock, picks a render request, then creates surfaces and draws outside
 * the lock. A shared manager decides which thread may hold the EGL context and is only called
 * under this lock. Most caller methods block on the same condition until the loop has acted on
 * their change.
 */
package com.amazon.geo.client.renderer.egl;

import android.os.StrictMode;
import android.util.Log;

import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.util.MapsLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

/**
 * Render thread of a GLSurfaceView. A lock guards the GL state so that only
 * one thread can be inside the guarded GL region at a time.
 */
/* package */class GLThread extends Thread {
  /**
   * Bound on how long requestRender and requestProcess wait for the lock; if it is not acquired in
   * time, the request is silently dropped.
   */
  private static final long REQUEST_RENDER_WAIT_MILLIS = 100L;

  /**
   * Set by the manager's threadExiting when run() ends; every blocking caller loop checks it so
   * none waits forever on a finished thread.
   */
  boolean mExited;

  private boolean mShouldExit;

  /**
   * mRequestPaused is what callers ask for, mPaused is what the loop has applied; onPause and
   * onResume wait on the difference.
   */
  private boolean mRequestPaused;
  private boolean mPaused;
  private boolean mHasSurface;
  /**
   * The loop's acknowledgement that the surface is gone; surfaceCreated and surfaceDestroyed wait
   * for it to flip.
   */
  private boolean mWaitingForSurface;
  private boolean mHaveEglContext;
  private boolean mHaveEglSurface;
  private boolean mShouldReleaseEglContext;
  /**
   * Starts true so the first drawable pass copies the size and asks for a render notification.
   */
  private boolean mSizeChanged = true;

  // Set once surface creation or a buffer swap fails; cleared when the
  // surface is lost.
  private boolean mSurfaceIsBad;

  private WeakReference<GLSurfaceView> mGLSurfaceViewWeakRef;
  private final GLThreadManager mGLThreadManager;
  private final Lock mGLThreadLock;
  private final Condition mGLThreadCondition;

  private EglHelper mEglHelper;

  private int mWidth;
  private int mHeight;
  /**
   * Limited to 0..2 by setRenderMode; in mode 1 an IDLE request still counts as ready and is
   * promoted to RENDER, in mode 2 requestRender only raises the request to PROCESS.
   */
  private int mRenderMode;
  /**
   * Pending request, raised by callers and reset to IDLE by the loop each time it picks a frame.
   */
  private RenderRequest mRenderRequest;

  // Determines if strict mode should be enabled.
  private final boolean mEnableStrictMode;

  // Marks whether the current surfaceview has drawn at least one frame
  // after a surfaceCreated().
  private boolean mHasDrawnAfterSurfaceChange = false;

  /**
   * Does not start the thread; the initial RENDER request in mode 1 makes the first drawable pass
   * draw.
   */
  GLThread(GLThreadManager glThreadManager,
           WeakReference<GLSurfaceView> glSurfaceViewWeakRef, boolean enableStrictMode) {
    mGLThreadManager = glThreadManager;
    mGLThreadLock = new ReentrantLock();
    mGLThreadCondition = mGLThreadLock.newCondition();
    mWidth = 0;
    mHeight = 0;
    mRenderRequest = RenderRequest.RENDER;
    mRenderMode = 1;
    mGLSurfaceViewWeakRef = glSurfaceViewWeakRef;
    mEnableStrictMode = enableStrictMode;
  }

  @Override
  public void run() {
    setName("GLThread " + getId());
    if (mEnableStrictMode) {
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog()
          .penaltyDeathOnNetwork().build());
    }

    // Make sure any other GLThread that still owns the EGL context exits
    // before this one starts rendering.
    mGLThreadLock.lock();
    try {
      // If another live thread owns the EGL context, this blocks in that thread's
      // requestExitAndWait until it has exited.
      mGLThreadManager.waitForSingleton(this);
    } finally {
      mGLThreadLock.unlock();
    }
    try {
      // An InterruptedException from an await ends the loop like a normal exit.
      guardedRun();
    } catch (final InterruptedException e) {
      // fall thru and exit normally
    } finally {
      mGLThreadLock.lock();
      try {
        // Marks this thread exited, drops its context ownership and wakes every caller still
        // waiting on the condition.
        mGLThreadManager.threadExiting(this, mGLThreadCondition);
      } finally {
        mGLThreadLock.unlock();
      }
    }
  }

  /**
   * Clears the flag before destroying, so repeated calls do nothing.
   */
  private void stopEglSurfaceLocked() {
    if (mHaveEglSurface) {
      mHaveEglSurface = false;
      mEglHelper.destroySurface();
    }
  }

  /**
   * Finishes EGL, then gives up ownership in the manager so another thread waiting for the context
   * can take it.
   */
  private void stopEglContextLocked() {
    if (mHaveEglContext) {
      mEglHelper.finish();
      mHaveEglContext = false;
      mGLThreadManager.releaseEglContextLocked(this, mGLThreadCondition);
    }
  }

  /**
   * Alternates a locked phase, which waits until drawing is possible and records one-shot work in
   * locals, with an unlocked phase that performs that work and draws one frame.
   */
  private void guardedRun() throws InterruptedException {
    KPILogger.beginSection("GLThread:init");
    mEglHelper = new EglHelper(mGLSurfaceViewWeakRef);
    mHaveEglContext = false;
    mHaveEglSurface = false;
    GL10 gl = null;
    boolean createEglContext = false;
    boolean createEglSurface = false;
    boolean createGlInterface = false;
    boolean lostEglContext = false;
    boolean wantRenderNotification = false;
    boolean doRenderNotification = false;
    // Keeps a thread that was just asked to give up the context from taking it back on the very
    // next ready pass.
    boolean askedToReleaseEglContext = false;

    boolean snoozing = false;

    int w = 0;
    int h = 0;
    RenderRequest renderRequest;

    // Size last passed to onSurfaceChanged; starting at 0 makes the first drawn size, always
    // positive, trigger the callback.
    int lastSurfaceChangewidth = 0;
    int lastSurfaceChangeheight = 0;

    try {
      while (true) {

        mGLThreadLock.lock();
        try {
          while (true) {
            // Checked first so that an exit request wins over everything; the outer finally then
            // stops the surface and context.
            if (mShouldExit) {
              return;
            }
            boolean pausing = false;
            // pausing is true only on the transition into pause; either transition wakes onPause
            // or onResume.
            if (mPaused != mRequestPaused) {
              pausing = mRequestPaused;
              mPaused = mRequestPaused;
              mGLThreadCondition.signalAll();
            }
            // Do we need to give up the EGL context?
            if (mShouldReleaseEglContext) {
              MapsLog.info("GLThread", "releasing EGL context because asked to tid=" + getId());
              stopEglSurfaceLocked();
              stopEglContextLocked();
              mShouldReleaseEglContext = false;
              // Consumed at the next readyToDraw pass, where it skips one attempt to reacquire the
              // context.
              askedToReleaseEglContext = true;
            }
            // Have we lost the EGL context?
            if (lostEglContext) {
              MapsLog.info("GLThread", "noticed EGL context lost, explicitly destroying"
                  + getId());
              stopEglSurfaceLocked();
              stopEglContextLocked();
              lostEglContext = false;
            }

            // When pausing, release the EGL surface:
            if (pausing && mHaveEglSurface) {
              MapsLog.info("GLThread", "releasing EGL surface because paused tid=" + getId());
              stopEglSurfaceLocked();
            }
            // When pausing, optionally release the EGL Context:
            if (pausing && mHaveEglContext) {
              // A collected view counts as not preserving the context, so it is released.
              final GLSurfaceView view = mGLSurfaceViewWeakRef.get();
              final boolean preserveEglContextOnPause =
                  view == null ? false : view.mPreserveEGLContextOnPause;
              if (!preserveEglContextOnPause || mGLThreadManager.shouldReleaseEGLContextWhenPausing()) {
                stopEglContextLocked();
                MapsLog.info("GLThread", "releasing EGL context because paused tid=" + getId());
              }
            }
            // When pausing, optionally terminate EGL:
            if (pausing && mGLThreadManager.shouldTerminateEGLWhenPausing()) {
              mEglHelper.finish();
              MapsLog.info("GLThread", "terminating EGL because paused tid=" + getId());
            }

            // Surface loss is handled once: the EGL surface is stopped, the bad-surface mark is
            // cleared so a new surface can be tried, and surfaceDestroyed is woken.
            if (!mHasSurface && !mWaitingForSurface) {
              MapsLog.info("GLThread", "noticed surfaceView surface lost tid=" + getId());
              if (mHaveEglSurface) {
                stopEglSurfaceLocked();
              }
              mWaitingForSurface = true;
              mSurfaceIsBad = false;
              mGLThreadCondition.signalAll();
            }
            if (mHasSurface && mWaitingForSurface) {
              MapsLog.info("GLThread", "noticed surfaceView surface acquired tid=" + getId());
              mWaitingForSurface = false;
              mGLThreadCondition.signalAll();
            }

            // Set after a frame that carried a size change; delivered here under the lock so
            // onWindowResize and onResume see mRenderComplete.
            if (doRenderNotification) {
              MapsLog.info("GLThread", "sending render notification tid=" + getId());
              wantRenderNotification = false;
              doRenderNotification = false;
              mRenderComplete = true;
              mGLThreadCondition.signalAll();
            }

            if (readyToDraw()) {
              if (!mHaveEglContext) {
                if (askedToReleaseEglContext) {
                  askedToReleaseEglContext = false;
                } else if (mGLThreadManager.tryAcquireEglContextLocked(this, mGLThreadCondition)) {
                  try {
                    mEglHelper.start();
                  } catch (final RuntimeException t) {
                    // Gives up ownership before rethrowing, so a failed start does not block other
                    // threads from the context.
                    mGLThreadManager.releaseEglContextLocked(this, mGLThreadCondition);
                    throw t;
                  }

                  mHaveEglContext = true;
                  createEglContext = true;

                  mGLThreadCondition.signalAll();
                }
              }

              if (mHaveEglContext && !mHaveEglSurface) {
                // Marked present before it exists; actual creation happens outside the lock, and a
                // failure sets mSurfaceIsBad.
                mHaveEglSurface = true;
                createEglSurface = true;
                createGlInterface = true;
              }

              if (mHaveEglSurface) {
                // Width and height are copied here so the unlocked phase works on a consistent
                // snapshot.
                if (mSizeChanged) {
                  w = mWidth;
                  h = mHeight;
                  wantRenderNotification = true;
                  MapsLog
                      .info("GLThread",
                            "noticing that we want render notification tid=" + getId());
                  // Destroy and recreate the EGL surface.
                  createEglSurface = true;

                  mSizeChanged = false;
                }

                renderRequest = mRenderRequest;
                if (renderRequest == RenderRequest.IDLE && mRenderMode == 1) {
                  renderRequest = RenderRequest.RENDER;
                }
                // Any request that arrives while this frame is drawn raises it again, so the next
                // pass does not snooze.
                mRenderRequest = RenderRequest.IDLE;
                mGLThreadCondition.signalAll();
                break;
              }
            }
            // Not ready to draw: with pending requests (or no view) wait for a
            // signal, otherwise snooze on behalf of the view for the renderer's
            // snooze interval.
            final GLSurfaceView view = mGLSurfaceViewWeakRef.get();
            // With no view or with a request pending but not drawable, wait without timeout;
            // otherwise snooze for the renderer's interval, calling onSleep once per idle stretch
            // and onSnoozeFrame after each wake that brought no request.
            if (view == null || mRenderRequest != RenderRequest.IDLE) {
              mGLThreadCondition.await();
            } else {
              if (!snoozing) {
                view.mRenderer.onSleep();
                snoozing = true;
              }
              mGLThreadCondition.await(view.mRenderer.getSnoozeInterval(),
                                       TimeUnit.MILLISECONDS);
              if (mRenderRequest == RenderRequest.IDLE) {
                view.mRenderer.onSnoozeFrame();
              }

            }

          }
        } finally {
          mGLThreadLock.unlock();
        }
        // end of critical section

        snoozing = false;

        // readyToDraw admits IDLE only in mode 1, where it was promoted to RENDER, so this is
        // reached only if that pairing breaks.
        if (renderRequest == RenderRequest.IDLE) {
          throw new IllegalStateException("Render request cannot be IDLE in an active render loop!");
        } else {

          // Special work to do immediately after waking up for a render
          // request:
          if (createEglSurface) {
            MapsLog.warn("GLThread", "egl createSurface");
            // On failure createEglSurface stays true and mSurfaceIsBad makes the next pass wait
            // until the surface is lost and acquired again.
            if (!mEglHelper.createSurface()) {
              mGLThreadLock.lock();
              try {
                mSurfaceIsBad = true;
                mGLThreadCondition.signalAll();
              } finally {
                mGLThreadLock.unlock();
              }
              continue;
            }
            createEglSurface = false;
          }

          if (createGlInterface) {
            // checkGLDriver is called under the lock because the manager's driver flags are shared
            // with other threads.
            gl = (GL10) mEglHelper.createGL();

            mGLThreadLock.lock();
            try {
              mGLThreadManager.checkGLDriver(gl, mGLThreadCondition);
            } finally {
              mGLThreadLock.unlock();
            }

            createGlInterface = false;
          }

          if (createEglContext) {
            final GLSurfaceView view = mGLSurfaceViewWeakRef.get();
            if (view != null) {
              // Called only when a new context was created, not for a new surface alone; resetting
              // the flag makes the next successful swap log the launch event.
              view.mRenderer.onSurfaceCreated(gl, mEglHelper.mEglConfig);
              mHasDrawnAfterSurfaceChange = false;
            }
            createEglContext = false;
          }

          GLSurfaceView view = mGLSurfaceViewWeakRef.get();
          if (view != null) {
            view.mRenderer.onProcessEvents();
          }

          // Reported only when the size differs from the last one; for example two resizes to
          // 1080x1920 produce one onSurfaceChanged, and a recreated context with an unchanged size
          // produces none.
          if (w != lastSurfaceChangewidth || h != lastSurfaceChangeheight) {
            view = mGLSurfaceViewWeakRef.get();
            if (view != null) {
              view.mRenderer.onSurfaceChanged(gl, w, h);
            }
            lastSurfaceChangewidth = w;
            lastSurfaceChangeheight = h;

          }

          view = mGLSurfaceViewWeakRef.get();
          boolean swapEglBuffers = false;
          if (view != null) {
            view.mRenderer.captureFrameStartTime();
            // Only RENDER draws; any other request reports a skipped frame instead.
            if (renderRequest == RenderRequest.RENDER) {
              swapEglBuffers = view.mRenderer.onDrawFrame(gl);
            } else {
              view.mRenderer.onFrameSkipped();
            }
          }
          int swapError;
          // Buffers are swapped only if onDrawFrame returned true; skipped or undrawn frames count
          // as success.
          if (!swapEglBuffers) {
            // Considered good enough for a successful eglSwapBuffers call.
            swapError = EGL10.EGL_SUCCESS;
          } else {
            swapError = mEglHelper.swap();
          }
          if (view != null) {
            view.mRenderer.captureFrameEndTime();
            // onProcess runs for requests whose ordinal is at least PROCESS, after the frame time
            // has been captured.
            if (renderRequest.ordinal() >= RenderRequest.PROCESS.ordinal()) {
              view.mRenderer.onProcess();
            }
          }

          switch (swapError) {
            case EGL10.EGL_SUCCESS:
              // The first successful frame after surfaceCreated or a new context logs the launch
              // event and ends a KPI section.
              if (!mHasDrawnAfterSurfaceChange) {
                mHasDrawnAfterSurfaceChange = true;

                KPILogger.logEvent("LAUNCH_ON_MAP_DISPLAYED");
                KPILogger.endSection();
              }
              break;
            case EGL11.EGL_CONTEXT_LOST:
              MapsLog.info("GLThread", "egl context lost tid=" + getId());
              // The next locked pass stops both surface and context so they are recreated.
              lostEglContext = true;
              break;
            default:
              // Other errors typically mean that the current surface is bad,
              // probably because the SurfaceView surface has been destroyed,
              // but we haven't been notified yet.
              // Log the error to help developers understand why rendering
              // stopped.
              EglHelper.logEglErrorAsWarning("GLThread", "eglSwapBuffers", swapError);

              mGLThreadLock.lock();
              try {
                // Stops drawing until the surface is replaced, because readyToDraw rejects a bad
                // surface.
                mSurfaceIsBad = true;
                mGLThreadCondition.signalAll();
              } finally {
                mGLThreadLock.unlock();
              }
              break;
          }

          if (wantRenderNotification) {
            // Delivered at the top of the next locked pass.
            doRenderNotification = true;
          }
        }
      }
    } catch (final RuntimeException e) {
      // Logged and rethrown; the finally below still releases the surface and context.
      MapsLog.error("GLThread", "GLThread threw exception:");
      MapsLog.error("GLThread", Log.getStackTraceString(e));
      throw e;
    } finally {
      // Taken under the lock because stopEglContextLocked calls into the shared manager and
      // signals the condition.
      mGLThreadLock.lock();
      try {
        MapsLog.info("GLThread", "destroying egl context on clean up");
        stopEglSurfaceLocked();
        stopEglContextLocked();
      } finally {
        mGLThreadLock.unlock();
      }
    }
  }

  /**
   * Reads the fields without taking the lock; onWindowResize calls it while holding the lock.
   */
  public boolean ableToDraw() {
    return mHaveEglContext && mHaveEglSurface && readyToDraw();
  }

  private boolean readyToDraw() {
    // Every condition must hold; for example a size of 0x0 or a bad surface keeps the loop waiting
    // whatever request is pending.
    return !mPaused && mHasSurface && !mSurfaceIsBad && mWidth > 0 && mHeight > 0
           && (mRenderRequest != RenderRequest.IDLE || mRenderMode == 1);
  }

  public void setRenderMode(final int renderMode) {
    // Values outside 0..2 are rejected before the lock is taken.
    if (renderMode < 0 || renderMode > 2) {
      throw new IllegalArgumentException("renderMode");
    }
    mGLThreadLock.lock();
    try {
      mRenderMode = renderMode;
      mGLThreadCondition.signalAll();
    } finally {
      mGLThreadLock.unlock();
    }
  }

  public int getRenderMode() {
    mGLThreadLock.lock();
    try {
      return mRenderMode;
    } finally {
      mGLThreadLock.unlock();
    }
  }

  public void requestRender() {
    // Waits only briefly for the lock; the request is dropped if it cannot be
    // acquired in time.
    try {
      if (mGLThreadLock.tryLock(REQUEST_RENDER_WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
        try {
          // In mode 2 the request is only raised to PROCESS and never lowered from a higher one;
          // other modes overwrite it with RENDER.
          if (mRenderMode == 2) {
            if (mRenderRequest.ordinal() < RenderRequest.PROCESS.ordinal()) {
              mRenderRequest = RenderRequest.PROCESS;
            }
          } else {
            mRenderRequest = RenderRequest.RENDER;
          }
          mGLThreadCondition.signalAll();

        } finally {
          mGLThreadLock.unlock();
        }
      }
    } catch (final InterruptedException e) {
      // Restores the interrupt flag; the request is dropped.
      Thread.currentThread().interrupt();
    }
  }

  public void requestProcess() {
    // See top of requestRender().

    try {
      if (mGLThreadLock.tryLock(REQUEST_RENDER_WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
        try {
          // Only raises the request, so a pending higher request is kept.
          if (mRenderRequest.ordinal() < RenderRequest.PROCESS.ordinal()) {
            mRenderRequest = RenderRequest.PROCESS;
          }
          mGLThreadCondition.signalAll();
        } finally {
          mGLThreadLock.unlock();
        }
      }
    } catch (final InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Requests that pending events be processed on the render thread.
   */
  public void requestEvents() {
    mGLThreadLock.lock();
    try {
      // Only raises the request to EVENTS; the loop calls onProcessEvents on every frame it runs.
      if (mRenderRequest.ordinal() < RenderRequest.EVENTS.ordinal()) {
        mRenderRequest = RenderRequest.EVENTS;
      }
      mGLThreadCondition.signalAll();
    } finally {
      mGLThreadLock.unlock();
    }
  }

  /**
   * Blocks until the loop has noticed the new surface; if the loop had not yet noticed a loss,
   * mWaitingForSurface is still false and this returns at once.
   */
  public void surfaceCreated() {
    mGLThreadLock.lock();
    try {
      mHasSurface = true;
      mHasDrawnAfterSurfaceChange = false;
      mGLThreadCondition.signalAll();
      while (mWaitingForSurface && !mExited) {
        try {
          mGLThreadCondition.await();
        } catch (final InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    } finally {
      mGLThreadLock.unlock();
    }
  }

  /**
   * Returns only after the loop has stopped the EGL surface, since mWaitingForSurface is set after
   * stopEglSurfaceLocked.
   */
  public void surfaceDestroyed() {
    mGLThreadLock.lock();
    try {
      mHasSurface = false;
      mGLThreadCondition.signalAll();
      while (!mWaitingForSurface && !mExited) {
        try {
          mGLThreadCondition.await();
        } catch (final InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    } finally {
      mGLThreadLock.unlock();
    }
  }

  /**
   * The waiter wakes only once the loop releases the lock, after it has stopped the surface and
   * possibly the context in the same pass.
   */
  public void onPause() {
    mGLThreadLock.lock();
    try {
      mRequestPaused = true;
      mGLThreadCondition.signalAll();
      while (!mExited && !mPaused) {
        try {
          mGLThreadCondition.await();
        } catch (final InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    } finally {
      mGLThreadLock.unlock();
    }
  }

  /**
   * The loop clears mPaused when it picks up the resume, which ends this wait even before a frame
   * is drawn.
   */
  public void onResume() {
    mGLThreadLock.lock();
    try {
      mRequestPaused = false;
      mRenderRequest = RenderRequest.RENDER;
      mRenderComplete = false;
      mGLThreadCondition.signalAll();
      while (!mExited && mPaused && !mRenderComplete) {
        try {
          mGLThreadCondition.await();
        } catch (final InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    } finally {
      mGLThreadLock.unlock();
    }
  }

  /**
   * Indicates whether we've completed a render operation.
   */
  private boolean mRenderComplete;

  /**
   * Waits for the frame drawn at the new size only while drawing is possible; if not, it returns
   * immediately.
   */
  public void onWindowResize(final int w, final int h) {
    mGLThreadLock.lock();
    try {
      mWidth = w;
      mHeight = h;
      mSizeChanged = true;
      mRenderRequest = RenderRequest.RENDER;
      mRenderComplete = false;

      mGLThreadCondition.signalAll();

      // Wait for the size change to be rendered.
      while (!mExited && !mPaused && !mRenderComplete && ableToDraw()) {
        MapsLog.info("Main thread", "onWindowResize waiting for render complete from tid="
            + getId());
        try {
          mGLThreadCondition.await();
        } catch (final InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    } finally {
      mGLThreadLock.unlock();
    }
  }

  public void requestExitAndWait() {
    // don't call this from GLThread thread or it is a guaranteed
    // deadlock!
    mGLThreadLock.lock();
    try {
      // Acted on at the top of the loop's next locked pass; mExited is set from run's finally.
      mShouldExit = true;
      mGLThreadCondition.signalAll();
      while (!mExited) {
        try {
          mGLThreadCondition.await();
        } catch (final InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    } finally {
      mGLThreadLock.unlock();
    }
  }

  /**
   * Condition.signalAll requires the calling thread to hold mGLThreadLock; the loop then stops the
   * surface and context at its next locked pass.
   */
  public void requestReleaseEglContextLocked() {
    mShouldReleaseEglContext = true;
    mGLThreadCondition.signalAll();
  }

} // end of class GLThread

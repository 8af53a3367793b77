package com.amazon.geo.client.renderer.egl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The map's drawing surface: a SurfaceView whose own render thread ({@link GLThread}) drives a
 * {@link Renderer} with an EGL context. Render modes: 0 draws on request, 1 draws continuously,
 * 2 turns render requests into process-only passes.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

  /**
   * Picks the EGL config the surface is created with.
   */
  public interface EGLConfigChooser {
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
  }

  private static final GLThreadManager sGLThreadManager = new GLThreadManager();

  private final WeakReference<GLSurfaceView> mThisWeakRef = new WeakReference<GLSurfaceView>(this);
  private GLThread mGLThread;
  private boolean mDetached;
  private SurfaceHolder.Callback mSurfaceHolderObserver;

  Renderer mRenderer;
  EGLConfigChooser mEGLConfigChooser;
  EGLContextFactory mEGLContextFactory;
  int mEGLContextClientVersion;
  boolean mPreserveEGLContextOnPause;

  public GLSurfaceView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);
  }

  /**
   * Also told of the surface's creation, changes and destruction, after the render thread.
   */
  public void setSurfaceHolderObserver(final SurfaceHolder.Callback observer) {
    mSurfaceHolderObserver = observer;
  }

  public void setPreserveEGLContextOnPause(final boolean preserveOnPause) {
    mPreserveEGLContextOnPause = preserveOnPause;
  }

  /**
   * Sets the renderer and starts the render thread; may be called once. The config chooser and
   * client version must be set before.
   */
  public void setRenderer(final Renderer renderer, final EGLContextFactory contextFactory,
      final boolean enableStrictMode) {
    checkRenderThreadState();
    if (mEGLConfigChooser == null) {
      mEGLConfigChooser = new SimpleEGLConfigChooser(this, true);
    }
    mEGLContextFactory = contextFactory;
    mRenderer = renderer;
    mGLThread = new GLThread(sGLThreadManager, mThisWeakRef, enableStrictMode);
    mGLThread.start();
  }

  public void setEGLConfigChooser(final EGLConfigChooser configChooser) {
    checkRenderThreadState();
    mEGLConfigChooser = configChooser;
  }

  public void setEGLContextClientVersion(final int version) {
    checkRenderThreadState();
    mEGLContextClientVersion = version;
  }

  public void setRenderMode(final int renderMode) {
    mGLThread.setRenderMode(renderMode);
  }

  public void requestRender() {
    mGLThread.requestRender();
  }

  public void requestProcess() {
    mGLThread.requestProcess();
  }

  public void requestEvents() {
    mGLThread.requestEvents();
  }

  @Override
  public void surfaceCreated(final SurfaceHolder holder) {
    mGLThread.surfaceCreated();
    if (mSurfaceHolderObserver != null) {
      mSurfaceHolderObserver.surfaceCreated(holder);
    }
  }

  @Override
  public void surfaceDestroyed(final SurfaceHolder holder) {
    // Surface will be destroyed when we return
    mGLThread.surfaceDestroyed();
    if (mSurfaceHolderObserver != null) {
      mSurfaceHolderObserver.surfaceDestroyed(holder);
    }
  }

  @Override
  public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
    mGLThread.onWindowResize(w, h);
    if (mSurfaceHolderObserver != null) {
      mSurfaceHolderObserver.surfaceChanged(holder, format, w, h);
    }
  }

  /**
   * Pauses the render thread; call from the activity's onPause().
   */
  public void onPause() {
    mGLThread.onPause();
  }

  public void onResume() {
    mGLThread.onResume();
  }

  /**
   * A view re-attached after a detach gets a new render thread with the same renderer.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mDetached && (mRenderer != null)) {
      int renderMode = 1;
      if (mGLThread != null) {
        renderMode = mGLThread.getRenderMode();
      }
      mGLThread = new GLThread(sGLThreadManager, mThisWeakRef, false);
      if (renderMode != 1) {
        mGLThread.setRenderMode(renderMode);
      }
      mGLThread.start();
    }
    mDetached = false;
  }

  @Override
  protected void onDetachedFromWindow() {
    if (mGLThread != null) {
      mGLThread.requestExitAndWait();
    }
    mDetached = true;
    super.onDetachedFromWindow();
  }

  private void checkRenderThreadState() {
    if (mGLThread != null) {
      throw new IllegalStateException("setRenderer has already been called for this instance.");
    }
  }
}

/*
 * Picks an EGL config whose red, green, blue and alpha sizes equal the requested ones and whose
 * depth and stencil sizes are at least the requested ones. chooseConfig first asks EGL how many
 * configs meet the spec, then fetches them all and filters them itself, since EGL treats the sizes
 * as minimums. The ES 2 renderable bit goes into the spec only when the outer view's client
 * version is 2.
 */
package com.amazon.geo.client.renderer.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the first config with exactly the given red, green, blue and alpha sizes and at least
 * the given depth and stencil sizes.
 */
// CHECKSTYLE:OFF
class ComponentSizeChooser implements GLSurfaceView.EGLConfigChooser {
  private static final int EGL_OPENGL_ES2_BIT = 4;

  /**
   * Read at each choice for its client version, which decides whether the ES 2 bit goes into the
   * spec.
   */
  private final GLSurfaceView mOuter;
  private final int mRedSize;
  private final int mGreenSize;
  private final int mBlueSize;
  private final int mAlphaSize;
  private final int mDepthSize;
  private final int mStencilSize;

  public ComponentSizeChooser(final GLSurfaceView outer, final int redSize, final int greenSize,
      final int blueSize, final int alphaSize, final int depthSize, final int stencilSize) {
    mOuter = outer;
    mRedSize = redSize;
    mGreenSize = greenSize;
    mBlueSize = blueSize;
    mAlphaSize = alphaSize;
    mDepthSize = depthSize;
    mStencilSize = stencilSize;
  }

  @Override
  public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
    final int[] spec = mOuter.mEGLContextClientVersion == 2
        ? new int[] { EGL10.EGL_RED_SIZE, mRedSize, EGL10.EGL_GREEN_SIZE, mGreenSize,
            EGL10.EGL_BLUE_SIZE, mBlueSize, EGL10.EGL_ALPHA_SIZE, mAlphaSize, EGL10.EGL_DEPTH_SIZE,
            mDepthSize, EGL10.EGL_STENCIL_SIZE, mStencilSize, EGL10.EGL_RENDERABLE_TYPE,
            EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE }
        : new int[] { EGL10.EGL_RED_SIZE, mRedSize, EGL10.EGL_GREEN_SIZE, mGreenSize,
            EGL10.EGL_BLUE_SIZE, mBlueSize, EGL10.EGL_ALPHA_SIZE, mAlphaSize, EGL10.EGL_DEPTH_SIZE,
            mDepthSize, EGL10.EGL_STENCIL_SIZE, mStencilSize, EGL10.EGL_NONE };
    final int[] numConfig = new int[1];
    // With a null array and a size of 0, this call only counts the matches into numConfig[0].
    if (!egl.eglChooseConfig(display, spec, null, 0, numConfig)) {
      throw new IllegalArgumentException("eglChooseConfig failed");
    }
    final int count = numConfig[0];
    if (count <= 0) {
      throw new IllegalArgumentException("No configs match configSpec");
    }
    final EGLConfig[] configs = new EGLConfig[count];
    if (!egl.eglChooseConfig(display, spec, configs, count, numConfig)) {
      throw new IllegalArgumentException("eglChooseConfig#2 failed");
    }
    // Returns the first config in EGL's order that passes. Example: a request for 5/6/5/0 with
    // depth 16 skips an 8/8/8/8 config with depth 24 because its colors differ, but accepts a
    // 5/6/5/0 config with depth 24.
    for (final EGLConfig config : configs) {
      final int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
      final int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
      if (d >= mDepthSize && s >= mStencilSize
          && findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
          && findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
          && findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
          && findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
        return config;
      }
    }
    throw new IllegalArgumentException("No config chosen");
  }

  private static int findConfigAttrib(final EGL10 egl, final EGLDisplay display,
      final EGLConfig config, final int attribute) {
    final int[] value = new int[1];
    // A failed query reads as 0, which passes only where the requested size is 0.
    return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
  }
}

package com.amazon.geo.client.renderer.egl;

/**
 * A simple config chooser that requests a surface that supports RGB and
 * optional depth, but doesn't care about alpha or stencil.
 */
// CHECKSTYLE:OFF
class SimpleEGLConfigChooser extends ComponentSizeChooser {
  /**
   * The depth size is 16 when withDepthBuffer is set and 0 otherwise.
   */
  public SimpleEGLConfigChooser(final GLSurfaceView outer, final boolean withDepthBuffer) {
    super(outer, 8, 8, 8, 0, withDepthBuffer ? 16 : 0, 0);
  }
 
}

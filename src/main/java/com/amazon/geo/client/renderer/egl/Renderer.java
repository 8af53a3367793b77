package com.amazon.geo.client.renderer.egl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Interface for an implementation of a renderer that can be used with a GLSurfaceView to allow it
 * to render 3D graphics.
 */
public interface Renderer {

  /**
   * Query the implementation for an updated snooze interval. After finishing a rendering pass, the
   * rendering thread will await further requests, even for renderable views that are animating.
   * 
   * @return A new timeout value with millisecond precision.
   */
  long getSnoozeInterval();

  /**
   * Notify the renderer that we are about to snooze and listen for new render requests.
   */
  void onSleep();

  /**
   * Method used to signal a skip of a render cycle.
   */
  void onSnoozeFrame();

  /**
   * Processes pending events before each frame.
   */
  void onProcessEvents();

  /**
   * Called after a frame for which processing was requested.
   */
  void onProcess();

  /**
   * Called when the surface is created or recreated.
   * <p>
   * Called when the rendering thread starts and whenever the EGL context is lost.
   * The context will typically be lost when the Android device awakes after going to sleep.
   *
   * @param gl the GL interface. Use <code>instanceof</code> to test if the interface supports GL
   *           11 or higher interfaces.
   * @param config the EGLConfig of the created surface. Can be used to create matching pbuffers.
   */
  void onSurfaceCreated(GL10 gl, EGLConfig config);

  /**
   * Called when the surface changed size.
   * <p>
   * Called after the surface is created and whenever the OpenGL ES surface size changes.
   * <p>
   * Typically you will set your viewport here. If your camera is fixed then you could also set your
   * projection matrix here:
   *
   * <pre class="prettyprint">
   * void onSurfaceChanged(GL10 gl, int width, int height) {
   *     gl.glViewport(0, 0, width, height);
   *     // for a fixed camera, set the projection too
   *     float ratio = (float) width / height;
   *     gl.glMatrixMode(GL10.GL_PROJECTION);
   *     gl.glLoadIdentity();
   *     gl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
   * }
   * </pre>
   *
   * @param gl the GL interface. Use <code>instanceof</code> to test if the interface supports GL
   *           11 or higher interfaces.
   * @param width
   * @param height
   */
  void onSurfaceChanged(GL10 gl, int width, int height);
  
  /**
   * Called to draw the current frame in the current rendering context.
   * <p>
   * Called when the surface is created or recreated and whenever the RenderView needs to draw a
   * frame.
   * 
   * @param gl The GL interface.
   * 
   * @return true if a swapbuffers call should be made after this draw call.
   */
  boolean onDrawFrame(GL10 gl);

  /**
   * Notifies that the renderer for this frame will be skipped.
   */
  void onFrameSkipped();

  /**
   * Called on the render thread before onDrawFrame() or onFrameSkipped(), only while the view is
   * reachable.
   */
  void captureFrameStartTime();

  /**
   * Called after the buffer swap, or after the frame when no swap was requested, and before
   * onProcess().
   */
  void captureFrameEndTime();

}

package com.amazon.geo.client.renderer.egl;

/**
 * What the render thread is asked to do on its next pass. The order matters: GLThread only ever
 * raises a pending request, and every value from PROCESS on also runs the renderer's onProcess().
 */
enum RenderRequest {
  /** Nothing pending. */
  IDLE,
  /** Process queued events only. */
  EVENTS,
  /** Process events and run onProcess(), without drawing. */
  PROCESS,
  /** Draw a frame. */
  RENDER
}

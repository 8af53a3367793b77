/*
 * Lets MapRenderer's owner react to surface creation and resize after MapRenderer's own setup, and
 * to each consumed version-change signal.
 */
package com.amazon.geo.client.renderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A pass-through callback for some onSurface... calls
 */
interface MapRendererCallbacks {

    void onSurfaceChanged(final GL10 gl, final int width, final int height);

    void onSurfaceCreated(final GL10 gl, final EGLConfig config);

    void onVersionChangeSignalled();
}

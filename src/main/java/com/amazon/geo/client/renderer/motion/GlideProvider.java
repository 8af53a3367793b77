package com.amazon.geo.client.renderer.motion;

/**
 * Something that can run its own glide on the map camera.
 */
public interface GlideProvider {

    /**
     * Asked whether the running glide may be interrupted by the user.
     */
    interface InterruptHandler {
        boolean isInterruptible();
    }

    /**
     * Starts (or keeps) the provider's glide on the camera.
     *
     * @return the id of the glide
     */
    long startGlide(InterruptHandler interruptHandler);

    void cancelGlide();
}

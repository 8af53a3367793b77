package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.renderer.MapCamera;

/**
 * A camera animation that is started, updated each frame, and ended by interrupt or finish.
 * translate shifts its destination while it runs.
 */
public interface Glide {

    /**
     * Starts this glide.
     * 
     * @param mapCamera Camera's position to start the glide.
     */
    void start(MapCamera mapCamera);

    /**
     * Update the destination point of the glide.
     * @param x delta x
     * @param y delta y
     */
    void translate(double x, double y);

    /**
     * Updates the camera with the new interpolated position and rotation.
     * @param mapCamera The camera.
     * @return the result of the update
     */
    boolean update(MapCamera mapCamera);

    /**
     * Interrupt this glide.
     * @param mapCamera Camera's position to interrupt the glide.
     */
    void interrupt(MapCamera mapCamera);
    
    /**
     * Finishes this glide.
     * @param mapCamera Camera's position to finish the glide.
     */
    void finish(MapCamera mapCamera);

    boolean ignoresHT();

    boolean isInterruptible();

    void usePrefetching(boolean useIt);
    boolean isPrefetching();
}

package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.renderer.MapCamera;

/**
 * Encapsulates a 3D path the camera follows on a glide.
 */

public interface CameraArc {

    /**
     * Modifies the arc so that it ends somewhere else. It is assumed that the arc has stable start and end points and that adding an offset to those points would produce a suitable alternative path.
     * @param offsetX Offset in x direction
     * @param offsetY Offset in y direction
     */
    void translate(double offsetX, double offsetY);

    /**
     * Update the camera for the given t value.
     *
     * @param t Percentage through moving along the path, 0.0 - 1.0
     * @param camera The camera to update.
     * @return The position on the arc (x,y,z).
     */
    double[] updateForT(double t, MapCamera camera);
}

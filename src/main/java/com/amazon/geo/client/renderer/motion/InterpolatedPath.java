package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.math.Maths;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Simple CameraArc that bases its position on a linear interpolation between the two supplied points.
 */
public class InterpolatedPath implements CameraArc {

    final double[] mStart = new double[3];
    final double[] mDestination = new double[3];
    final double[] mCurrentPoint = new double[3];
    
    public void setParams(Vector3d start, Vector3d destination) {
        start.toArray(mStart);
        destination.toArray(mDestination);
    }

    public void setDestination(Vector3d newDestination) {
        newDestination.toArray(mDestination);
    }

    @Override
    public void translate(double dX, double dY) {
        // Only x and y move; the z values stay as set.
        mStart[0] += dX;
        mStart[1] += dY;
        mDestination[0] += dX;
        mDestination[1] += dY;
    }

    @Override
    public double[] updateForT(double t, MapCamera cam) {
        for (int i = 0; i < 3; i++) {
            // Per axis, t 0 gives the start and t 1 the destination.
            mCurrentPoint[i] = Maths.interpolate(t, 0.0, 1.0, mStart[i], mDestination[i]);
        }
        // The same array is returned on every call and overwritten by the next.
        return mCurrentPoint;
    }

}

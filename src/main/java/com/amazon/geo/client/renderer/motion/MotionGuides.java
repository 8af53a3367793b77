package com.amazon.geo.client.renderer.motion;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.math.Matrix4d;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Static helpers that share static scratch vectors, so calls must not overlap. getTiltPosition is
 * restricted to the renderer thread.
 */
public class MotionGuides {
    private static final String TAG = MapsLog.getTag(MotionGuides.class);

    /** Point on the ground plane the camera tilts around. */
    private static final Vector3d focalPt = new Vector3d();
    /** Scratch vector, reused as the tilt rotation axis. */
    private static final Vector3d groundPt = new Vector3d();

    /**
     * Holds the copy of the position that gets rotated; the rotation axis lives in groundPt.
     */
    private static final Vector3d tiltAxis = new Vector3d();
    private static final Matrix4d tiltIdentity = Matrix4d.identity();

    static final Vector3d vector = new Vector3d();
    static final Vector3d zAxis = new Vector3d(0, 0, 1);
    static final Vector3d zAxisNeg = new Vector3d(0, 0, -1);

    // scratch for the camera's world extents at a given z
    private static final double extents[] = new double[2];

    // scales the world extent width into a zoom factor
    private static float m_touch_zoom_multiplier = 0;

    // upper bound for the pitch target
    private static double m_camera_max_pitch_allowed = 0;

    public static final double FOV_MAX_DIFF = 23.0;
    public static final double FOV_ZOOM_IN_RATE = 0.80f;
    public static final double FOV_ZOOM_OUT_RATE = 0.80f;
    public static final double FOV_START_PITCH = 0.5;

    /**
     * Initialize MapsResources. Call this to populate the camera dependent resources.
     * @param mapsRes resource provider
     */
    public static void initializeMapsResources(final MapsResources mapsRes) {
        // Until this runs both values stay 0. getZoomFactor then returns 0, and the pitch target
        // never exceeds 0.
        m_touch_zoom_multiplier = mapsRes.getFloat(R.string.touch_zoom_multiplier);
        m_camera_max_pitch_allowed = mapsRes.getFloat(R.string.camera_max_pitch_allowed);
    }

    /**
     * Get the camera position after tilting by the given angle around the point where the forward vector
     * meets the ground plane.
     * @param position The current camera position
     * @param radians The amount to rotate around the point by
     * @param forward The camera's forward vector
     * @param upVector The camera's up vector
     * @param result Receives the tilted position
     */
    @ThreadRestricted("Renderer")
    public static void getTiltPosition(final Vector3d position, final double radians, final Vector3d forward, final Vector3d upVector, final Vector3d result) {
        // A point at the origin with zAxis as the normal makes the ground the plane z = 0.
        groundPt.set(0, 0, 0);
        // Intersect the forward ray with the ground plane to get the focal point
        forward.intersectPlane(position, groundPt, zAxis, focalPt);
        
        // Rotation axis: the camera's right vector
        final Vector3d axisScratch = groundPt;
        // groundPt is reused for the axis only after the intersection has read it.
        upVector.cross(forward, axisScratch);
        // Negating up × forward gives forward × up, which fixes the turn direction for positive
        // radians.
        axisScratch.scale(-1, axisScratch);
        // Shared matrix, reset before each rotation.
        tiltIdentity.toIdentity();
        final Vector3d rotatingPt = tiltAxis;
        rotatingPt.copy(position);
        rotatingPt.rotate(focalPt, axisScratch, radians, tiltIdentity, result);
    }

    /**
     * Returns the world extent width at the given altitude, scaled by the zoom multiplier.
     * 
     * @param camera The camera.
     */
    public static double getZoomFactor(final MapCamera camera, double targetZ) {
        // Writes into the shared extents array, where index 0 is the width. Example: width 2000
        // with multiplier 0.5 gives 1000.
        camera.getRigidWorldExtentsWithZ(targetZ, extents);
        return extents[0] * m_touch_zoom_multiplier ;
    }

    /**
     * Provide the camera pitch target for a position.
     * @param mapCam the camera
     * @param camPosition the camera position
     * @return 0 if tilt is not allowed, otherwise 60 / altitude capped at m_camera_max_pitch_allowed
     */
    public static double getPitchTargetForPosition(final MapCamera mapCam, final Vector3d camPosition) {
        // Example: z 120 gives 0.5 before the cap. z 0 gives infinity, so the cap applies.
        return (mapCam.isTiltCurrentlyAllowed()) ?
                        Math.min(60 / camPosition.z, m_camera_max_pitch_allowed) :
                        0;
    }

    /**
     * A zoom vector opposite to the transformed up vector, pushed down by 0.8 in Z and normalized <br>
     * @param transformedUpVector
     * @param zoomVector
     */
    public static void getZoomVectorWithTransformedUpVector(final Vector3d transformedUpVector, final Vector3d zoomVector) {
        // Example: up (0, 1, 0) becomes (0, -1, -0.8), then about (0, -0.78, -0.62) after
        // normalizing.
        transformedUpVector.scale(-1, zoomVector);
        zoomVector.z -= 0.8;
        zoomVector.normalize();
    }
}

package com.amazon.geo.client.renderer.math;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.MapCamera;

/**
 * Projector class implements utility functions used for obtaining projection matrices and for projection / unprojection.</br> Implemented on class level for optimized
 * memory usage.
 */
public class Projector {

    // Identity matrix.
    final static double[] IDENTITY_MTX = new double[] {
        1.0,
        0.0,
        0.0,
        0.0,
        0.0,
        1.0,
        0.0,
        0.0,
        0.0,
        0.0,
        1.0,
        0.0,
        0.0,
        0.0,
        0.0,
        1.0,
    };

    /**
     * Shared scratch vectors and arrays are reused by every call so nothing is allocated. These
     * methods are therefore not reentrant and must stay on the thread named in the
     * ThreadRestricted annotation, and the next call overwrites their contents.
     */
    private static final Vector3d side          = new Vector3d();
    private static final Vector3d ncpWorld      = new Vector3d();
    private static final Vector3d fcpWorld      = new Vector3d();
    private static final Vector3d pickingRay    = new Vector3d();

    private static final Vector3d targetPlanePoint = new Vector3d();

    private static final double temp[][]        = new double[4][];
    private static final double finalMatrix[][] = new double[4][];
    private static final double tempIn[]        = new double[4];
    private static final double tempOut[]       = new double[4];

    private static final Vector3d txUp          = new Vector3d();

    private static final Matrix4d rollPivot     = Matrix4d.identity();

    static {
        for (int i = 0; i < 4; i++) {
            temp[i] = new double[4];
        }
        for (int i = 0; i < 4; i++) {
            finalMatrix[i] = new double[4];
        }
    }

    /**
     * Converts given screen coordinates to world coordinates for the given Z.
     *
     * @param screenX
     *            screen X coordinate.
     * @param screenY
     *            screen Y coordinate.
     * @param z
     *            world Z coordinate of the target plane.
     * @param invMvpMatrix
     *            inverted (model-view-projection) matrix.
     * @param viewport
     *            screen viewport, format: [x, y, width, height].
     * @param worldPoint
     *            receives the world coordinates of the given screen point.
     */
    @ThreadRestricted("Renderer")
    public static void convertScreenToWorld(final float screenX, final float screenY, final double z, final double[] invMvpMatrix, final int[] viewport,
            final Vector3d worldPoint) {
        // Calculate near and far points
        unproject(screenX, screenY, 0, invMvpMatrix, viewport, ncpWorld);
        // Window depth 0 unprojects onto the near clipping plane and 1 onto the far plane; the two
        // points define the picking ray through the screen point.
        unproject(screenX, screenY, 1, invMvpMatrix, viewport, fcpWorld);
        // Direction of the ray from the near plane point to the far plane point
        fcpWorld.subtract(ncpWorld, pickingRay);
        pickingRay.normalize();
        // The position of the target plane (z)
        targetPlanePoint.set(0, 0, z);
        // intersect with the horizontal plane at the given z
        pickingRay.intersectPlane(ncpWorld, targetPlanePoint, Vector3d.Z_AXIS, worldPoint);
    }

    /**
     * Converts given world coordinates to screen coordinates (3D).
     *
     * @param x
     *            world X coordinate.
     * @param y
     *            world Y coordinate.
     * @param z
     *            world Z coordinate.
     * @param mvMatrix
     *            model-view-projection matrix.
     * @param viewport
     *            screen viewport, format: [x, y, width, height].
     * @param result
     *            resulting screen 2D + depth coordinates of the given world point.
     */
    @ThreadRestricted("Renderer")
    public static void convertWorldToScreen(final double x, final double y, final double z, final double[] mvMatrix, final int[] viewport, final float[] result) {
        // The success flag of project is dropped; when the projected w is zero, result keeps its
        // previous values.
        project(x, y, z, mvMatrix, viewport, result);
    }

    /**
     * Unprojects the given window coordinates into world coordinates using the inverted model-view-projection matrix.
     *
     * @param windowX
     *            screen X coordinate.
     * @param windowY
     *            screen Y coordinate.
     * @param windowZ
     *            depth coordinate in the range 0..1.
     * @param inverseMvpMatrix
     *            inverted (model-view-projection) matrix.
     * @param viewport
     *            screen viewport, format: [x, y, width, height].
     * @param result
     *            resulting vector to be fill with coordinates
     * @return {@code true} if conversion succeeded and {@code false} otherwise.
     */
    @ThreadRestricted("Renderer")
    public static boolean unproject(final float windowX, final float windowY, final float windowZ, final double[] inverseMvpMatrix, final int[] viewport,
            final Vector3d result) {
        // Maps the window point to normalized device coordinates, then applies the inverse matrix.
        boolean success = true;
        tempIn[0] = windowX;
        tempIn[1] = windowY;
        tempIn[2] = windowZ;
        tempIn[3] = 1.0;

        tempIn[0] = (tempIn[0] - viewport[0]) / viewport[2];
        // Window y grows downward. With viewport [0, 0, 800, 600], windowY 0 gives (0 - 600) /
        // -600 = 1, so after the next step NDC y is +1 at the top and -1 at the bottom.
        tempIn[1] = (tempIn[1] - viewport[3] + viewport[1]) / -viewport[3];

        // Each axis goes from 0..1 to -1..1; windowX 400 in an 800-wide viewport gives 0.5, then
        // 0.
        tempIn[0] = tempIn[0] * 2.0 - 1.0;
        tempIn[1] = tempIn[1] * 2.0 - 1.0;
        tempIn[2] = tempIn[2] * 2.0 - 1.0;

        // Transform the window coordinate by the inverse of the projected matrix
        Maths.multVectorByMatrix(inverseMvpMatrix, tempIn, tempOut);

        // A zero w has no finite position, so result is left untouched and false is returned.
        if (tempOut[3] == 0.0) {
            success = false;
        } else {
            tempOut[3] = 1.0 / tempOut[3];
            result.x = tempOut[0] * tempOut[3];
            result.y = tempOut[1] * tempOut[3];
            result.z = tempOut[2] * tempOut[3];
        }

        return success;
    }

    /**
     * Projects world coordinates to screen coordinates.
     *
     * @param objx
     *            world X coordinate.
     * @param objy
     *            world Y coordinate.
     * @param objz
     *            world Z coordinate.
     * @param mvMatrix
     *            model-view-projection matrix.
     * @param viewport
     *            screen viewport, format: [x, y, width, height].
     * @param winAr
     *            resulting screen 2D + depth coordinates of the given world point.
     * @return {@code true} if conversion succeeded and {@code false} otherwise.
     */
    @ThreadRestricted("Renderer")
    public static boolean project(final double objx, final double objy, final double objz, final double[] mvMatrix, final int[] viewport, final float[] winAr) {
        boolean success = true;

        tempIn[0] = objx;
        tempIn[1] = objy;
        tempIn[2] = objz;
        tempIn[3] = 1.0;

        Maths.multVectorByMatrix(mvMatrix, tempIn, tempOut);

        // Same rule as unproject: a zero w leaves winAr untouched and returns false.
        if (tempOut[3] == 0.0) {
            success = false;
        } else {
            // Folds the perspective divide and the 0.5 scale of the -1..1 to 0..1 mapping into one
            // factor.
            tempOut[3] = 1.0 / tempOut[3] * 0.5;

            tempOut[0] = tempOut[0] * tempOut[3] + 0.5;
            tempOut[1] = tempOut[1] * tempOut[3] + 0.5;
            tempOut[2] = tempOut[2] * tempOut[3] + 0.5;
            // NDC x 0 becomes 0.5, so an 800-wide viewport at x 0 gives 400.
            winAr[0] = viewport[0] + (float) tempOut[0] * viewport[2];
            // Flips y so window y grows downward, matching unproject. NDC y +1 maps to 1.0, and
            // with height 600 this gives 600 - 600 = 0, the top edge.
            winAr[1] = viewport[3] - (viewport[1] + (float) tempOut[1] * viewport[3]);
            // Depth stays in 0..1, the range unproject expects for windowZ.
            winAr[2] = (float) tempOut[2];
        }

        return success;
    }

    /**
     * Sets up a perspective projection matrix
     *
     * @param fieldOfViewY
     *            Field of view, in degrees, in the y-direction.
     * @param aspect
     *            The aspect ratio, defined as view space width divided by height.
     * @param zNear
     *            The near Z clipping plane.
     * @param zFar
     *            The far Z clipping plane.
     * @param result
     *            The matrix to receive this operation
     */
    @ThreadRestricted("Renderer")
    public static void perspectiveFOV(final double fieldOfViewY, final double aspect, final double zNear, final double zFar, final float[] result) {
        // Builds a column-major perspective matrix: index 11 carries -z into w and index 14 is the
        // depth translation. Example: fieldOfViewY 90 and aspect 1 give a 45 degree half angle and
        // cotangent 1, so result[0] and result[5] are 1. zNear 1 and zFar 3 give result[10] = -4 /
        // 2 = -2 and result[14] = -6 / 2 = -3.
        double sine;
        double cotangent;
        double deltaZ;
        final double radians = fieldOfViewY / 2.0 * (float) Math.PI / 180.0;

        deltaZ = zFar - zNear;
        sine = Math.sin(radians);

        // Inputs that would divide by zero return early and leave result unchanged.
        if ((deltaZ == 0) || (sine == 0) || (aspect == 0)) {
            return;
        }

        cotangent = Math.cos(radians) / sine;

        result[0] = (float) (cotangent / aspect);
        result[5] = (float) cotangent;
        result[10] = (float) (-(zFar + zNear) / deltaZ);
        result[11] = -1;
        result[14] = (float) (-2 * zNear * zFar / deltaZ);
        result[15] = 0;

        result[1] = 0;
        result[2] = 0;
        result[3] = 0;
        result[4] = 0;
        result[6] = 0;
        result[7] = 0;
        result[8] = 0;
        result[9] = 0;
        result[12] = 0;
        result[13] = 0;
    }

    /**
     * Builds a column-major view matrix whose rows are side, up and -forward. Each translation is
     * the negated dot product of its row with the eye. vForward and vUp are changed in place:
     * forward is normalized and up is replaced by the recomputed orthogonal up.
     */
    @ThreadRestricted("Renderer")
    public static void lookInDirection(final Vector3d vForward, final Vector3d vEye, final Vector3d vUp, final double[] out) {
        vForward.normalize();
        vForward.cross(vUp, side); // Compute the x-axis as the cross of forward with the camera's up
        side.normalize();
        // Recomputing up from the unit side and forward keeps the three axes orthonormal even when
        // the given up was not perpendicular to forward.
        side.cross(vForward, vUp);

        out[0] = side.x;
        out[4] = side.y;
        out[8] = side.z;
        out[12] = side.x * -vEye.x + side.y * -vEye.y + side.z * -vEye.z;
        out[1] = vUp.x;
        out[5] = vUp.y;
        out[9] = vUp.z;
        out[13] = vUp.x * -vEye.x + vUp.y * -vEye.y + vUp.z * -vEye.z;
        out[2] = -vForward.x;
        out[6] = -vForward.y;
        out[10] = -vForward.z;
        // The third row is -forward, so its translation is -(-forward · eye) = forward · eye.
        out[14] = vForward.x * vEye.x + vForward.y * vEye.y + vForward.z * vEye.z;
        out[3] = 0;
        out[7] = 0;
        out[11] = 0;
        out[15] = 1;
    }

    /*
     * Same as lookInDirection, but expects the view direction to be normalized already.
     */
    @ThreadRestricted("Renderer")
    public static void lookInDirection_opt(final Vector3d viewDir, final Vector3d eyeVect, final Vector3d upAxis, final double[] out) {
        // viewDir must already be unit length; upAxis is overwritten with the orthogonalized up,
        // as in lookInDirection.
        viewDir.cross(upAxis, side);
        side.normalize();
        side.cross(viewDir, upAxis);

        out[0] = side.x;
        out[4] = side.y;
        out[8] = side.z;
        out[12] = side.x * (-eyeVect.x) + side.y * (-eyeVect.y) + side.z * (-eyeVect.z);

        out[1] = upAxis.x;
        out[5] = upAxis.y;
        out[9] = upAxis.z;
        out[13] = upAxis.x * (-eyeVect.x) + upAxis.y * (-eyeVect.y) + upAxis.z * (-eyeVect.z);

        out[2] = (-viewDir.x);
        out[6] = (-viewDir.y);
        out[10] = (-viewDir.z);
        out[14] = viewDir.x * (eyeVect.x) + viewDir.y * (eyeVect.y) + viewDir.z * (eyeVect.z);

        out[3] = 0;
        out[7] = 0;
        out[11] = 0;
        out[15] = 1;
    }

    /**
     * View matrix looking straight down -Z from cameraPos, with up being Y rotated by roll about
     * Z. The returned array is newly allocated on every call.
     */
    @ThreadRestricted("Renderer")
    private static double[] untiltModelView(final Vector3d cameraPos, final double roll) {
        final Vector3d forward = new Vector3d(0, 0, -1);
        final Vector3d worldZ = Vector3d.Y_AXIS;

        // The rotated up goes into scratch txUp because lookInDirection rewrites its up argument;
        // passing Y_AXIS itself would change the shared constant. forward is a fresh vector for
        // the same reason, since it is normalized in place.
        rollPivot.setIdentity();
        rollPivot.rotateZ(roll);
        rollPivot.multiplyVector(worldZ, txUp);

        final double[] result = new double[16];
        lookInDirection(forward, cameraPos, txUp, result);
        return result;
    }

    /**
     * Intersects the ray from cam along forward with the plane z = 0 (the plane point has z 0 and
     * the normal is Z). It then lifts the hit to cam's height, giving the viewed ground point
     * level with the camera.
     */
    @ThreadRestricted("Renderer")
    private static Vector3d untilt(final Vector3d cam, final Vector3d forward) {
        final Vector3d plane = new Vector3d(cam.x, cam.y, 0);
        final Vector3d result = new Vector3d();
        forward.intersectPlane(cam, plane, Vector3d.Z_AXIS, result);
        result.z = cam.z;

        return result;
    }

    /**
     * Finds a new camera position so that the given {@code center} point maps onto the given screen position. All calculations are done in untilted coordinates
     * and the tilt offset is applied back at the end.
     *
     * @param center
     *            The center point to map onto the given {@code screenPos}.
     * @param screenX
     *            The screen X position onto which to map the given {@code center} point.
     * @param screenY
     *            The screen Y position onto which to map the given {@code center} point.
     * @param finalHeight
     *            The height of the position we want. X and Y will be calculated by persisting the relationship between the x/y differentials before and after tilt
     *            resolution.
     * @param mapCamera
     *            The camera supplying position, roll, forward vector, projection and viewport.
     * @param result
     *            Receives the resulting camera position.
     */
    @ThreadRestricted("Renderer")
    public static void findEyeToCenterPoint(final Vector3d center, final float screenX, final float screenY, final double finalHeight, final MapCamera mapCamera,
            final Vector3d result) {
        // Set finalcamera, with an appropriate altitude
        result.copy(mapCamera.getPosition());
        result.z = finalHeight;

        // Untilt by applying only rotation
        final double[] cameraRotationMatrix = untiltModelView(result, mapCamera.getRoll());
        final Vector3d centerUntilt = untilt(result, mapCamera.getForwardVector());

        final Vector3d cameraDiff = new Vector3d();
        // Horizontal offset from the camera to the point it looks at; z is 0 because untilt copies
        // the camera height.
        centerUntilt.subtract(result, cameraDiff);

        final float[] quickResults = new float[3];

        final double[] tempMVP = new double[16];
        Maths.multMatrices_dfd(cameraRotationMatrix, mapCamera.getProjection(), tempMVP);
        // center is projected through the top-down view only to learn its depth from this camera.
        project(center.x, center.y, center.z, tempMVP, mapCamera.getViewport(), quickResults);

        final float adjustedScreenZ = quickResults[2];

        final Vector3d updatedCenter = new Vector3d();
        final double[] tempInvMVP = new double[16];
        Maths.invertMatrix(tempMVP, tempInvMVP);
        // Unprojecting the target screen point at that same depth gives the world point that would
        // appear there; its gap from center is how far the camera must move.
        unproject(screenX, screenY, adjustedScreenZ, tempInvMVP, mapCamera.getViewport(), updatedCenter);

        // move the final camera position by the unprojected point above, to produce an untilted post-movement world position
        result.x += center.x - updatedCenter.x;
        result.y += center.y - updatedCenter.y;
        result.z = finalHeight;

        // tilt again
        result.x -= cameraDiff.x;
        // Subtracting the look-at offset puts the tilt back: the camera sits cameraDiff behind the
        // point it views.
        result.y -= cameraDiff.y;
    }

}

package com.amazon.geo.client.renderer.math;

import com.amazon.geo.client.maps.annotations.NativeAccess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The double-precision twin of {@link Vector3f}, used for world coordinates and the camera.
 */
public final class Vector3d implements Serializable {
	private static final long serialVersionUID = 1L;

	public final static Vector3d X_AXIS = new Vector3d(1, 0, 0);

	public final static Vector3d Y_AXIS = new Vector3d(0, 1, 0);

	public final static Vector3d Z_AXIS = new Vector3d(0, 0, 1);

	public final static Vector3d ORIGIN = new Vector3d(0, 0, 0);

	// a few vectors to be used as holders by methods (for their return values or as scratchpads)
	private static final List<Vector3d> scratch = new ArrayList<Vector3d>();

	static {
		for (int i = 0; i < 10; i++) {
			scratch.add(new Vector3d());
		}
	}

	/**
	 * Every caller passing the same index gets the same instance, so two users of one index
	 * overwrite each other. Only indices 0 to 9 exist; others throw IndexOutOfBoundsException.
	 */
	public static Vector3d scratch(int idx) {
		return scratch.get(idx);
	}

	public double x;

	public double y;

	public double z;

	public Vector3d() {}

	public Vector3d(final Vector3d copy) {
		x = copy.x;
		y = copy.y;
		z = copy.z;
	}

	public Vector3d(double x, double y) {
		this(x, y, 0);
	}

	@NativeAccess
	public Vector3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The array needs at least two elements; with exactly two, z stays 0.
	 */
	public Vector3d(final double[] vector) {
		x = vector[0];
		y = vector[1];
		if (vector.length > 2) {
			z = vector[2];
		}
	}

	public final void clear() {
		x = 0;
		y = 0;
		z = 0;
	}

	public final void set(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void copy(final Vector3d other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}

	/**
	 * Makes this the unit vector in the xy-plane perpendicular to the direction at the given
	 * angle (radians from +x); at -PI/2 this is the x axis.
	 */
	public final void setRotatedXYAxis(final double angle) {
		x = -Math.sin(angle);
		y = Math.cos(angle);
		z = 0;
	}

	/**
	 * Add the two given Vector3s and put the result in the provided result vector.
	 */
	public final void add(final Vector3d toAdd, final Vector3d result) {
		result.x = x + toAdd.x;
		result.y = y + toAdd.y;
		result.z = z + toAdd.z;
	}

	public final void addToThis(final Vector3d toAdd) {
		x += toAdd.x;
		y += toAdd.y;
		z += toAdd.z;
	}

	public final void subtractFromThis(final Vector3d toSubtract) {
		x -= toSubtract.x;
		y -= toSubtract.y;
		z -= toSubtract.z;
	}

	/**
	 * @return a new Vector3 formed by the subtraction of the two given Vector3s: o1-o2.
	 */
	public final Vector3d subtract(final Vector3d toSubtract) {
		return subtract(toSubtract, null);
	}

	/**
	 * Computation is stored in the given result, or a new one if result == null.
	 */
	public final Vector3d subtract(final Vector3d toSubtract, Vector3d result) {
		if (result == null) {
			result = new Vector3d();
		}
		result.x = x - toSubtract.x;
		result.y = y - toSubtract.y;
		result.z = z - toSubtract.z;
		return result;
	}

	/**
	 * @return the scalar multiplication of this by c, stored in result (may be this).
	 */
	public final Vector3d scale(final double c, Vector3d result) {
		result.x = x * c;
		result.y = y * c;
		result.z = z * c;
		return result;
	}

	/**
	 * @return a new Vector3 formed by the scalar multiplication of this by s.
	 */
	public final Vector3d multiply(final double s) {
		return scale(s, new Vector3d());
	}

	/**
	 * The point halfway between this and other, stored in result.
	 */
	public final Vector3d midpoint(final Vector3d other, final Vector3d result) {
		result.x = (x + other.x) / 2;
		result.y = (y + other.y) / 2;
		result.z = (z + other.z) / 2;
		return result;
	}

	/**
	 * A zero-length vector is divided by 1 and so stays (0,0,0) instead of becoming NaN.
	 */
	public final void normalize() {
		double length = magnitude();
		length = length == 0 ? 1 : length;
		x /= length;
		y /= length;
		z /= length;
	}

	public final double magnitude() {
		return Math.sqrt((x * x) + (y * y) + (z * z));
	}

	public final double distance(final Vector3d vect2) {
		return Math.sqrt(distanceSquared(vect2));
	}

	public final double distanceSquared(final Vector3d vect2) {
		final double dx = vect2.x - x;
		final double dy = vect2.y - y;
		final double dz = vect2.z - z;
		return (dx * dx) + (dy * dy) + (dz * dz);
	}

	/**
	 * @return the distance between this and vect2 projected onto the xy-plane (ignoring z)
	 */
	public final double distance2D(final Vector3d vect2) {
		return distance2D(vect2.x, vect2.y);
	}

	public final double distance2D(final double x2, final double y2) {
		final double dx = x2 - x;
		final double dy = y2 - y;
		return Math.sqrt((dx * dx) + (dy * dy));
	}

	public final double dot(final Vector3d v1) {
		return (x * v1.x) + (y * v1.y) + (z * v1.z);
	}

	public final Vector3d cross(final Vector3d v1) {
		Vector3d result = new Vector3d();
		cross(v1, result);
		return result;
	}

	/**
	 * result must not be this or v1, because result.x is written before the y and z rows read the
	 * original x.
	 */
	public final void cross(final Vector3d v1, final Vector3d result) {
		result.x = (y * v1.z) - (z * v1.y);
		result.y = (z * v1.x) - (x * v1.z);
		result.z = (x * v1.y) - (y * v1.x);
	}

	/**
	 * @param normalizedVector the vector to measure the angle to, expected to be normalized, as
	 *            this one is
	 * @return the angle in radians between this vector and normalizedVector
	 */
	public double angleWithNormedVector(final Vector3d normalizedVector) {
		return Math.acos(this.dot(normalizedVector));
	}

	/**
	 * Both vectors are expected to be unit length. Angles past PI/2 are folded back, so the result
	 * is in [0, PI/2] whichever way the line points.
	 */
	public double angleWithLine(final Vector3d line) {
		double angle = Math.acos(this.dot(line));
		if (angle > Math.PI / 2) {
			angle = Math.PI - angle;
		}
		return angle;
	}

	/**
	 * @return the signed angle in radians, in (-PI, PI], that turns from v to this about +z
	 *         (counter-clockwise positive), looking at x and y only.
	 */
	public final double angleZ(final Vector3d v) {
		final double angle = Math.atan2(y, x) - Math.atan2(v.y, v.x);
		return Maths.normalizeAnglePI(angle);
	}

	/**
	 * Determines the point at which a line, whose direction is this vector, intersects a plane.
	 * This vector is normalized in the process.
	 *
	 * @param origin a point on the line
	 * @param point a point on the plane
	 * @param normal the normal of the plane
	 * @param intPt The return value from the computation.
	 * @return false if the line is parallel to the plane
	 */
	public final boolean intersectPlane(Vector3d origin, Vector3d point, Vector3d normal, Vector3d intPt) {
		normalize();
		double denom = dot(normal);
		if (denom == 0) {
			return false;
		}
		double c = normal.dot(point);

		double t = (c - normal.dot(origin)) / denom;
		intPt.x = origin.x + x * t;
		intPt.y = origin.y + y * t;
		intPt.z = origin.z + z * t;
		return true;
	}

	/**
	 * Rotates this point by angle (radians) about the axis through axisOrigin along axisDirection,
	 * using rotMat as the working matrix, and stores the result.
	 */
	public final void rotate(Vector3d axisOrigin, Vector3d axisDirection, final double angle, Matrix4d rotMat, Vector3d result) {
		rotMat.setRotation(axisOrigin.x, axisOrigin.y, axisOrigin.z, axisDirection.x, axisDirection.y, axisDirection.z, angle);
		this.preMultiply(rotMat, result);
	}

	/**
	 * Only result.x and result.y are written; result.z keeps whatever it held. The angle is in
	 * radians and turns counter-clockwise about +z. result may be this.
	 */
	public final void rotateZ(final double angle, final Vector3d result) {
		final double sinTheta = Math.sin(angle);
		final double cosTheta = Math.cos(angle);

		final double xTemp = x * cosTheta - y * sinTheta;
		result.y = x * sinTheta + y * cosTheta;
		result.x = xTemp;
	}

	/**
	 * Multiplies this vector by the given matrix and stores the result in the given vector (a new
	 * one if null). result may not be this.
	 */
	public final Vector3d preMultiply(final Matrix4d mat, Vector3d result) {
		if (result == null) {
			result = new Vector3d();
		}
		final double[] myMtx = mat.getMtx();
		result.x = x * myMtx[0] + y * myMtx[4] + z * myMtx[8] + myMtx[12];
		result.y = x * myMtx[1] + y * myMtx[5] + z * myMtx[9] + myMtx[13];
		result.z = x * myMtx[2] + y * myMtx[6] + z * myMtx[10] + myMtx[14];
		return result;
	}

	public final double[] toArray() {
		return new double[] { x, y, z };
	}

	/**
	 * Fills the first three elements of the given array and returns it.
	 */
	public final double[] toArray(final double[] result) {
		result[0] = x;
		result[1] = y;
		result[2] = z;
		return result;
	}

	/**
	 * @return whether x, y and z are all zero
	 */
	public final boolean isZero() {
		return (x == 0 && y == 0 && z == 0);
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[").append(x).append(", ").append(y).append(", ").append(z).append("]");
		return sb.toString();
	}
}

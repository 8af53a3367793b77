package com.amazon.geo.client.renderer.math;

import com.amazon.geo.client.maps.annotations.NativeAccess;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class Vector3f implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final float EPSILON = 0.0000001f;

	public final static Vector3f X_AXIS = new Vector3f(1, 0, 0);

	public final static Vector3f Y_AXIS = new Vector3f(0, 1, 0);

	public final static Vector3f Z_AXIS = new Vector3f(0, 0, 1);

	public final static Vector3f ORIGIN = new Vector3f(0, 0, 0);

	// a few vectors to be used as holders by methods (for their return values or as scratchpads)
	private static final List<Vector3f> scratch = new ArrayList<Vector3f>();

	static {
		for (int i = 0; i < 10; i++) {
			scratch.add(new Vector3f());
		}
	}

	/**
	 * Every caller passing the same index gets the same instance, so two users of one index
	 * overwrite each other. Only indices 0 to 9 exist; others throw IndexOutOfBoundsException.
	 */
	public static Vector3f scratch(int idx) {
		return scratch.get(idx);
	}

	public float x;

	public float y;

	public float z;

	public Vector3f() {}

	public Vector3f(final Vector3f copy) {
		x = copy.x;
		y = copy.y;
		z = copy.z;
	}

	/**
	 * Narrowing to float loses precision beyond about seven significant digits.
	 */
	public Vector3f(final Vector3d copy) {
		x = (float) copy.x;
		y = (float) copy.y;
		z = (float) copy.z;
	}

	public Vector3f(double x, double y) {
		this(x, y, 0);
	}

	public Vector3f(float x, float y) {
		this(x, y, 0);
	}

	@NativeAccess
	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3f(double x, double y, double z) {
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
	}

	/**
	 * The array needs at least two elements; with exactly two, z stays 0.
	 */
	public Vector3f(final float[] vector) {
		x = vector[0];
		y = vector[1];
		if (vector.length > 2) {
			z = vector[2];
		}
	}

	public Vector3f(final double[] vector) {
		x = (float) vector[0];
		y = (float) vector[1];
		if (vector.length > 2) {
			z = (float) vector[2];
		}
	}

	public final void clear() {
		x = 0;
		y = 0;
		z = 0;
	}

	public final void set(final float x, final float y, final float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void copy(final Vector3f other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}

	/**
	 * @return a new Vector3 formed by the addition of the two given Vector3s.
	 */
	public final Vector3f add(final Vector3f toAdd) {
		Vector3f result = new Vector3f();
		result.x = x + toAdd.x;
		result.y = y + toAdd.y;
		result.z = z + toAdd.z;
		return result;
	}

	/**
	 * Add the two given Vector3s and put the result in the provided result vector.
	 */
	public final void add(final Vector3f toAdd, final Vector3f result) {
		result.x = x + toAdd.x;
		result.y = y + toAdd.y;
		result.z = z + toAdd.z;
	}

	/**
	 * @param toAdd
	 *            The Vector3f we are adding to this instance.
	 */
	public final void addToThis(final Vector3f toAdd) {
		x += toAdd.x;
		y += toAdd.y;
		z += toAdd.z;
	}

	public final void subtractFromThis(final Vector3f toSubtract) {
		x -= toSubtract.x;
		y -= toSubtract.y;
		z -= toSubtract.z;
	}
	
	/**
	 * The same scalar is added to all three components.
	 */
	public final void add( final float f ){
		x += f;
		y += f;
		z += f;
	}
	

	/**
	 * @return a new Vector3 formed by the subtraction of the two given Vector3s: o1-o2.
	 */
	public final Vector3f subtract(final Vector3f toSubtract) {
		return subtract(toSubtract, null);
	}

	/**
	 * @return a new Vector3 formed by the subtraction of the two given Vector3s: o1-o2. Computation is stored in the given result Vector3f, or a new one if
	 *         result == null.
	 */
	public final Vector3f subtract(final Vector3f toSubtract, Vector3f result) {
		if (result == null) {
			result = new Vector3f();
		}
		result.x = x - toSubtract.x;
		result.y = y - toSubtract.y;
		result.z = z - toSubtract.z;
		return result;
	}

	/**
	 * @return a new Vector3 formed by the scalar multiplication of the given Vector3 by c.
	 */
	public final Vector3f scale(final float c) {
		Vector3f result = new Vector3f();
		result.x = x * c;
		result.y = y * c;
		result.z = z * c;
		return result;
	}

	/**
	 * @return the scalar multiplication of the given Vector3 by c. Stored in given result Vector3f.
	 */
	public final Vector3f scale(final float c, Vector3f result) {
		result.x = x * c;
		result.y = y * c;
		result.z = z * c;
		return result;
	}

	/**
	 * @return a new Vector3 formed by the scalar multiplication of the given Vector3 by s.
	 */
	public final Vector3f multiply(final float s) {
		Vector3f result = new Vector3f();
		result.x = x * s;
		result.y = y * s;
		result.z = z * s;
		return result;
	}

	/**
	 * A zero-length vector is divided by 1 and so stays (0,0,0) instead of becoming NaN.
	 */
	public final void normalize() {
		float length = magnitude();
		length = length == 0 ? 1 : length;
		x /= length;
		y /= length;
		z /= length;
	}

	/**
	 * @return the euclidean length of this vector.
	 */
	public final float magnitude() {
		return (float) Math.sqrt((x * x) + (y * y) + (z * z));
	}

	/**
	 * @return the 2-d euclidean length of this vector.
	 */
	public final float magnitude2D() {
		return (float) Math.sqrt((x * x) + (y * y));
	}

	/**
	 * @return the euclidean length squared of this vector.
	 */
	public final float lengthSquared() {
		return (x * x) + (y * y) + (z * z);
	}

	/**
	 * @param vect2
	 *            the second vector to find the distance between
	 * @return the distance between vector1 and vector2
	 */
	public final float distance(final Vector3f vect2) {
		return (float) Math.sqrt((float) (Math.pow(vect2.z - z, 2) + Math.pow(vect2.y - y, 2) + Math.pow(vect2.x - x, 2)));
	}

	/**
	 * @param vect2
	 *            the second vector to find the distance between
	 * @return the distance between vector1 and vector2 projected onto the xy-plane (ignoring z)
	 */
	public final float distance2D(final Vector3f vect2) {
		float dx = vect2.x - x;
		float dy = vect2.y - y;
		return (float) Math.sqrt((dx * dx) + (dy * dy));
	}

	/**
	 * @param x2
	 *            x component of the point to find the distance to
	 * @param y2
	 *            y component of the point to find the distance to
	 * @return the distance between this vector and (x2, y2) projected onto the xy-plane (ignoring z)
	 */
	public final float distance2D(final float x2, final float y2) {
		float dx = x2 - x;
		float dy = y2 - y;
		return (float) Math.sqrt((dx * dx) + (dy * dy));
	}

	/**
	 * @return the dot product of this vector with the passed in vector.
	 */
	public final float dot(final Vector3f v1) {
		return (x * v1.x) + (y * v1.y) + (z * v1.z);
	}

	public final Vector3f cross(final Vector3f v1) {
		Vector3f result = new Vector3f();

		result.x = (y * v1.z) - (z * v1.y);
		result.y = (z * v1.x) - (x * v1.z);
		result.z = (x * v1.y) - (y * v1.x);
		return result;
	}

	/**
	 * result must not be this or v1, because result.x is written before the y and z rows read the
	 * original x.
	 */
	public final void cross(final Vector3f v1, final Vector3f result) {
		result.x = (y * v1.z) - (z * v1.y);
		result.y = (z * v1.x) - (x * v1.z);
		result.z = (x * v1.y) - (y * v1.x);
	}

	/**
	 * Tests whether this and p2 lie on the same side of the line through a and b by comparing the
	 * cross-product directions. The >= 0 counts a point lying on the line as being on the same
	 * side.
	 */
	public final boolean isOnSameSide(Vector3f p2, Vector3f a, Vector3f b) {
		Vector3f line = b.subtract(a, null);
		Vector3f cp1 = line.cross(this.subtract(a, null));
		Vector3f cp2 = line.cross(p2.subtract(a, null));
		return (cp1.dot(cp2) >= 0);
	}

	/**
	 * A point on an edge or vertex counts as inside.
	 */
	public final boolean isInTriangle(Vector3f a, Vector3f b, Vector3f c) {
		return isOnSameSide(a, b, c) && isOnSameSide(b, a, c) && isOnSameSide(c, a, b);
	}

	/**
	 * @return the angle in radians between this vector and the vector parameter; the return value is constrained to the range [0, PI].
	 */
	public final float angle(final Vector3f v1) {
		float dotProd = this.dot(v1);
		float normProd = this.magnitude() * v1.magnitude();
		float arcAngle = normProd == 0 ? 1 : dotProd / normProd;
		arcAngle = Math.max(-1f, Math.min(1f, arcAngle));
		return (float) Math.acos(arcAngle);
	}

	/**
	 * @return the angle in radians of this vector in the xy-plane, measured from the positive x axis.
	 */
	public final float angle2D() {
		return (float) Math.atan2(y, x);
	}

	/**
	 * @return the angle in radians between this vector and the vector parameter; the return value is constrained to the range [0, PI]. Does not normalize the
	 *         vectors prior to calculating the dot product. This is more efficient, but if both vectors are not already normalized, the result will be wrong.
	 */
	public final float angleNormed(final Vector3f v1) {
		return (float) Math.acos(this.dot(v1));
	}

	/**
	 * @param normalizedVector
	 *            the vector to measure the angle to, it is expected that this is a normalized vector
	 * @return the angle in radians between this vector and normalizedVector
	 */
	public float angleWithNormedVector(Vector3f normalizedVector) {
		return (float) (Math.acos(this.dot(normalizedVector)));
	}

	/**
	 * Both vectors are expected to be unit length. Angles past PI/2 are folded back, so the result
	 * is in [0, PI/2] whichever way the line points; for example, 2.0 rad becomes PI - 2, about
	 * 1.14.
	 */
	public float angleWithLine(Vector3f line) {
		float angle = (float) Math.acos(this.dot(line));
		if (angle > Math.PI / 2) {
			angle = (float) Math.PI - angle;
		}
		return (angle);
	}

	/**
	 * Determines the point at which a line, whose direction is this vector, intersects a plane. This vector is normalized in the process.
	 * 
	 * @param origin
	 *            a point on the line
	 * @param point
	 *            a point on the plane
	 * @param normal
	 *            the normal of the plane
	 * @param intPt
	 *            The return value from the computation.
	 * @return false if the line is parallel to the plane
	 */
	public final boolean intersectPlane(Vector3f origin, Vector3f point, Vector3f normal, Vector3f intPt) {
		// This call changes this vector in place. denom is compared with exactly 0, so a nearly
		// parallel line gives a very large t. t may be negative, placing the hit behind origin.
		// intPt is left untouched when false is returned.
		normalize();
		float denom = dot(normal);
		if (denom == 0) {
			return false;
		}
		float c = normal.dot(point);

		float t = (c - normal.dot(origin)) / denom;
		intPt.x = origin.x + x * t;
		intPt.y = origin.y + y * t;
		intPt.z = origin.z + z * t;
		return true;
	}

	/**
	 * Builds a fresh matrix on each call; the overloads below fill the caller's rotMat instead.
	 */
	public final Vector3f rotate(Vector3f axisOrigin, Vector3f axisDirection, final float angle) {
		Matrix4f matrix = Matrix4f.identity();
		matrix.rotate(axisOrigin.x, axisOrigin.y, axisOrigin.z, axisDirection.x, axisDirection.y, axisDirection.z, angle);
		return this.preMultiply(matrix, null);
	}

	public final Vector3f rotate(Vector3f axisOrigin, Vector3f axisDirection, final float angle, Matrix4f rotMat) {
		rotMat.setRotation(axisOrigin.x, axisOrigin.y, axisOrigin.z, axisDirection.x, axisDirection.y, axisDirection.z, angle);
		return this.preMultiply(rotMat, null);
	}

	public final void rotate(Vector3f axisOrigin, Vector3f axisDirection, final float angle, Matrix4f rotMat, Vector3f result) {
		rotMat.setRotation(axisOrigin.x, axisOrigin.y, axisOrigin.z, axisDirection.x, axisDirection.y, axisDirection.z, angle);
		this.preMultiply(rotMat, result);
	}

	/**
	 * Only result.x and result.y are written; result.z keeps whatever it held. The angle is in
	 * radians and turns counter-clockwise about +z.
	 */
	public final void rotateZ(final float angle, final Vector3f result) {
		final float sinTheta = (float) Math.sin(angle);
		final float cosTheta = (float) Math.cos(angle);

		// angle in rad
		result.x = x * cosTheta - y * sinTheta;
		result.y = x * sinTheta + y * cosTheta;
	}

	public final void rotateZ(final float angle) {
		final float sinTheta = (float) Math.sin(angle);
		final float cosTheta = (float) Math.cos(angle);

		// angle in rad
		float xTemp = x * cosTheta - y * sinTheta;
		y = x * sinTheta + y * cosTheta;
		x = xTemp;
	}

	/**
	 * The vector is copied first because x is overwritten before the y and z rows read the old x;
	 * preMultiply cannot do this in place, since passing this as result would mix new and old
	 * components.
	 */
	public final void preMultiplyThis(final Matrix4f matrix) {
		final float[] myMtx = matrix.getMtx();
		Vector3f temp = new Vector3f(this);
		x = temp.x * myMtx[0] + temp.y * myMtx[4] + temp.z * myMtx[8] + myMtx[12];
		y = temp.x * myMtx[1] + temp.y * myMtx[5] + temp.z * myMtx[9] + myMtx[13];
		z = temp.x * myMtx[2] + temp.y * myMtx[6] + temp.z * myMtx[10] + myMtx[14];
	}

	/**
	 * Multiplies this Vector3f by the given Matrix4f and stores the result in the given Vector3f.
	 */
	public final Vector3f preMultiply(final Matrix4f mat, Vector3f result) {
		if (result == null) {
			result = new Vector3f();
		}
		final float[] myMtx = mat.getMtx();
		result.x = x * myMtx[0] + y * myMtx[4] + z * myMtx[8] + myMtx[12];
		result.y = x * myMtx[1] + y * myMtx[5] + z * myMtx[9] + myMtx[13];
		result.z = x * myMtx[2] + y * myMtx[6] + z * myMtx[10] + myMtx[14];
		return result;
	}

	/**
	 * Multiplies this Vector3f by the given Matrix4f and returns the array x'y'z'w' of the resulting X', Y', Z', and W' coordinates, with homogeneous
	 * coordinates implied.
	 */
	public final float[] fullMultiply(final Matrix4f mat) {
		final float[] result = new float[4];
		final float[] myMtx = mat.getMtx();
		result[0] = x * myMtx[0] + y * myMtx[4] + z * myMtx[8] + myMtx[12];
		result[1] = x * myMtx[1] + y * myMtx[5] + z * myMtx[9] + myMtx[13];
		result[2] = x * myMtx[2] + y * myMtx[6] + z * myMtx[10] + myMtx[14];
		result[3] = x * myMtx[3] + y * myMtx[7] + z * myMtx[11] + myMtx[15];
		return result;
	}

	/**
	 * The first three columns are this scaled by s.x, s.y and s.z, each with that component of s
	 * in the fourth slot; the last column is (x, y, z, 1).
	 */
	public final Matrix4f multiply(final Vector3f s) {
		float[] elements = { x * s.x, y * s.x, z * s.x, s.x, x * s.y, y * s.y, z * s.y, s.y, x * s.z, y * s.z, z * s.z, s.z, x, y, z, 1 };
		return new Matrix4f(elements);
	}

	/**
	 * @return the point on the line passing through p1 and p2 that is closest to this vector.
	 */
	public final Vector3f closestPointOnLine(final Vector3f p1, final Vector3f p2) {
		// u is the projection parameter along p1 to p2 and is not clamped, so the point may lie
		// beyond either end. For this = (1,1,0), p1 = (0,0,0), p2 = (2,0,0): u = 2 / 4 = 0.5,
		// giving (1,0,0). If p1 equals p2 the divisor is 0 and the result is NaN.
		float u = ((x - p1.x) * (p2.x - p1.x) + (y - p1.y) * (p2.y - p1.y) + (z - p1.z) * (p2.z - p1.z))
				/ (float) (Math.pow(p2.subtract(p1, null).magnitude(), 2));
		Vector3f p = new Vector3f();
		p.x = p1.x + (p2.x - p1.x) * u;
		p.y = p1.y + (p2.y - p1.y) * u;
		p.z = p1.z + (p2.z - p1.z) * u;
		return p;
	}

	public final float[] toArray() {
		float[] result = { x, y, z };
		return result;
	}

	/**
	 * Each component may differ by up to 1 inclusive; objects that are not Vector3f are never
	 * approximate.
	 */
	public final boolean approximates(final Object obj) {
		if (obj == null) {
			return false;
		}

		if ((obj instanceof Vector3f)) {
			Vector3f other = (Vector3f) obj;
			if (Math.abs(x - other.x) > 1) {
				return false;
			}
			if (Math.abs(y - other.y) > 1) {
				return false;
			}
			if (Math.abs(z - other.z) > 1) {
				return false;
			}
			return true;
		}
		return false;
	}

	public final boolean approximates(final Object obj, final double epsilon) {
		if (obj == null) {
			return false;
		}

		if ((obj instanceof Vector3f)) {
			Vector3f other = (Vector3f) obj;
			if (Math.abs(x - other.x) > epsilon) {
				return false;
			}
			if (Math.abs(y - other.y) > epsilon) {
				return false;
			}
			if (Math.abs(z - other.z) > epsilon) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[").append(x).append(", ").append(y).append(", ").append(z).append("]");
		return sb.toString();
	}

	/**
	 * Returns a constant, because equals(Object) matches within a tolerance and is not
	 * transitive, so no hash of the components can agree with it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		return equals(obj, EPSILON);
	}

	/**
	 * Each component may differ by up to epsilon inclusive, and the class must match exactly.
	 */
	public boolean equals(final Object obj, final float epsilon) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Vector3f other = (Vector3f) obj;
		if (Math.abs(x - other.x) > epsilon)
			return false;

		if (Math.abs(y - other.y) > epsilon)
			return false;

		if (Math.abs(z - other.z) > epsilon)
			return false;

		return true;
	}

	/**
	 * Bitwise comparison: NaN equals NaN here, while 0.0f and -0.0f are unequal.
	 */
	public boolean equalsExactly(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Vector3f other = (Vector3f) obj;
		if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x))
			return false;

		if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y))
			return false;

		if (Float.floatToIntBits(z) != Float.floatToIntBits(other.z))
			return false;

		return true;
	}

	public final String toString(final NumberFormat format) {
		final StringBuilder sb = new StringBuilder();
		sb.append("[").append(format.format(x)).append(", ").append(format.format(y)).append(", ").append(format.format(z)).append("]");
		return sb.toString();
	}

	/**
	 * @return whether x, y and z are all zero
	 */
	public final boolean isZero() {
		return (x == 0 && y == 0 && z == 0);
	}

	/**
	 * @return <code>-1 * this Vector3</code>
	 */
	public Vector3f negate() {
		return this.multiply(-1);
	}
}

package com.amazon.geo.client.renderer.math;

import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Stores w plus the vector part x, y, z; the no-argument constructor gives the identity (1, 0, 0,
 * 0).
 */
public class Quaternion {

	private static final double TOLERANCE = 1.0e-10;
	private static final String TAG = MapsLog
			.getTag(com.amazon.geo.client.renderer.math.Quaternion.class);

	private double w;
	private double x;
	private double y;
	private double z;
	/**
	 * Per-thread scratch for the vector-rotation multiply. Each thread creates its own on first
	 * use, so threads never share them and nothing is allocated after that.
	 */
	private static final ThreadLocal<Quaternion> scratchQuat1 = new ThreadLocal<Quaternion>();
	private static final ThreadLocal<Quaternion> scratchQuat2 = new ThreadLocal<Quaternion>();
	private static final ThreadLocal<Quaternion> scratchQuat3 = new ThreadLocal<Quaternion>();

	public Quaternion(double _w, double _x, double _y, double _z) {
		w = _w;
		x = _x;
		y = _y;
		z = _z;
	}

	public Quaternion() {
		this(1, 0, 0, 0);
	}

	public Quaternion(Quaternion copy) {
		this(copy.w, copy.x, copy.y, copy.z);
	}

	/**
	 * fromAngleAxis passes the angle to Math.sin and Math.cos, so it is taken in radians.
	 * Normalizing afterwards makes the result unit length even for a non-unit axis.
	 */
	public Quaternion(final Vector3d vec, double deg) {
		this();
		fromAngleAxis(vec, deg);
		normalize();
	}

	private double scratchAngle;
	private double magnitude = 0;

	/**
	 * Skips the divide when the squared length is near zero or already within TOLERANCE of 1.
	 * Example: (2, 0, 0, 0) has squared length 4 and root 2, giving (1, 0, 0, 0).
	 */
	public void normalize() {
		magnitude = (w * w) + (x * x) + (y * y) + (z * z);
		if ((Math.abs(magnitude) > TOLERANCE)
				&& (Math.abs(magnitude - 1.0) > TOLERANCE)) {
			magnitude = Math.sqrt(magnitude);
			w /= magnitude;
			x /= magnitude;
			y /= magnitude;
			z /= magnitude;
		}
	}

	public Quaternion multiply(Quaternion multiplier) {
		return new Quaternion((w * multiplier.w) - (x * multiplier.x)
				- (y * multiplier.y) - (z * multiplier.z), (w * multiplier.x)
				+ (x * multiplier.w) + (y * multiplier.z) - (z * multiplier.y),
				(w * multiplier.y) + (y * multiplier.w) + (z * multiplier.x)
						- (x * multiplier.z), (w * multiplier.z)
						+ (z * multiplier.w) + (x * multiplier.y)
						- (y * multiplier.x));
	}

	/**
	 * out must not be q1 or q2, because out.w is written before the other components read the
	 * inputs.
	 */
	public static void multiply(Quaternion q1, Quaternion q2, Quaternion out) {
		out.w = (q1.w * q2.w) - (q1.x * q2.x) - (q1.y * q2.y) - (q1.z * q2.z);
		out.x = (q1.w * q2.x) + (q1.x * q2.w) + (q1.y * q2.z) - (q1.z * q2.y);
		out.y = (q1.w * q2.y) + (q1.y * q2.w) + (q1.z * q2.x) - (q1.x * q2.z);
		out.z = (q1.w * q2.z) + (q1.z * q2.w) + (q1.x * q2.y) - (q1.y * q2.x);
	}

	/**
	 * Performs a rotation of the given <code>inVec</code> by the given
	 * Quaternion and stores the final vector directly in outVec
	 * 
	 * @param quat
	 *            - rotation to be used
	 * @param inVec
	 *            - the incoming vector to be rotated
	 * @param outVec
	 *            - the resulting, rotated vector
	 */
	public static void multiply(Quaternion quat, Vector3d inVec, Vector3d outVec) {
		// Computes quat * v * conj(quat). The conjugate equals the inverse only for a unit
		// quaternion, so quat should be normalized. inVec and outVec may be the same vector
		// because inVec is fully read first.
		if (scratchQuat1.get() == null)
			scratchQuat1.set(new Quaternion());
		if (scratchQuat2.get() == null)
			scratchQuat2.set(new Quaternion());
		if (scratchQuat3.get() == null)
			scratchQuat3.set(new Quaternion());

		scratchQuat1.get().w = 0.0;
		scratchQuat1.get().x = inVec.x;
		scratchQuat1.get().y = inVec.y;
		scratchQuat1.get().z = inVec.z;

		scratchQuat2.get().w = quat.w;
		scratchQuat2.get().x = -quat.x;
		scratchQuat2.get().y = -quat.y;
		scratchQuat2.get().z = -quat.z;

		multiply(scratchQuat1.get(), scratchQuat2.get(), scratchQuat3.get());
		// scratchQuat1 can take the result because it is no longer an input at this point.
		multiply(quat, scratchQuat3.get(), scratchQuat1.get());
		outVec.x = scratchQuat1.get().x;
		outVec.y = scratchQuat1.get().y;
		outVec.z = scratchQuat1.get().z;
	}

	public void scaleBy(double amount) {
		w *= amount;
		x *= amount;
		y *= amount;
		z *= amount;
	}

	public void copyFrom(Quaternion quat) {
		w = quat.w;
		x = quat.x;
		y = quat.y;
		z = quat.z;
	}

	/**
	 * Performs the linear interpolation between two quaternions, but keep in
	 * mind that it is perfect only at 0 and 1. In-between values will be a
	 * little off, and it's up to you to choose whether LERP is right for your
	 * usage.
	 * 
	 * @param q1
	 *            - A
	 * @param percentA
	 *            the weight of q1, from 0 to 1
	 * @param qB
	 * @param slerpResult
	 *            - the Quaternion of the lerp
	 */
	public static void slerp(Quaternion q1, double percentA, Quaternion qB,
			Quaternion slerpResult) {
		assert (percentA >= 0) && (percentA <= 1) : TAG
				+ ": percentA should be from 0..1.";
		{
			// Plain weighted sum with no normalization: percentA 1 gives q1 and 0 gives qB.
			slerpResult.w = (q1.w * percentA) + (qB.w * (1.0f - percentA));
			slerpResult.x = (q1.x * percentA) + (qB.x * (1.0f - percentA));
			slerpResult.y = (q1.y * percentA) + (qB.y * (1.0f - percentA));
			slerpResult.z = (q1.z * percentA) + (qB.z * (1.0f - percentA));
			return;
		}
	}

	/**
	 * Performs a linear interpolation like {@link #slerp}, but first maps
	 * percentA through an ease-in/ease-out curve so the interpolation starts
	 * and ends smoothly.
	 * 
	 * @param q1
	 *            - A
	 * @param percentA
	 *            the weight of q1, from 0 to 1
	 * @param qB
	 * @param slerpResult
	 *            - the Quaternion of the eased lerp
	 */
	public static void slerpEasy(Quaternion q1, double percentA, Quaternion qB,
			Quaternion slerpResult) {
		assert (percentA >= 0) && (percentA <= 1) : TAG
				+ ": percentA should be from 0..1.";
		// Piecewise quadratic easing, continuous at 0.5: 0.25 maps to 0.125, 0.5 to 0.5, 0.75 to
		// -1 + 2.5 * 0.75 = 0.875, and 1 to 1.
		if (percentA < 0.5)
			slerp(q1, 2 * percentA * percentA, qB, slerpResult);
		else
			slerp(q1, -1 + (4 - (2 * percentA)) * percentA, qB, slerpResult);
	}

	public void fromAngleAxis(Vector3d axis, double angle) {
		scratchAngle = Math.sin(angle / 2.0f);
		w = Math.cos(angle / 2.0f);
		x = axis.x * scratchAngle;
		y = axis.y * scratchAngle;
		z = axis.z * scratchAngle;
	}

	/**
	 * axis receives the raw vector part, whose length is sin(angle / 2), not a unit vector. The
	 * angle is in radians and its sign follows x + y + z. A w outside -1..1 makes Math.acos return
	 * NaN.
	 */
	public double toAngleAxis(Vector3d axis) {
		if (axis != null) {
			axis.x = x;
			axis.y = y;
			axis.z = z;
		}
		return ((x + y + z) < 0.0) ? (-2.0 * Math.acos(w)) : (2.0 * Math
				.acos(w));
	}

	public void fromAngles1(double yaw, double pitch, double roll) {
		double angle;
		double sr, sp, sy, cr, cp, cy;

		angle = yaw * 0.5;
		sy = Math.sin(angle);
		cy = Math.cos(angle);
		angle = pitch * 0.5;
		sp = Math.sin(angle);
		cp = Math.cos(angle);
		angle = roll * 0.5f;
		sr = Math.sin(angle);
		cr = Math.cos(angle);

		// matrix=(X, Y, Z, W)
		x = sp * cy * cr - cp * sy * sr; // X
		y = cp * sy * cr + sp * cy * sr; // Y
		z = cp * cy * sr - sp * sy * cr; // Z
		w = cp * cy * cr + sp * sy * sr; // W

		normalize();
	}

	public void fromAngles(double latitudeXFactor, double longitudeYFactor) {
		double sr, sp, cr, cp;

		sr = Math.sin(latitudeXFactor / 2);
		sp = Math.sin(longitudeYFactor / 2);
		cr = Math.cos(latitudeXFactor / 2);
		cp = Math.cos(longitudeYFactor / 2);

		// matrix=(X, Y, Z, W)
		x = cr * sp; // X
		y = cp * sr; // Y
		z = 0 - sp * sr; // Z
		w = cp * cr; // W

		normalize();
	}

	public void fromPitchRoll(double xAxis, double zAxis) {
		double sr, sp, cr, cp;

		sr = Math.sin(xAxis / 2);
		sp = Math.sin(zAxis / 2);
		cr = Math.cos(xAxis / 2);
		cp = Math.cos(zAxis / 2);

		// matrix=(X, Y, Z, W)
		w = cp * cr; // W
		x = sr * cp; // X
		y = 0 - sr * sp; // Y
		z = cr * sp; // Z

		normalize();
	}

	/**
	 * Column-major rotation with zero translation; the 1 - 2(...) diagonal form holds only for a
	 * unit quaternion.
	 */
	public void toMatrix4(double[] m) {
		m[0] = 1.0 - (2.0 * y * y) - (2 * (z * z));
		m[1] = (2.0 * x * y) + (2.0 * w * z);
		m[2] = (2.0 * x * z) - (2.0 * w * y);
		m[3] = 0.0;
		m[4] = (2.0 * x * y) - (2.0 * w * z);
		m[5] = 1.0 - (2.0 * x * x) - (2.0 * (z * z));
		m[6] = (2.0 * y * z) + (2.0 * w * x);
		m[7] = 0.0;
		m[8] = (2.0 * x * z) + (2.0 * w * y);
		m[9] = (2.0 * y * z) - (2.0 * w * x);
		m[10] = 1.0 - (2.0 * x * x) - (2.0 * (y * y));
		m[11] = 0.0;
		m[12] = 0.0;
		m[13] = 0.0;
		m[14] = 0.0;
		m[15] = 1.0;
	}

	@Override
	public boolean equals(Object o) {
		// Each component is compared within TOLERANCE; q and -q describe the same rotation but are
		// not equal here.
		if ((o == null) || (o.getClass() != Quaternion.class))
			return false;
		final Quaternion q = (Quaternion) o;
		return ((Math.abs(w - q.w) < TOLERANCE)
				&& (Math.abs(x - q.x) < TOLERANCE)
				&& (Math.abs(y - q.y) < TOLERANCE) && (Math.abs(z - q.z) < TOLERANCE)) ? true
				: false;
	}

	public double getW() {
		return w;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	@Override
	public String toString() {
		return String.format("Quat: %f %f %f %f", w, x, y, z);
	}
}

package com.amazon.geo.client.renderer.math;

/**
 * Static helpers for interpolation, angles and the GL-style column-major 4x4 matrices the camera
 * and {@link Projector} use.
 */
public final class Maths {

	private Maths() {}

	/**
	 * Maps value from [inMin, inMax] onto [outMin, outMax] linearly. Values outside the input range
	 * give the nearer output end; an empty input range gives outMin.
	 */
	public static double interpolate(final double value, final double inMin, final double inMax, final double outMin, final double outMax) {
		return outMin + (outMax - outMin) * fraction(value, inMin, inMax);
	}

	/**
	 * As {@link #interpolate}, eased with smoothstep (3t^2 - 2t^3), so the output leaves and reaches
	 * its ends with zero slope.
	 */
	public static double interpolateSmooth(final double value, final double inMin, final double inMax, final double outMin, final double outMax) {
		final double t = fraction(value, inMin, inMax);
		return outMin + (outMax - outMin) * t * t * (3 - 2 * t);
	}

	private static double fraction(final double value, final double inMin, final double inMax) {
		if (inMax == inMin) {
			return 0;
		}
		final double t = (value - inMin) / (inMax - inMin);
		return Math.max(0, Math.min(1, t));
	}

	/**
	 * Wraps an angle in radians into [-PI, PI].
	 */
	public static double normalizeAnglePI(double angle) {
		angle %= 2 * Math.PI;
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle < -Math.PI) {
			angle += 2 * Math.PI;
		}
		return angle;
	}

	public static float normalizeAnglePI(final float angle) {
		return (float) normalizeAnglePI((double) angle);
	}

	public static float toDegrees(final float radians) {
		return (float) Math.toDegrees(radians);
	}

	public static float abs(final float value) {
		return Math.abs(value);
	}

	/**
	 * @return the direction in radians, counter-clockwise from +x, of the line from the first point
	 *         to the second, using x and y only.
	 */
	public static double angleBetween(final double[] from, final double[] to) {
		return Math.atan2(to[1] - from[1], to[0] - from[0]);
	}

	/**
	 * Inverts a column-major 4x4 matrix into inverse (which may be the same array).
	 *
	 * @return false, leaving inverse untouched, if the matrix is singular
	 */
	public static boolean invertMatrix(final double[] m, final double[] inverse) {
		final double[] inv = new double[16];
		inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
		inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
		inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
		inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
		inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
		inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
		inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
		inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
		inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
		inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
		inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
		inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
		inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
		inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
		inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
		inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];

		final double det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
		if (det == 0) {
			return false;
		}
		for (int i = 0; i < 16; i++) {
			inverse[i] = inv[i] / det;
		}
		return true;
	}

	/**
	 * result = b * a for column-major matrices (a applied first), as OpenGL composes a modelview a
	 * with a projection b. result must not be a or b.
	 */
	public static void multMatrices_dfd(final double[] a, final float[] b, final double[] result) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				result[i * 4 + j] = a[i * 4] * b[j] + a[i * 4 + 1] * b[4 + j] + a[i * 4 + 2] * b[8 + j] + a[i * 4 + 3] * b[12 + j];
			}
		}
	}

	/**
	 * As {@link #multMatrices_dfd} with a float first matrix.
	 */
	public static void multMatrices_ffd(final float[] a, final float[] b, final double[] result) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				result[i * 4 + j] = a[i * 4] * (double) b[j] + a[i * 4 + 1] * (double) b[4 + j] + a[i * 4 + 2] * (double) b[8 + j] + a[i * 4 + 3] * (double) b[12 + j];
			}
		}
	}

	/**
	 * out = matrix * in for a column-major matrix and a 4-component column vector. out must not be
	 * in.
	 */
	public static void multVectorByMatrix(final double[] matrix, final double[] in, final double[] out) {
		for (int i = 0; i < 4; i++) {
			out[i] = in[0] * matrix[i] + in[1] * matrix[4 + i] + in[2] * matrix[8 + i] + in[3] * matrix[12 + i];
		}
	}
}

package com.amazon.geo.client.renderer.math;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A 4x4 homogeneous transformation matrix.
 */
public class Matrix4d {
	/**
	 * Definition of pi.
	 */
	public static final double PI = Math.PI;

    public static final Matrix4d IDENTITY = identity();

	/**
	 * A static-scratch pad used for computing intermediary steps without memory
	 * allocation.
	 */
	private static final double[] scratch = new double[16];

	/**
	 * Convert a radian angle to degrees. 
	 * 
	 * @param rad the radian angle
	 * @return degree equivalent of rad
	 */
	public static final double rad2Deg(double rad)
	{
		// Example: rad2Deg(PI / 2) returns 90.
		return (180. * rad) / PI;
	}

	/**
	 * Convert a degree angle to radians.
	 * 
	 * @param deg the degree angle
	 * @return radian equivalent of deg
	 */
	public static final double deg2Rad(double deg)
	{
		return (PI * deg) / 180.;
	}

	/**
	 * Construct an identity matrix and return it
	 * 
	 * @return new identity matrix
	 */
	public static final Matrix4d identity()
	{
		// Each call builds a fresh array, so changing the result does not affect other matrices
		// made by this method.
		double mtx[] = new double[16];
		mtx[15] = 1;
		mtx[10] = 1;
		mtx[5] = 1;
		mtx[0] = 1;
		return new Matrix4d(mtx);
	}

	/**
	 * The element array of the matrix.
	 */
	private double mtx[];

	/**
	 * Create a new (empty) Matrix 4x4.
	 */
	public Matrix4d()
	{
		mtx = new double[16];
	}

	public void setPureMatrix(double[] mtx)
	{
		// A new array is allocated, so references taken earlier from getMtx no longer follow this
		// matrix.
		this.mtx = new double[16];
		// The input holds nine values, and each group of three becomes one column; for example,
		// mtx[3..5] fill column 1. The translation is cleared and w is set to 1.
		this.mtx[0] = mtx[0];
		this.mtx[1] = mtx[1];
		this.mtx[2] = mtx[2];
		this.mtx[3] = 0.0;

		this.mtx[4] = mtx[3];
		this.mtx[5] = mtx[4];
		this.mtx[6] = mtx[5];
		this.mtx[7] = 0.0;

		this.mtx[8] = mtx[6];
		this.mtx[9] = mtx[7];
		this.mtx[10] = mtx[8];
		this.mtx[11] = 0.0;

		this.mtx[12] = 0.0;
		this.mtx[13] = 0.0;
		this.mtx[14] = 0.0;
		this.mtx[15] = 1.0;
	}

	/**
	 * Creates a 4x4 matrix using the parameter array. If a null array is passed,
	 * an identity matrix is created.
	 * 
	 * @param mtx The array of numbers to create the matrix with.
	 */
	public Matrix4d(double mtx[])
	{
		// The given array itself is kept, so a later change through either reference shows in
		// both. The methods index it up to 15, so it needs at least 16 entries.
		this.mtx = mtx;
		if (null == this.mtx) {
			this.mtx = identity().getMtx();
		}
	}

	/**
	 * Get a reference to the internal array that stores the values.
	 * 
	 * @return matrix elements 
	 */
	public double[] getMtx()
	{
		// This returns the live array, not a copy, in column-major order, with entries 12-14
		// holding the translation.
		return mtx;
	}

    public void setMtx(double[] d)
    {
        mtx = d;
    }

	/**
	 * Load the matrix from a buffer
	 * 
	 * @param buffer the source of matrix values.
	 */
	public void load(DoubleBuffer buffer)
	{
		// DoubleBuffer.get reads 16 values from the current position and advances it. If fewer
		// than 16 remain, it throws BufferUnderflowException.
		buffer.get(mtx);
	}

	/**
	 * Write out the matrix to a buffer
	 * 
	 * @param buffer the destination buffer for the matrix values.
	 */
	public void toBuffer(DoubleBuffer buffer)
	{
		// After the 16 values are written, rewind sets the position back to 0 so the buffer can be
		// read from the start.
		buffer.put(mtx);
		buffer.rewind();
	}

	/**
	 * Set the matrix to a 4-dimensional identity matrix.
	 */
	public void toIdentity()
	{
		mtx[0] = mtx[5] = mtx[10] = mtx[15] = 1.;
		mtx[4] = mtx[8] = mtx[12] = mtx[1] = mtx[9] = mtx[13] = mtx[2] = mtx[6] = mtx[14] = mtx[3] = mtx[7] = mtx[11] = 0.;
	}

	public boolean isFaceFlipping() {
		// These are the rows of the upper 3x3, and their triple product is its determinant. The
		// determinant is negative when the transform mirrors geometry and so reverses face
		// winding. A zero determinant returns false.
		Vector3d r0 = new Vector3d(mtx[0], mtx[4], mtx[8]);
		Vector3d r1 = new Vector3d(mtx[1], mtx[5], mtx[9]);
		Vector3d r2 = new Vector3d(mtx[2], mtx[6], mtx[10]);
		
		Vector3d c = r0.cross(r1);
		if (c.dot(r2) < 0)
			return true;
		return false;
	}
	/**
	 * Get a row directly as a double buffer of 4 entries.
	 * 
	 * @param row
	 *            the row index (0-3)
	 * @param buffer
	 *            the buffer to hold the row's values.
	 * @return a reference to the buffer that was inserted
	 */
	public DoubleBuffer getRow(int row, DoubleBuffer buffer)
	{
		// A row takes every fourth entry because storage is column-major. The buffer is rewound
		// before and after, so it needs room for 4 values and is returned ready to read.
		buffer.rewind();
		buffer.put(mtx[row]);
		buffer.put(mtx[row + 4]);
		buffer.put(mtx[row + 8]);
		buffer.put(mtx[row + 12]);
		buffer.rewind();
		return buffer;
	}

	/**
	 * Set each column to a Vector3d in the vector array.
	 * 
	 * @param vectors An array of 3D vectors, usually orthonormal.
	 */
	public void setColumnVectors(Vector3d vectors[])
	{
		// Vector i fills column i and sets its w to 0, and with four vectors the last one becomes
		// the translation. Columns with no vector keep their old values, and mtx[15] is reset to 1
		// at the end.
		for (int i = 0; i < vectors.length; i++) {
			Vector3d vect = vectors[i];
			int ind = i * 4;
			mtx[ind] = vect.x;
			mtx[ind + 1] = vect.y;
			mtx[ind + 2] = vect.z;
			mtx[ind + 3] = 0.;
		}
		mtx[15] = 1.0;
	}

	/**
	 * Set each row to a Vector3d in the vector array.
	 * 
	 * @param vectors An array of 3D vectors, usually orthonormal.
	 */
	public void setRowVectors(Vector3d vectors[])
	{
		// Vector i fills row i of the first three columns and clears that row's translation entry.
		// mtx[15] is reset to 1 after the loop, because a fourth vector would set it to 0.
		for (int i = 0; i < vectors.length; i++) {
			Vector3d vect = vectors[i];
			mtx[i] = vect.x;
			mtx[i + 4] = vect.y;
			mtx[i + 8] = vect.z;
			mtx[i + 12] = 0.;
		}
		mtx[15] = 1;
	}

	/**
	 * Set this matrix to the identity.
	 */
	public void setIdentity()
	{
		mtx[0] = mtx[5] = mtx[10] = mtx[15] = 1;
		mtx[1] = mtx[2] = mtx[3] = mtx[4] = mtx[6] = mtx[7] = mtx[8] = mtx[9] = mtx[11] = mtx[12] = mtx[13] = mtx[14] = 0;
	}

	/**
	 * Set this to a rotation matrix to rotate about the x-axis.
	 * 
	 * @param radians angle (radians) to rotate about the x axis
	 */
	public void setRotateX(double radians)
	{
		double rsin = Math.sin(radians);
		double rcos = Math.cos(radians);
		mtx[0] = 1.;
		mtx[1] = 0.;
		mtx[2] = 0.;
		mtx[3] = 0.;

		mtx[4] = 0.;
		mtx[5] = rcos;
		mtx[6] = rsin;
		mtx[7] = 0.;

		mtx[8] = 0.;
		mtx[9] = -rsin;
		mtx[10] = rcos;
		mtx[11] = 0.;

		mtx[12] = 0.;
		mtx[13] = 0.;
		mtx[14] = 0.;
		mtx[15] = 1.;
	}

	/**
	 * Set this to a rotation matrix to rotate about the y-axis.
	 * 
	 * @param radians angle (radians) to rotate about the y axis
	 */
	public void setRotateY(double radians)
	{
		double rsin = Math.sin(radians);
		double rcos = Math.cos(radians);

		mtx[0] = rcos;
		mtx[1] = 0.;
		mtx[2] = -rsin;
		mtx[3] = 0.;

		mtx[4] = 0.;
		mtx[5] = 1.;
		mtx[6] = 0.;
		mtx[7] = 0.;

		mtx[8] = rsin;
		mtx[9] = 0.;
		mtx[10] = rcos;
		mtx[11] = 0.;

		mtx[12] = 0.;
		mtx[13] = 0.;
		mtx[14] = 0.;
		mtx[15] = 1.;
	}

	/**
	 * Set this to a rotation matrix to rotate about the z-axis.
	 * 
	 * @param radians angle (radians) to rotate about the z-axis
	 */

	public void setRotateZ(double radians)
	{
		double rsin = Math.sin(radians);
		double rcos = Math.cos(radians);

		mtx[0] = rcos;
		mtx[1] = rsin;
		mtx[2] = 0.;
		mtx[3] = 0.;

		mtx[4] = -rsin;
		mtx[5] = rcos;
		mtx[6] = 0.;
		mtx[7] = 0.;

		mtx[8] = 0.;
		mtx[9] = 0.;
		mtx[10] = 1.;
		mtx[11] = 0.;

		mtx[12] = 0.;
		mtx[13] = 0.;
		mtx[14] = 0.;
		mtx[15] = 1.;
	}

	/**
	 * Set the scaling factors of the matrix to the defined values and zero out
	 * the rest, resetting the last parameter to 1.
	 * 
	 * @param x
	 *            amount to scale along the x-axis
	 * @param y
	 *            amount to scale along the y-axis
	 * @param z
	 *            amount to scale along the z-axis
	 */
	public void setScale(double x, double y, double z)
	{
		mtx[0] = x;
		mtx[5] = y;
		mtx[10] = z;
		mtx[15] = 1.;
		mtx[4] = mtx[8] = mtx[12] = mtx[1] = mtx[9] = mtx[13] = mtx[2] = mtx[6] = mtx[14] = mtx[3] = mtx[7] = mtx[11] = 0.;
	}

	/**
	 * Add a translation to the transformation.
	 * 
	 * @param x
	 *            translation along the x-axis
	 * @param y
	 *            translation along the y-axis
	 * @param z
	 *            translation along the z-axis
	 */
	public void translate(double x, double y, double z)
	{
		// The values are added straight to the translation column. The offset is in the outer
		// frame and is not turned by the matrix's rotation or scale.
		mtx[12] += x;
		mtx[13] += y;
		mtx[14] += z;
	}

	/**
	 * Translate the transformation by the specified Vector.
	 * 
	 * @param tv
	 *            vector representing the translation to perform
	 */
	public void translate(Vector3d tv)
	{
		translate(tv.x, tv.y, tv.z);
	}

	/**
	 * Set the translation part of the matrix in homogeneous coordinates.
	 * 
	 * @param x
	 *            translation along the x-axis
	 * @param y
	 *            translation along the y-axis
	 * @param z
	 *            translation along the z-axis
	 */
	public void setTranslate(double x, double y, double z)
	{
		// The translation and w are overwritten, but the upper 3x3 stays as it was.
		mtx[12] = x;
		mtx[13] = y;
		mtx[14] = z;
		mtx[15] = 1;
	}

	/**
	 * Set the translation part of the matrix in homogeneous coordinates.
	 * 
	 * @param tv
	 *            vector representing the translation to perform
	 */
	public void setTranslate(Vector3d tv)
	{
		setTranslate(tv.x, tv.y, tv.z);
	}

	/**
	 * Matrix multiplication; the product replaces this matrix.
	 * 
	 * @param P
	 *            the other operand.
	 */
	public void postMultiply(double P[])
	{
		// The array is column-major, with the entry at row r and column c stored at c*4+r. Each
		// pass saves one column of this matrix in x, y, z and w and replaces it with P times that
		// column. The result is P·this, so P's transform acts after this one. The columns are
		// independent, which lets the update happen in place. P must not be this matrix's own
		// array, or later entries would read values that were already overwritten.
		double x = mtx[0];
		double y = mtx[1];
		double z = mtx[2];
		double w = mtx[3];
		mtx[0] = P[0] * x + P[4] * y + P[8] * z + P[12] * w;
		mtx[1] = P[1] * x + P[5] * y + P[9] * z + P[13] * w;
		mtx[2] = P[2] * x + P[6] * y + P[10] * z + P[14] * w;
		mtx[3] = P[3] * x + P[7] * y + P[11] * z + P[15] * w;

		x = mtx[4];
		y = mtx[5];
		z = mtx[6];
		w = mtx[7];
		mtx[4] = P[0] * x + P[4] * y + P[8] * z + P[12] * w;
		mtx[5] = P[1] * x + P[5] * y + P[9] * z + P[13] * w;
		mtx[6] = P[2] * x + P[6] * y + P[10] * z + P[14] * w;
		mtx[7] = P[3] * x + P[7] * y + P[11] * z + P[15] * w;

		x = mtx[8];
		y = mtx[9];
		z = mtx[10];
		w = mtx[11];
		mtx[8] = P[0] * x + P[4] * y + P[8] * z + P[12] * w;
		mtx[9] = P[1] * x + P[5] * y + P[9] * z + P[13] * w;
		mtx[10] = P[2] * x + P[6] * y + P[10] * z + P[14] * w;
		mtx[11] = P[3] * x + P[7] * y + P[11] * z + P[15] * w;

		x = mtx[12];
		y = mtx[13];
		z = mtx[14];
		w = mtx[15];
		mtx[12] = P[0] * x + P[4] * y + P[8] * z + P[12] * w;
		mtx[13] = P[1] * x + P[5] * y + P[9] * z + P[13] * w;
		mtx[14] = P[2] * x + P[6] * y + P[10] * z + P[14] * w;
		mtx[15] = P[3] * x + P[7] * y + P[11] * z + P[15] * w;
	}

	/**
	 * Matrix multiplication.
	 * 
	 * @param P
	 *            right operand.
	 * @return new Matrix4d, product
	 */
	public Matrix4d preMultiplyRet(double P[])
	{
		// Each column of P is multiplied by this matrix, giving this·P in a fresh array. This
		// matrix is left unchanged, and P may be its own array.
		double nmtx[] = new double[16];

		double x = P[0];
		double y = P[1];
		double z = P[2];
		double w = P[3];
		nmtx[0] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		nmtx[1] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		nmtx[2] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		nmtx[3] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[4];
		y = P[5];
		z = P[6];
		w = P[7];
		nmtx[4] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		nmtx[5] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		nmtx[6] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		nmtx[7] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[8];
		y = P[9];
		z = P[10];
		w = P[11];
		nmtx[8] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		nmtx[9] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		nmtx[10] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		nmtx[11] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[12];
		y = P[13];
		z = P[14];
		w = P[15];
		nmtx[12] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		nmtx[13] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		nmtx[14] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		nmtx[15] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		return new Matrix4d(nmtx);
	}

	/**
	 * Transform this point by this matrix, and place the transformed
	 * point in the given result vector.
	 * 
	 * @param vector
	 *            the point to transform (input)
	 * @param result
	 *            the (transformed) results of doing the multiplication
	 *            (output)
	 */
	public void multiplyVector(Vector3d vector, Vector3d result)
	{
		// The input is treated as a point with w = 1, and the bottom row is ignored, so no
		// perspective divide happens. result must not be the same object as vector, because
		// result.x is written before vector.x is read for y and z. Example: after setRotateZ(PI /
		// 2), (1, 0, 0) maps to about (0, 1, 0).
		result.x = vector.x * mtx[0] + vector.y * mtx[4] + vector.z * mtx[8] + mtx[12];
		result.y = vector.x * mtx[1] + vector.y * mtx[5] + vector.z * mtx[9] + mtx[13];
		result.z = vector.x * mtx[2] + vector.y * mtx[6] + vector.z * mtx[10] + mtx[14];
	}

	/**
	 * Matrix multiplication; the product replaces this matrix, A=AxP.
	 * 
	 * @param P
	 *            right operand.
	 */
	public void preMultiplyThis(double P[])
	{
		// This computes this·P into the static scratch array and then copies it back. P may
		// therefore be this matrix's own array, but it must not be scratch. Because scratch is
		// shared by every instance, this method, transpose and the seven-argument rotate must not
		// run at the same time on any matrices.
		double x = P[0];
		double y = P[1];
		double z = P[2];
		double w = P[3];
		scratch[0] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		scratch[1] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		scratch[2] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		scratch[3] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[4];
		y = P[5];
		z = P[6];
		w = P[7];
		scratch[4] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		scratch[5] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		scratch[6] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		scratch[7] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[8];
		y = P[9];
		z = P[10];
		w = P[11];
		scratch[8] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		scratch[9] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		scratch[10] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		scratch[11] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[12];
		y = P[13];
		z = P[14];
		w = P[15];
		scratch[12] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		scratch[13] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		scratch[14] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		scratch[15] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		for (int i = 0; i < mtx.length; i++) {
			mtx[i] = scratch[i];
		}
	}

	/**
	 * Matrix multiplication; this matrix is replaced by a new array holding
	 * the product.
	 * 
	 * @param P
	 *            right operand.
	 */
	public void preMultiply(double P[])
	{
		// The product this·P goes into a new array that replaces mtx. An array taken earlier from
		// getMtx, or handed to the constructor, no longer follows this matrix.
		double nmtx[] = new double[16];

		double x = P[0];
		double y = P[1];
		double z = P[2];
		double w = P[3];
		nmtx[0] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		nmtx[1] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		nmtx[2] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		nmtx[3] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[4];
		y = P[5];
		z = P[6];
		w = P[7];
		nmtx[4] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		nmtx[5] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		nmtx[6] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		nmtx[7] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[8];
		y = P[9];
		z = P[10];
		w = P[11];
		nmtx[8] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		nmtx[9] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		nmtx[10] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		nmtx[11] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		x = P[12];
		y = P[13];
		z = P[14];
		w = P[15];
		nmtx[12] = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * w;
		nmtx[13] = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * w;
		nmtx[14] = mtx[2] * x + mtx[6] * y + mtx[10] * z + mtx[14] * w;
		nmtx[15] = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * w;

		mtx = nmtx;
	}

	/**
	 * Transform an array of vertices by this matrix and return the
	 * transformed vertices as arrays of 3 coordinates.
	 * 
	 * @param verts
	 *            the vertices to transform to the new location
	 * @return the new vertices
	 */
	public double[][] transform(double[][] verts)
	{
		double[][] newverts = new double[verts.length][3];
		for (int i = 0; i < verts.length; i++) {
			newverts[i] = (new Vector3d(verts[i])).preMultiply(this, null).toArray();
		}
		return newverts;
	}

	/**
	 * Transform a flat array of coordinates (x, y, z per vertex) by this
	 * matrix and return the transformed vertices as 3d vectors.
	 * 
	 * @param verts
	 *            the vertices to transform to the new location
	 * @return the new vertices
	 */
	public Vector3d[] transform(double[] verts)
	{
		// verts holds x, y and z for each vertex; for example, 6 values give 2 vectors. A length
		// that is not a multiple of 3 throws ArrayIndexOutOfBoundsException on the last partial
		// vertex.
		Vector3d[] newverts = new Vector3d[verts.length / 3];
		for (int i = 0; i < verts.length; i += 3) {
			newverts[i / 3] = (new Vector3d(verts[i], verts[i + 1], verts[i + 2])).preMultiply(this, null);
		}
		return newverts;
	}

	/**
	 * Transform an array of vectors by this matrix into the given result
	 * array.
	 * 
	 * @param verts the vertices to transform to the new location
	 * @param result receives the transformed vertices
	 */
	public void transform(Vector3d[] verts, Vector3d[] result)
	{
		// result must have at least as many entries as verts.
		for (int i = 0; i < verts.length; i++) {
			verts[i].preMultiply(this, result[i]);
		}
	}

	/**
	 * Transform an array of vectors by this matrix and return the 
	 * transformed vectors.
	 * 
	 * @param verts the vertices to transform to the new location
	 * @return the new vertices
	 */
	public Vector3d[] transform(Vector3d[] verts)
	{
		Vector3d[] newverts = new Vector3d[verts.length];
		for (int i = 0; i < verts.length; i++) {
			newverts[i] = verts[i].preMultiply(this, null);
		}
		return newverts;
	}

	/**
	 * Transform a list of vectors by this matrix and return the
	 * transformed vectors as a new list.
	 * 
	 * @param verts
	 *            the vertices to transform to the new location
	 * @return the list of new vertices
	 */
	public List<Vector3d> transform(List<Vector3d> verts)
	{
		List<Vector3d> newverts = new ArrayList<Vector3d>();
		for (int i = 0; i < verts.size(); i++) {
			newverts.add(verts.get(i).preMultiply(this, null));
		}
		return newverts;
	}

	/**
	 * Rotate this matrix about the x-axis.
	 * 
	 * @param radians
	 *            angle (radians) to rotate about the x axis
	 */
	public void rotateX(double radians)
	{
		double rsin = Math.sin(radians);
		double rcos = Math.cos(radians);
		// Only the first three columns are mixed, so the translation in mtx[12..14] is left as is.
		// Applied to the identity, this gives the same result as setRotateX.
		for (int i = 0; i < 3; i++) {
			int ind = i * 4 + 1;
			// tmp holds the old entry because the first assignment overwrites it before the second
			// one reads it.
			double tmp = mtx[ind];
			mtx[ind] = tmp * rcos - mtx[ind + 1] * rsin;
			mtx[ind + 1] = tmp * rsin + mtx[ind + 1] * rcos;
		}
	}

	/**
	 * Rotate this matrix about the y-axis.
	 * 
	 * @param radians
	 *            angle (radians) to rotate about the y axis
	 */
	public void rotateY(double radians)
	{
		double rsin = Math.sin(radians);
		double rcos = Math.cos(radians);
		for (int i = 0; i < 3; i++) {
			int ind = i * 4;
			double tmp = mtx[ind];
			mtx[ind] = tmp * rcos + mtx[ind + 2] * rsin;
			mtx[ind + 2] = mtx[ind + 2] * rcos - tmp * rsin;
		}
	}

	/**
	 * Rotate this matrix about the z-axis.
	 * 
	 * @param radians
	 *            angle (radians) to rotate about the z-axis
	 */

	public void rotateZ(double radians)
	{
		double rsin = Math.sin(radians);
		double rcos = Math.cos(radians);
		for (int i = 0; i < 3; i++) {
			int ind = i * 4;
			double tmp = mtx[ind];
			mtx[ind] = tmp * rcos - mtx[ind + 1] * rsin;
			mtx[ind + 1] = tmp * rsin + mtx[ind + 1] * rcos;
		}
	}

	/**
	 * Transpose this's elements.
	 */

	public void transpose()
	{
		// The values are copied into the static scratch array first, because an in-place swap
		// would overwrite entries that are still to be read.
		for (int i = 0; i < mtx.length; i++) {
			scratch[i] = mtx[i];
		}
		//@formatter:off
		mtx[0] = scratch[0];       mtx[1] = scratch[4];        mtx[2] = scratch[8];        mtx[3] = scratch[12];
		mtx[4] = scratch[1];       mtx[5] = scratch[5];        mtx[6] = scratch[9];        mtx[7] = scratch[13];
		mtx[8] = scratch[2];       mtx[9] = scratch[6];       mtx[10] = scratch[10];      mtx[11] = scratch[14];
		mtx[12] = scratch[3];     mtx[13] = scratch[7];      mtx[14] = scratch[11];      mtx[15] = scratch[15];
		//@formatter:on
	}

	/**
	 * Produce a matrix that will rotate about the line that passes through
	 * (a, b, c) in direction (u, v, w) by the specified angle, and
	 * post-multiply the rotation onto this matrix.
	 * 
	 * @param a
	 *            x of a point on the line to rotate about
	 * @param b
	 *            y of a point on the line to rotate about
	 * @param c
	 *            z of a point on the line to rotate about
	 * @param u
	 *            x component of the vector direction the line points along
	 * @param v
	 *            y component of the vector direction the line points along
	 * @param w
	 *            z component of the vector direction the line points along
	 * @param theta
	 *            the angle (radians) to rotate about the line
	 */
	public void rotate(double a, double b, double c, double u, double v, double w, double theta)
	{
		// This passes the static scratch array as txMtx, so scratch is overwritten here.
		rotate(a, b, c, u, v, w, theta, scratch);
	}

	public void rotate(double radians, Vector3d pos, Vector3d dir)
	{
		rotate(pos.x, pos.y, pos.z, dir.x, dir.y, dir.z, radians);
	}

	/**
	 * Produce a matrix in txMtx that will rotate about the line that passes
	 * through (a, b, c) in direction (u, v, w) by the specified angle, and
	 * post-multiply it onto this matrix.
	 * 
	 * @param a
	 *            x of a point on the line to rotate about
	 * @param b
	 *            y of a point on the line to rotate about
	 * @param c
	 *            z of a point on the line to rotate about
	 * @param u
	 *            x component of the vector direction the line points along
	 * @param v
	 *            y component of the vector direction the line points along
	 * @param w
	 *            z component of the vector direction the line points along
	 * @param theta
	 *            the angle (radians) to rotate about the line
	 * @param txMtx
	 *            receives the rotation matrix
	 */
	public void rotate(double a, double b, double c, double u, double v, double w, double theta, double[] txMtx)
	{
		// The rotation is built in txMtx and then applied by postMultiply, which gives txMtx·this.
		// The rotation therefore acts after this matrix's current transform.
		double u2, v2, w2, l2, cosT, sinT, l;

		u2 = u * u;
		v2 = v * v;
		w2 = w * w;
		l2 = u2 + v2 + w2;

		// If the axis has a squared length below 1e-9 (a length below about 3.2e-5), this matrix
		// and txMtx are left untouched. A longer axis need not be unit length, since every term is
		// divided by l2.
		if (l2 < 1.0e-9D) {
			return;
		}

		// Example: with (u, v, w) = (0, 0, 1) and theta = PI / 2, the first column comes out as
		// (0, 1, 0), the same as setRotateZ(PI / 2).
		cosT = Math.cos(theta);
		sinT = Math.sin(theta);
		l = Math.sqrt(l2);

		//@formatter:off
		txMtx[0] = ((v2 + w2) * cosT + u2) / l2;                       txMtx[1] = (u * v * (1 - cosT) + w * l * sinT) / l2;               txMtx[2] = (u * w * (1 - cosT) - v * l * sinT) / l2;                              txMtx[3] = 0.0;
		txMtx[4] = (u * v * (1 - cosT) - w * l * sinT) / l2;            txMtx[5] = ((u2 + w2) * cosT + v2) / l2;                           txMtx[6] = (v * w * (1 - cosT) + u * l * sinT) / l2;                              txMtx[7] = 0.0;
		txMtx[8] = (u * w * (1 - cosT) + v * l * sinT) / l2;            txMtx[9] = (v * w * (1 - cosT) - u * l * sinT) / l2;               txMtx[10] = ((u2 + v2) * cosT + w2) / l2;                                         txMtx[11] = 0.0;
		// The translation column keeps every point on the line through (a, b, c) fixed. It is zero
		// when that line passes through the origin.
		txMtx[12] = (((v2 + w2) * a - (b * v + c * w) * u)*(1 - cosT) + (b * w - c * v) * l * sinT) / l2;   txMtx[13] = (((u2 + w2) * b - (a * u + c * w) * v) * (1 - cosT) + (c * u - a * w) * l * sinT) / l2;   txMtx[14] = (((u2 + v2) * c - (a * u + b * v) * w)*(1 - cosT) + (a * v - b * u) * l * sinT) / l2;  txMtx[15] = 1.;
		//@formatter:on

		postMultiply(txMtx);
	}

	/**
	 * Set this matrix to one that will rotate about the line that passes
	 * through (a, b, c) in direction (u, v, w) by the specified angle.
	 * 
	 * @param a
	 *            x of a point on the line to rotate about
	 * @param b
	 *            y of a point on the line to rotate about
	 * @param c
	 *            z of a point on the line to rotate about
	 * @param u
	 *            x component of the vector direction the line points along
	 * @param v
	 *            y component of the vector direction the line points along
	 * @param w
	 *            z component of the vector direction the line points along
	 * @param theta
	 *            the angle (radians) to rotate about the line
	 */
	public void setRotation(double a, double b, double c, double u, double v, double w, double theta)
	{
		// This writes straight into this matrix's array, so the old contents are replaced rather
		// than combined.
		double[] txMtx = mtx;
		double u2, v2, w2, l2, cosT, sinT, l;

		u2 = u * u;
		v2 = v * v;
		w2 = w * w;
		l2 = u2 + v2 + w2;

		// A near-zero axis returns early and leaves the previous contents of this matrix in place.
		if (l2 < 1.0e-9D) {
			return;
		}

		cosT = Math.cos(theta);
		sinT = Math.sin(theta);
		l = Math.sqrt(l2);

		//@formatter:off
		txMtx[0] = ((v2 + w2) * cosT + u2) / l2;                       txMtx[1] = (u * v * (1 - cosT) + w * l * sinT) / l2;               txMtx[2] = (u * w * (1 - cosT) - v * l * sinT) / l2;                              txMtx[3] = 0.0;
		txMtx[4] = (u * v * (1 - cosT) - w * l * sinT) / l2;            txMtx[5] = ((u2 + w2) * cosT + v2) / l2;                           txMtx[6] = (v * w * (1 - cosT) + u * l * sinT) / l2;                              txMtx[7] = 0.0;
		txMtx[8] = (u * w * (1 - cosT) + v * l * sinT) / l2;            txMtx[9] = (v * w * (1 - cosT) - u * l * sinT) / l2;               txMtx[10] = ((u2 + v2) * cosT + w2) / l2;                                         txMtx[11] = 0.0;
		txMtx[12] = (((v2 + w2) * a - (b * v + c * w) * u)*(1 - cosT) + (b * w - c * v) * l * sinT) / l2;   txMtx[13] = (((u2 + w2) * b - (a * u + c * w) * v) * (1 - cosT) + (c * u - a * w) * l * sinT) / l2;   txMtx[14] = (((u2 + v2) * c - (a * u + b * v) * w)*(1 - cosT) + (a * v - b * u) * l * sinT) / l2;  txMtx[15] = 1.;
		//@formatter:on	
	}

	/**
	 * Scale this matrix along the 3 standard axes, with each axis having a
	 * separate factor.
	 * 
	 * @param xf
	 *            the factor to scale by along the x-axis
	 * @param yf
	 *            the factor to scale by along the y-axis
	 * @param zf
	 *            the factor to scale by along the z-axis
	 */
	public void scale(double xf, double yf, double zf)
	{
		// Only rows 0-2 of the first three columns are scaled, so the translation is not scaled.
		for (int i = 0; i < 3; i++) {
			int ind = i * 4;
			mtx[ind] *= xf;
			mtx[ind + 1] *= yf;
			mtx[ind + 2] *= zf;
		}
	}

	/**
	 * Get the Euler angle orientation (radians) from the rotation matrix.
	 * Does not handle skewing or shearing. Returned values are normalized
	 * between 0 and 2-pi (6.283) (360 deg).
	 */
	public Vector3d getRotationAngles()
	{
		Vector3d rotAngles = new Vector3d();
		rotAngles.y = Math.asin(mtx[8]);
		double c = Math.cos(rotAngles.y);

		// If cos of y is close to zero, then we have a gimbal lock of some sort.
		double trx;
		// Near cos(y) = 0, the x and z angles cannot be told apart. x is pinned to 0, and the
		// combined rotation is put in z from mtx[1] and mtx[5].
		if (Math.abs(c) > 1e-5) {
			double tRx = mtx[10] / c;
			double tRy = -mtx[9] / c;
			rotAngles.x = Math.atan2(tRy, tRx);
			tRx = mtx[0] / c;
			tRy = -mtx[4] / c;
			// tRz
			rotAngles.z = Math.atan2(tRy, tRx);
		}
		else {
			rotAngles.x = 0.0;
			trx = mtx[5] / c;
			double tRy = mtx[1] / c;
			// tRz
			rotAngles.z = Math.atan2(tRy, trx);
		}
		if (rotAngles.x < 0.0) {
			// asin gives y in [-PI/2, PI/2], and atan2 gives x and z in [-PI, PI]. Adding 2PI once
			// is enough to bring a negative angle into range.
			rotAngles.x += 2. * Math.PI;
		}
		else if (rotAngles.x > 2. * Math.PI) {
			rotAngles.x -= 2. * Math.PI;
		}
		if (rotAngles.y < 0.0) {
			rotAngles.y += 2. * Math.PI;
		}
		else if (rotAngles.y > 2. * Math.PI) {
			rotAngles.y -= 2. * Math.PI;
		}
		if (rotAngles.z < 0.0) {
			rotAngles.z += 2. * Math.PI;
		}
		else if (rotAngles.z > 2. * Math.PI) {
			rotAngles.z -= 2. * Math.PI;
		}
		// Some small angle rounding
		double eps = 1e-3;
		if (rotAngles.x < eps && rotAngles.x > -eps) {
			rotAngles.x = 0.0;
		}
		if (rotAngles.y < eps && rotAngles.y > -eps) {
			rotAngles.y = 0.0;
		}
		if (rotAngles.z < eps && rotAngles.z > -eps) {
			rotAngles.z = 0.0;
		}

		// Formalize all entries so they are positive -- no 0.0 vs -0.0.
		if (rotAngles.x == 0.0) {
			rotAngles.x = Math.abs(rotAngles.x);
		}
		if (rotAngles.y == 0.0) {
			rotAngles.y = Math.abs(rotAngles.y);
		}
		if (rotAngles.z == 0.0) {
			rotAngles.z = Math.abs(rotAngles.z);
		}
		// Don't have 2pi instead of 0
		if (rotAngles.x == 2 * Math.PI) {
			rotAngles.x = 0;
		}
		if (rotAngles.y == 2 * Math.PI) {
			rotAngles.y = 0;
		}
		if (rotAngles.z == 2 * Math.PI) {
			rotAngles.z = 0;
		}
		return rotAngles;
	}

	/**
	 * The output is printed row by row, so mtx is read with a stride of 4.
	 */
	public String toString()
	{
		return "\n " + mtx[0] + ", " + mtx[4] + ", " + mtx[8] + ", " + mtx[12] + "\n " + mtx[1] + ", " + mtx[5] + ", " + mtx[9] + ", "
				+ mtx[13] + "\n " + mtx[2] + ", " + mtx[6] + ", " + mtx[10] + ", " + mtx[14] + "\n " + mtx[3] + ", " + mtx[7] + ", "
				+ mtx[11] + ", " + mtx[15];
	}

}

package com.amazon.geo.client.renderer.math;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Vector2f Implementation. By default all the values will be zero.
 */
public final class Vector2f implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Per-component tolerance used by equals(Object). The axis and origin constants below have
	 * public mutable fields, so writing to them would change them for every user.
	 */
	public static final float EPSILON = 0.0000001f;
	/** Unit X-axis Vector2. */
	public static final Vector2f X_AXIS = new Vector2f(1, 0);
	/** Unit Y-axis Vector2. */
	public static final Vector2f Y_AXIS = new Vector2f(0, 1);
	/** Origin (0, 0). */
	public static final Vector2f ORIGIN = new Vector2f(0, 0);

	/** Value in x direction. */
	public float x;
	/** Value in y direction. */
	public float y;

	/**
	 * Instantiates a new vector2 with default values of zero.
	 */
	public Vector2f() {
	}

	/**
	 * Instantiates a new vector2f from another vector.
	 * 
	 * @param copy
	 *            - Old Vector.
	 */
	public Vector2f(final Vector2f copy) {
		x = copy.x;
		y = copy.y;
	}

	/**
	 * Instantiates a new vector2f.
	 * 
	 * @param x
	 *            - X value.
	 * @param y
	 *            - Y value.
	 */
	public Vector2f(final double x, final double y) {
		// Narrowing to float can lose precision for large or finely resolved doubles.
		this.x = (float) x;
		this.y = (float) y;
	}

	/**
	 * Instantiates a new vector2f.
	 * 
	 * @param x
	 *            - X value.
	 * @param y
	 *            - Y value.
	 */
	public Vector2f(final float x, final float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Instantiates a new Vector2f from the first 2 values of a vector.
	 * 
	 * @param vector
	 *            - New vector initializer.
	 */
	public Vector2f(final float[] vector) {
		// Only the first two elements are read; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		x = vector[0];
		y = vector[1];
	}

	/**
	 * Instantiates a new Vector2f from the first 2 values of a vector.
	 * 
	 * @param vector
	 *            the vector
	 */
	public Vector2f(final double[] vector) {
		x = (float) vector[0];
		y = (float) vector[1];
	}

	/** Resets the vector. */
	public final void clear() {
		x = 0;
		y = 0;
	}

	/*
	 * METHODS ----------------------------------------------------------------------------------------------------------------------
	 */

	/**
	 * Return the vectors two components as floats.
	 * 
	 * @return Components in array.
	 */
	public final float[] toArray() {
		// Returns a new array on each call; writing to it does not change the vector.
		final float[] vals = { x, y };
		return vals;
	}

	/**
	 * Sets this vector2 from a set of floats.
	 * 
	 * @param x
	 *            - X value to set.
	 * @param y
	 *            - Y value to set.
	 */
	public final void set(final float x, final float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Copy a vector components.
	 * 
	 * @param inVal
	 *            - vector to copy.
	 */
	public final void copy(final Vector2f inVal) {
		x = inVal.x;
		y = inVal.y;
	}

	/**
	 * Adds another vector component matching pairwise addition and return a new vector.
	 * 
	 * @param a
	 *            - {@link Vector2f} to add.
	 * @return a new {@link Vector2f} with the added values.
	 */
	public final Vector2f add(final Vector2f a) {
		Vector2f a1 = new Vector2f();
		a1.x = x + a.x;
		a1.y = y + a.y;

		return a1;
	}

	 /**
	  * result may be this or a, since each component is read before it is written.
	  */
	 public final void add(final Vector2f a, final Vector2f result)
     {
         result.x = x + a.x;
         result.y = y + a.y;
     }
	 
	/**
	 * Adds another vector component matching pairwise addition.
	 * 
	 * @param a
	 *            - Other vector for addition.
	 */
	public final void addToThis(final Vector2f a) {
		x += a.x;
		y += a.y;
	}

	/**
	 * Subtracts an other vector from this vector.
	 * 
	 * @param a
	 *            - Other vector for subtraction.
	 */
	public final void subtractFromThis(final Vector2f a) {
		x -= a.x;
		y -= a.y;
	}

	/**
	 * Adds a shared value to each component of this vector.
	 * 
	 * @param value
	 *            - Float value of addition.
	 */
	public final void add(final float value) {
		x += value;
		y += value;
	}

	/**
	 * Subtracts another vector component matching pairwise addition and return a new resulting vector.
	 * 
	 * @param a
	 *            - Other vector for subtraction.
	 * @return - new vector.
	 */
	public final Vector2f subtract(final Vector2f a) {
		// A null result makes subtract allocate a new vector.
		return subtract(a, null);
	}

	/**
	 * Subtracts another vector component matching pairwise addition.
	 * 
	 * @param a
	 *            - Other vector for subtraction.
	 * @param result
	 *            - Vector2f to store result in; a new one is created if {@code null}.
	 * @return the result vector.
	 */
	public final Vector2f subtract(final Vector2f a, Vector2f result) {
		if (result == null) {
			result = new Vector2f();
		}

		result.x = x - a.x;
		result.y = y - a.y;

		return result;
	}

	/**
	 * Scales each component by the provided value and return a new vector.
	 * 
	 * @param scale
	 *            - Multiplier by which to scale each value.
	 * @return a new vector of the result.
	 */
	public final Vector2f scale(final float scale) {
		Vector2f a1 = new Vector2f();

		a1.x = x * scale;
		a1.y = y * scale;

		return a1;
	}

    /**
     * Writes into result and returns it; result may be this.
     */
    public final Vector2f scale(final float scale, final Vector2f result)
    {
        result.x = x * scale;
        result.y = y * scale;
        return result;
    }
	
	/**
	 * Rotates this vector by the rads value specified.
	 * 
	 * @param rad
	 *            - Radian by which to rotate this vector.
	 */
	public final void rotate(final float rad) {
		// Rotates counter-clockwise in a y-up frame. Example: (1, 0) rotated by pi / 2 becomes
		// about (0, 1), within float rounding.
		Double cs = Math.cos(rad);
		Double sn = Math.sin(rad);

		// tempX holds the new x because the new y must be computed from the old x.
		final float tempX = (float) (cs * x - sn * y);
		y = (float) (sn * x + cs * y);
		x = tempX;
	}

	/**
	 * Multiples this vector by a value scalar.
	 * 
	 * @param a
	 *            - Float scalar to multiply.
	 * @return - new vector of result.
	 */
	public final Vector2f multiply(final float a) {
		Vector2f a1 = new Vector2f();

		a1.x = x * a;
		a1.y = y * a;

		return a1;
	}

	/**
	 * Normalizes the vector to a unit vector if its length is non-zero.
	 */
	public final void normalize() {
		// A zero vector stays (0, 0): its length is replaced by 1, so there is no division by zero
		// and no NaN.
		float length = magnitude();

		if (length == 0)
			length = 1;

		x = x / length;
		y = y / length;
	}

	/**
	 * Returns the magnitude of this vector.
	 * 
	 * @return - length.
	 */
	public final float magnitude() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns the length of this vector (squared).
	 * 
	 * <p>
	 * This method is intended for comparing the relative lengths of vectors (ex. which is longer); distances remain in proportion to one another, however, their
	 * relative size will be smaller. For calculations that don't need a distanced adjustment, this avoids needless <code>sqrt()</code> calculations.
	 * </p>
	 * 
	 * @return - length of this vector.
	 */
	public final float lengthSquared() {
		// (3, 4) gives 25, where magnitude gives 5.
		return ((x * x) + (y * y));
	}

	/**
	 * Do a distance metric between this vector and another and return the result.
	 * 
	 * @param v
	 *            - other vector for analysis.
	 * @return - distance between this vector and another.
	 */
	public final float distance2D(final Vector2f v) {
		final float dx = v.x - x;
		final float dy = v.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Returns the distance of this vector2 to a specified coordinate.
	 * 
	 * @param xx
	 *            - x coordinate of the other point.
	 * @param yy
	 *            - y coordinate of the other point.
	 * @return distance
	 * 
	 * @see #distance2D(Vector2f)
	 */
	public final float distance2D(final float xx, final float yy) {
		final float dx = xx - x;
		final float dy = yy - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/*
	 * OBJECT FUNCTIONS ----------------------------------------------------------------------------------------------------------------------
	 */

	/**
	 * Determines if this vector values are approximately equal to that of another object.
	 * <p>
	 * Only applicable if the object is a {@link Vector2f} of approximate values (+/-1 unit distance rounding tolerance applied).
	 * </p>
	 * 
	 * @param o
	 *            - Object to evaluate.
	 * @return <code>true</code> if they are similar or <code>false</code> otherwise.
	 */
	public final boolean approximates(final Object o) {
		// Box test, not a distance test: each component may differ by up to 1.0. (0, 0)
		// approximates (1, 0.5) and (1, 1), but not (1.1, 0).
		boolean returnVal = false;
		final double tolerance = 1.0;

		if ((o != null) && (o instanceof Vector2f)) {
			final Vector2f vec = (Vector2f) o;
			if ((Math.abs(x - vec.x) > tolerance) || (Math.abs(y - vec.y) > tolerance))
				returnVal = false;
			else
				returnVal = true;
		}

		return returnVal;
	}

	/**
	 * Determines if this vector values are approximately equal to that of another object given the specified tolerance bounds.
	 * <p>
	 * Only applicable if the object is a {@link Vector2f} of approximate values.
	 * </p>
	 * 
	 * @param o
	 *            - Object to evaluate.
	 * @param tolerance
	 *            - Bounds (+/-) to apply for comparison.
	 * @return <code>true</code> if they are similar or <code>false</code> otherwise.
	 */
	public final boolean approximates(final Object o, final double tolerance) {
		// Same box test with the caller's tolerance; a negative tolerance never matches.
		boolean returnVal = false;

		if ((o != null) && (o instanceof Vector2f)) {
			final Vector2f vec = (Vector2f) o;
			if ((Math.abs(x - vec.x) > tolerance) || (Math.abs(y - vec.y) > tolerance))
				returnVal = false;
			else
				returnVal = true;
		}

		return returnVal;
	}

    @Override
	public final String toString() {
		return "[" + x + ", " + y + "]";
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
	 * The bound applies per component and is inclusive: a difference exactly equal to epsilon
	 * still counts as equal. null and other classes give false.
	 */
	public boolean equals(final Object obj, final float epsilon) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Vector2f other = (Vector2f) obj;
		if (Math.abs(x - other.x) > epsilon)
			return false;
		if (Math.abs(y - other.y) > epsilon)
			return false;
		return true;
	}

	/**
	 * Bitwise equality of both components.
	 * 
	 * @param obj
	 *            - Comparison value.
	 * @return true if both components have identical float bits.
	 */
	public boolean equalsExactly(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Vector2f other = (Vector2f) obj;
		// floatToIntBits folds all NaNs to one value, so NaN components match each other here,
		// while 0.0f and -0.0f do not.
		if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x))
			return false;
		if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y))
			return false;
		return true;
	}

	public final java.lang.String toString(final java.text.NumberFormat nf) {
		return "[" + nf.format(x) + ", " + nf.format(y) + "]";
	}
	/** @return : true if this vector is (0, 0) */
    public final boolean isZero() {
        // -0.0f compares equal to 0 here.
        return this.x == 0 && this.y == 0;
    }
	

	/**
     * Negate the vector 2f (just scale current values by -1.0f).
     * 
     * @return Negated vector2f.
     */
    public Vector2f negate()
    {
        // Returns a new vector and leaves this one unchanged.
        return this.multiply(-1.0f);
    }

	/*
	 * FLYWEIGHT SCRATCH SPACE ----------------------------------------------------------------------------------------------------------------------
	 */

	// Shared scratch vectors.
	private static final List<Vector2f> scratch = new ArrayList<Vector2f>();

	// Allocate the flyweights.
	static {
		// Ten shared vectors are created once for all threads and callers.
		final int numScratch = 10;
		for (int a = 0; a < numScratch; ++a) {
			scratch.add(new Vector2f());
		}
	}

	/**
	 * Valid indices are 0 to 9; any other index throws IndexOutOfBoundsException. The same
	 * instance goes to every caller, so a caller must be done with an index before other code
	 * reuses it.
	 */
	public static Vector2f scratch(final int idx) {
		return scratch.get(idx);
	}
	
}

/*
 * Builds a camera path of 301 points along a quartic Bézier curve from an origin to a destination.
 * The curve's three inner control points lie on the straight line between the two ends and are
 * raised in z. setParams zeroes the rows, then places the control points, then samples the curve.
 * Each sample spaces its step through the acceleration function before the Bernstein weights
 * combine the controls. The controls, scratch and weight arrays are static and shared by every
 * instance, and points is the superclass's shared static buffer, so each setParams call overwrites
 * the rows any earlier instance produced.
 */
package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.renderer.math.Vector3d;

public class QuadricBezierPath extends SteppedCameraArc
{
	private static final int NUM_STEPS = 300;
	private static final Vector3d[] controls;
	private static final Vector3d[] scratch;
	private static final double[] bernstein;

	private Vector3d destination = new Vector3d();

	static
	{
		// 5 for pentic bezier (quadric spline)
		controls = new Vector3d[5];
		for (int i = 0; i < controls.length; i++)
		{
			controls[i] = new Vector3d();
		}

		scratch = new Vector3d[3];
		for (int i = 0; i < scratch.length; i++)
		{
			scratch[i] = new Vector3d();
		}

		bernstein = new double[5];
	}

	public void setParams(
			Vector3d origin,
			Vector3d destination,
			AccelerationFunction function,
			double[] arcHeights,
			double[] controlPoints)
	{
		// 300 steps means 301 rows (0 through 300 inclusive), well inside the 1000 rows of
		// pointsCached.
		numSteps = NUM_STEPS;
		assert(numSteps <= 1000);
		
		int step = 0;
		points = pointsCached;

		// The rows must start at zero because the sampling loop below accumulates into them with
		// +=.
		for (step=0; step <= numSteps; step++)
		{
			points[step][0] = 0.0;
			points[step][1] = 0.0;
			points[step][2] = 0.0;
		}

		// The control points must be filled before sampling, since every sample reads all five of
		// them.
		findControlPoints(origin, destination, controlPoints, arcHeights);

		for (step=0; step <= numSteps; step++)
		{
			// The step fraction is eased by the acceleration function, so samples are evenly
			// spaced in step but not in curve parameter; step 150 gives 0.5 before easing.
			double t = function.getTForFloat(step / (float) numSteps);

			double oneMinusT = 1.0 - t;
			double oneMinusTSq = oneMinusT * oneMinusT;
			double oneMinusTCub = oneMinusTSq * oneMinusT;
			double oneMinusTFour = oneMinusTCub * oneMinusT;
			double tSq = t * t;
			double tCub = tSq * t;
			double tFour = tCub * t;

			// These are the quartic Bernstein weights with coefficients 1, 4, 6, 4, 1, and they
			// sum to 1. At t = 0.5 they are 1/16, 4/16, 6/16, 4/16, 1/16. At t = 0 only the first
			// is 1, so the first point equals the origin; at t = 1 the last point equals the
			// destination.
			bernstein[0] = oneMinusTFour;
			bernstein[1] = 4 * t * oneMinusTCub;
			bernstein[2] = 6 * tSq * oneMinusTSq;
			bernstein[3] = 4 * tCub * oneMinusT;
			bernstein[4] = tFour;

			double[] pointData = points[step];
			for (int i = 0; i < 5; i++)
			{
				pointData[0] += controls[i].x * bernstein[i];
				pointData[1] += controls[i].y * bernstein[i];
				pointData[2] += controls[i].z * bernstein[i];
			}
		}

		// Stored after sampling only so getDestination can report it; the points themselves do not
		// read this field.
		this.destination.copy(destination);
	}

	public Vector3d getDestination()
	{
		// Returns the field itself, so a caller changing it changes the stored destination.
		return destination;
	}

	/**
	 * Each of fractions and heights needs at least three entries. A fraction of 0.5 puts that
	 * control point at the midpoint of start to end, before its height is added to z.
	 */
	private static void findControlPoints(
			Vector3d start,
			Vector3d end,
			double[] fractions,
			double[] heights)
	{
		// Place the three inner control points along the straight line from start to end,
		// then lift them by the given heights.

		{
			double displacementLength = fractions[0];
			Vector3d displacement = scratch[0];
			// Each block computes start + fraction * (end - start); for example, start (0,0,0),
			// end (10,0,0) and fraction 0.25 give (2.5,0,0).
			end.subtract(start, displacement);

			displacement.scale(displacementLength, displacement);

			Vector3d c = controls[1];
			displacement.add(start, c);
		}

		{
			double displacementLength = fractions[1];
			Vector3d displacement = scratch[1];
			end.subtract(start, displacement);

			displacement.scale(displacementLength, displacement);

			Vector3d c = controls[2];
			displacement.add(start, c);
		}

		{
			double displacementLength = fractions[2];
			Vector3d displacement = scratch[2];
			end.subtract(start, displacement);

			displacement.scale(displacementLength, displacement);

			Vector3d c = controls[3];
			displacement.add(start, c);
		}

		// Heights are added only after all three placements, so they raise z without affecting
		// where x and y fall.
		controls[1].z += heights[0];
		controls[2].z += heights[1];
		controls[3].z += heights[2];
		// The end control points are set last; the three blocks above never touch indices 0 and 4.
		controls[0].copy(start); // Start point
		controls[4].copy(end); // End point
	}
}

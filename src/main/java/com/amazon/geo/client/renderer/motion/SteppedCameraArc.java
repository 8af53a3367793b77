/*
 * Holds a table of camera positions indexed by step from 0 to numSteps. updateForT turns a
 * fraction into a step, and updateForStep returns that row and records it as currentStep.
 * pointsCached is a static 1000-row buffer shared by all subclasses that point points at it.
 */
package com.amazon.geo.client.renderer.motion;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.MapCamera;

public class SteppedCameraArc implements CameraArc
{
	protected static final int MAX_STEPS = 1000;
	protected static final double[][] pointsCached;
	
	static
	{
		pointsCached = new double[MAX_STEPS][3];
		for (int i = 0; i < pointsCached.length; i++)
		{
			pointsCached[i] = new double[3];
		}
	}
	
	protected double[][] points;
	public int numSteps;
	public int currentStep = 0;

	@Override
	public void translate(double deltaX, double deltaY)
	{
		if (points != null)
		{
			// Covers numSteps + 1 rows and shifts only x and y; z stays as computed.
			for (int i = 0; i < numSteps+1; i++)
			{
				points[i][0] += deltaX;
				points[i][1] += deltaY;
			}
		}
	}
	
	public double t()
	{
		// Example: with numSteps 300 and currentStep 150, this returns 0.5.
		return currentStep / (double) numSteps;
	}
	
	@Override
	public double[] updateForT(double t, MapCamera camera)
	{
		// Floors the product; with numSteps 300, t = 0.5 gives step 150 and t = 1 gives step 300.
		return updateForStep((int) Math.floor(numSteps * t), camera);
	}

	public @ThreadRestricted("Renderer") double[] updateForStep(int step, MapCamera camera)
	{
		double pt[] = null;
		if (points != null)
		{
			// An out-of-range step returns null and leaves currentStep unchanged.
			if (step <= numSteps && step >= 0)
			{
				currentStep = step;
				pt = points[step];
			}
		}

		return pt;
	}
}

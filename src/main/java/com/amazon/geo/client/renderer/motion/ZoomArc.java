/*
 * Computes a zoom motion lazily, one step at a time. Each step moves lastPosition along the
 * normalized forward vector, reversed when zooming out. The distance is mag times a log-based fade
 * from tValues, a per-step scale, and MotionGuides.getZoomFactor at the current height. The new
 * height is clamped between the camera's floor and ceiling. updateForStep fills rows in order from
 * nextStep, so each row is computed once until reset. The constructor calls reset with mag 0,
 * which keeps every step at the start until a later reset supplies a nonzero magnitude.
 */
package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.math.Vector3d;

public final class ZoomArc extends SteppedCameraArc
{
	private static final String TAG = MapsLog.getTag(ZoomArc.class);

	private static final double SMOOTHING = 50;

	static final double kZoomArcDampeningFactor = 105.0;
	
	private final Vector3d zoomForward = new Vector3d();
	private final Vector3d motionGuidedForward = new Vector3d();
	private final MapsResources mapsRes;
	private final double[] tValues;

	private final Vector3d lastPosition;
	private double mag;
	
	private final Vector3d start;
	private final Vector3d scratch;
	private int lastStep;
	private int nextStep;
	private boolean zoomingIn;
	

	public ZoomArc(
			Vector3d start,
			Vector3d look,
			MapsResources mapsRes,
			boolean zoomingIn,
			int steps)
	{
		this.numSteps = steps;
		assert(this.numSteps <= 1000);
		this.mapsRes = mapsRes;
		// Uses its own array of steps + 1 rows rather than the shared static buffer.
		this.points = new double[steps+1][3];
		tValues = new double[steps+1];
		
		// pre-compute the coefficients of magnitude attenuation
		for (int step = 0; step <= steps; step++)
		{
			// Steps up to 50 keep full strength 1. Later steps fade as 1 - log(step - 50) /
			// log(steps - 50), reaching 0 at the last step. For example, with 100 steps, step 75
			// gives about 1 - 3.22 / 3.91 ≈ 0.18.
			double t = 1.0;
			if(step > SMOOTHING)
			{
				t = (1 - (Math.log((step - SMOOTHING)) / Math.log(steps - SMOOTHING)));
			}
			tValues[step] = t;
		}

		lastPosition = new Vector3d();
		this.start = new Vector3d();
		this.scratch = new Vector3d();

		reset(start, look, 0, zoomingIn);
	}
	
	private double magnitudeWithStep(int step, double mult)
	{
		// Zooming out always uses 2.5; zooming in picks the scale from the step range in the table
		// below.
		double scale = 2.5;
		double t = tValues[step];
		
		// Example: mag 10, fade 1, multiplier 1 at step 20 while zooming in gives 10 * 2.5 = 25.
		double val = mag * t * mult;

		if (zoomingIn)
		{
			double[] vals = {
				2.5,	// 0-14
				2.5,	// 15-24
				2.75,	// 25-34
				3	,	// 35-44
				3	,	// 45+
			};
			
			int idx = 4;			
			if(step < 15) idx = 0;
			else if(step < 25) idx = 1;
			else if(step < 35) idx = 2;
			else if(step < 45) idx = 3;
			
			scale = vals[idx];
		}
		
		double valUsed = val * scale;

		return valUsed;
	}
	
	@Override
	public double t()
	{
		// Reports the last step returned by updateForStep, because this class's updateForStep
		// never updates currentStep.
		return lastStep / (double) numSteps;
	}
	
	private void updatePositionRespectingFloorAndCeiling(
			MapCamera camera,
			Vector3d posOld,
			Vector3d outPosNew, 
			Vector3d zoomForward,
			double zoomMag)
	{
		// z moves by the full desired amount and is then clamped. The ratio of clamped movement to
		// desired movement scales x and y by the same amount. Example: old z 100, desired +20,
		// ceiling 110 gives a move of 10, a ratio of 0.5, and x and y move half as far. A desired
		// z change of zero gives a ratio of 0.
		outPosNew.z = posOld.z + zoomForward.z * zoomMag;
		double deltaAbsZ_before = Math.abs(outPosNew.z - posOld.z);
		outPosNew.z = Math.max(camera.getFloor(), Math.min(camera.getCeiling(), outPosNew.z));
		double deltaAbsZ_after = Math.abs(outPosNew.z - posOld.z);
		double perMovedOfDesired;
		if (deltaAbsZ_before != 0.0)
		{
			perMovedOfDesired = deltaAbsZ_after / deltaAbsZ_before;
		}
		else
		{
			perMovedOfDesired = 0.0;
		}

		// The caller passes lastPosition as posOld, so this holds x and y still whenever z did not
		// change, for example when z is already at the floor or ceiling.
		if (outPosNew.z != lastPosition.z)
		{
			outPosNew.x = posOld.x + zoomForward.x * zoomMag * perMovedOfDesired;
			outPosNew.y = posOld.y + zoomForward.y * zoomMag * perMovedOfDesired;
		}
		else
		{
			outPosNew.x = posOld.x;
			outPosNew.y = posOld.y;
		}

	}
	@Override
	public double[] updateForStep(int step, MapCamera camera)
	{
		// Recomputed after every step below, so each step's size reflects the height reached by
		// the step before.
		double multiplier = MotionGuides.getZoomFactor(camera, lastPosition.z);

		// Covers the first uncomputed step through step inclusive. A step already computed
		// computes nothing and returns the stored row.
		for (int i = nextStep; i <= step; ++i)
		{	
			// Past the last step this returns null; the rows computed before it stay stored and
			// nextStep has already advanced.
			if(i > numSteps)
			{
				return null;
			}
			
			double magnitude = magnitudeWithStep(i, multiplier);
			// Works on a copy so negating it for a zoom-out never flips zoomForward itself, which
			// would otherwise reverse direction on every step.
			motionGuidedForward.copy(zoomForward);
			Vector3d applicatingLook = motionGuidedForward;

			if (!zoomingIn)
			{
				applicatingLook.scale(-1.0, applicatingLook);
			}

			updatePositionRespectingFloorAndCeiling(camera,lastPosition, scratch, applicatingLook, magnitude);

			// The new position becomes the base for the next step.
			lastPosition.copy(scratch);

			double[] pointData = points[i];
			pointData[0] = lastPosition.x;
			pointData[1] = lastPosition.y;
			// z is clamped again when stored.
			pointData[2] = Math.max( camera.getFloor(), Math.min(camera.getCeiling(), lastPosition.z) );
			nextStep = i + 1;

			multiplier = MotionGuides.getZoomFactor(camera, lastPosition.z);
		}

		// A negative step skips the loop entirely and returns null.
		if (step < 0)
		{
			return null;
		}

		lastStep = step;

		// A step computed earlier is returned as stored, without moving the position again.
		return points[step];
	}

	public void reset(Vector3d position, Vector3d forwardIn, double mag, boolean zoomingIn)
	{
		currentStep = 0;
		this.zoomingIn = zoomingIn;
		this.lastPosition.copy(position);
		this.start.copy(position);
		lastStep = 0;
		nextStep = 0;
		// Uses the absolute value so that direction comes only from zoomingIn.
		this.mag = Math.abs(mag);

		this.zoomForward.copy(forwardIn);
		// Normalized so that only the magnitude sets how far each step moves.
		this.zoomForward.normalize();
	}
	
	@Override
	public void translate(double deltaX, double deltaY)
	{
		// Shifts only the running position; rows already stored are not moved, unlike the
		// superclass translate.
		if (this.lastPosition != null)
		{
			this.lastPosition.x += deltaX;
			this.lastPosition.y += deltaY;
		}
	}
}

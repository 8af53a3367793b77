/*
 * Asks native code to prefetch map tiles for a region. prefetchLocation estimates the ground area
 * visible from a position at a given pitch and roll. For a near-flat pitch it uses a box around
 * the position sized from the screen's extent in world units and widened for roll. For other
 * pitches it builds projection and modelview matrices, unprojects two screen corners, intersects
 * those rays with the z = 0 plane, and caps each hit at the far clipping distance. Boxes and
 * rectangles are packed into per-thread arrays and passed to native methods with the priority's
 * ordinal. The matrix and vector fields are scratch storage reused by every getBoundsForPrefetch
 * call.
 */
package com.amazon.geo.client.renderer.prefetch;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Maths;
import com.amazon.geo.client.renderer.math.Matrix4d;
import com.amazon.geo.client.renderer.math.Projector;
import com.amazon.geo.client.renderer.math.Quaternion;
import com.amazon.geo.client.renderer.math.Vector3d;

@ThreadSafe
public class MapPrefetcher
{
	private static final String TAG = MapsLog.getTag(MapPrefetcher.class);

	/**
	 * Priority of a prefetch request, passed to native code by its ordinal.
	 */
	public enum PrefetchPriority { High, Medium, Low }

	private final MapsResources mapsResources;

	public MapPrefetcher(NativeSystemBridge bridge, MapsResources mapsResources)
	{
		this.mapsResources = mapsResources;
		this.startBL = new Vector3d();
		this.endBL = new Vector3d();
		this.rayBL = new Vector3d();
		this.startTR = new Vector3d();
		this.endTR = new Vector3d();
		this.rayTR = new Vector3d();
		this.clippingPlanes = new double[2];
		this.mvpInverse = new double[16];
		this.mvp = new double[16];
		this.projection = new float[16];
		this.modelview = new double[16];
		this.orientation = new Quaternion();
		this.rollQuat = new Quaternion();
		this.pitchQuat = new Quaternion();
		
		// The resource flag is read once here; later changes to it have no effect on this
		// instance.
		boolean debugReporting = this.mapsResources.getBoolean(R.string.download_report_enabled);
		// Handed to the bridge as a task rather than calling the native method directly.
		bridge.queueTask(new EnableDownloadReportTask(debugReporting));
	}
	public static class RectArea
	{
		public RectArea()
		{
			bounds[0] = new Vector3d();
			bounds[1] = new Vector3d();
			bounds[2] = new Vector3d();
			bounds[3] = new Vector3d();
		}
		/**
		 * prefetchRectArea reads all four corners, which is why the constructor fills each slot.
		 */
		public Vector3d[] bounds = new Vector3d[4];
	}



	/**
	 * Given a position (which includes altitude information), prefetch the tiles visible from that
	 * point as well as the surrounding area.
	 * 
	 * @param camera       Current camera.
	 * @param position     Position to prefetch (in map coordinates).
	 * @param pitch        Camera pitch to apply when prefetching.
	 * @param roll         Camera roll to apply when prefetching.
	 * @param priority     Prefetch priority. See {@link PrefetchPriority}.
	 */
	public void prefetchLocation(
		MapCamera camera,
		Vector3d position,
		float pitch,
		float roll,
		PrefetchPriority priority)
	{
		// The position's height is passed on as the alignment height.
		BoundingBox vpb = getBoundsForPrefetch(camera, position, pitch, roll);
		prefetchBoundingBox(camera, vpb, position.z, priority);
	}

	/**
	 * Given the border of an area, prefetch the tiles within it.
	 *
	 * @param camera       Current camera.
	 * @param boundingBox  The boundingbox to prefetch.
	 * @param priority     Prefetch priority. See {@link PrefetchPriority}.
	 */
	public void prefetchBoundingBox(
		MapCamera camera,
		BoundingBox boundingBox,
		double alignmentHeight,
		PrefetchPriority priority)
	{
		// Packed as left, right, bottom, top; the array belongs to the calling thread and is
		// overwritten on each call.
		double[] bounds = boundingBoxBounds.get();
		bounds[0] = boundingBox.getLeft();
		bounds[1] = boundingBox.getRight();
		bounds[2] = boundingBox.getBottom();
		bounds[3] = boundingBox.getTop();
		prefetchBoundngBoxNative(bounds, alignmentHeight, priority.ordinal());
	}
	public void prefetchRectArea(
		MapCamera camera,
		RectArea rectArea,
		double alignmentHeight,
		PrefetchPriority priority)
	{
		double[] bounds = recAreaBounds.get();
		// Packed as x, y, z triples per corner, so corner 2's y lands at index 7.
		for (int index = 0; index < 4; index++)
		{
			bounds[index * 3 + 0] = rectArea.bounds[index].x;
			bounds[index * 3 + 1] = rectArea.bounds[index].y;
			bounds[index * 3 + 2] = rectArea.bounds[index].z;
		}
		prefetchRectAreaNative(bounds, alignmentHeight, priority.ordinal());
	}

	// Get the query parameters for prefetching.
	private final static float kRotationEpsilon = 5; // Tolerate 5 degrees off 0, 180, 360, in pitch
	private final Vector3d startBL;
	private final Vector3d endBL;
	private final Vector3d rayBL;
	private final Vector3d startTR;
	private final Vector3d endTR;
	private final Vector3d rayTR;
	private final double[] clippingPlanes;
	private final double[] mvpInverse;
	private final double[] mvp;
	private final float[] projection;
	private final double[] modelview;
	private final Quaternion orientation;
	private final Quaternion rollQuat;
	private final Quaternion pitchQuat;

	// Per-thread scratch buffers handed to the native prefetch calls.
	private final static ThreadLocal<double[]> boundingBoxBounds = new ThreadLocal<double[]>()
	{
		@Override protected double[] initialValue()
		{
			return new double[4];
		}
	};
	private final static ThreadLocal<double[]> recAreaBounds = new ThreadLocal<double[]>()
	{
		@Override protected double[] initialValue()
		{
			return new double[12];
		}
	};

	private BoundingBox getBoundsForPrefetch(
			MapCamera camera,
			Vector3d posewc,
	  		final float pitch,
	  		final float roll)
	{
		final float mapHeight = camera.getMapHeight();
		final float mapWidth = camera.getMapWidth();

		final double fovy = camera.getFOV();
		int[] vp = camera.getViewport();
		// Absolute pitch is truncated to whole degrees. For example, 0.05 rad is 2.86°, which
		// becomes 2, so 2 % 180 < 5 takes the flat branch; 181° also gives 1 and takes the flat
		// branch.
		int pitchDeg = (int)Maths.abs(Maths.toDegrees(pitch));
		BoundingBox ret;

		// Check if we have a quiet simple rotation and handle it as such.
		if (pitchDeg % 180 < kRotationEpsilon)
		{
			float sin_theta = (float)Math.sin(roll);
			float cos_theta = (float)Math.cos(roll);

			// Use actual rendering screen pixel size
			float renderPixelSize = (float)MapCamera.getWorldPerScreen(posewc.z, fovy, vp[3]);
			// Convert to WorldCoord
			final float kPrefetchShrinkRatio = 1.8f;
			// Dividing by 1.8 gives half-extents of full size / 1.8, so the box spans about 1.11
			// times the map view on each axis.
			float wcHeightHalf = mapHeight * renderPixelSize / kPrefetchShrinkRatio;
			float wcWidthHalf = mapWidth * renderPixelSize / kPrefetchShrinkRatio;
			// These are the half-extents of the axis-aligned box around the rectangle rotated by
			// roll. At a roll of 90°, sin is 1 and cos is 0, so width and height swap.
			float xoffset =  Math.abs(wcWidthHalf * cos_theta) + Math.abs(wcHeightHalf * sin_theta);
			float yoffset =  Math.abs(wcHeightHalf * cos_theta) + Math.abs(wcWidthHalf * sin_theta);

			ret = new BoundingBox(posewc.x - xoffset, posewc.x + xoffset,
									posewc.y - yoffset, posewc.y + yoffset);
		}
		else
		{

			// Fills clippingPlanes with the near distance at [0] and the far distance at [1].
			fastClippingPlanes(posewc, pitch, fovy, this.clippingPlanes);
			double aspect = (double)vp[2] / vp[3];
			Projector.perspectiveFOV(camera.getFOV(), aspect, clippingPlanes[0], clippingPlanes[1], this.projection);
			// Negated angles with pitch applied after roll give the view rotation; the translation
			// is filled in separately below.
			rollQuat.fromAngleAxis(Vector3d.Z_AXIS, -roll);
			pitchQuat.fromAngleAxis(Vector3d.X_AXIS, -pitch);
			Quaternion.multiply(pitchQuat, rollQuat, this.orientation);

			orientation.toMatrix4(this.modelview);
			// Writes the translation entries 12 to 14 as -R·pos so the view is centered on the
			// position.
			calculateModelViewPosition(modelview, posewc);

			Maths.multMatrices_dfd(modelview, projection, mvp);
			Maths.invertMatrix(mvp, mvpInverse);

			// Each corner is unprojected at window depth 0 and depth 1, giving a near point and a
			// far point; their difference is that corner's view ray.
			Projector.unproject(0.0f, mapHeight, 0.0f, mvpInverse, vp, this.startBL);
			Projector.unproject(0.0f, mapHeight, 1.0f, mvpInverse, vp, this.endBL);
			Projector.unproject(mapWidth, 0.0f, 0.0f, mvpInverse, vp, this.startTR);
			Projector.unproject(mapWidth, 0.0f, 1.0f, mvpInverse, vp, this.endTR);

			this.endBL.subtract(this.startBL, this.rayBL);
			this.rayBL.normalize();
			this.endTR.subtract(this.startTR, this.rayTR);
			this.rayTR.normalize();

			Vector3d worldCoordAtScreenBL = new Vector3d();
			// Finds where the bottom-left ray from startBL meets the plane through the origin with
			// normal Z, which is the ground at z = 0.
			rayBL.intersectPlane(startBL, Vector3d.ORIGIN, Vector3d.Z_AXIS, worldCoordAtScreenBL);

			Vector3d worldCoordAtScreenTR = new Vector3d();
			rayTR.intersectPlane(startTR, Vector3d.ORIGIN, Vector3d.Z_AXIS, worldCoordAtScreenTR);

			double fcp = clippingPlanes[1];

			// A ground hit farther than the far clip distance is replaced by the point exactly fcp
			// along the ray from the start.
			if (worldCoordAtScreenBL.distance(startBL) > fcp)
			{
				rayBL.scale(fcp, worldCoordAtScreenBL);
				startBL.add(worldCoordAtScreenBL, worldCoordAtScreenBL);
			}

			if (worldCoordAtScreenTR.distance(startTR) > fcp)
			{
				rayTR.scale(fcp, worldCoordAtScreenTR);
				startTR.add(worldCoordAtScreenTR, worldCoordAtScreenTR);
			}

			// The box is built from only these two corner points, taking the min and max of each
			// axis.
			double l = Math.min(worldCoordAtScreenBL.x, worldCoordAtScreenTR.x);
			double r = Math.max(worldCoordAtScreenBL.x, worldCoordAtScreenTR.x);
			double b = Math.min(worldCoordAtScreenBL.y, worldCoordAtScreenTR.y);
			double top = Math.max(worldCoordAtScreenBL.y, worldCoordAtScreenTR.y);

			ret = new BoundingBox(l, r, b, top);
		}
		return ret;
	}

	private void calculateModelViewPosition(double[] mtx, Vector3d pos)
	{
	    // Example: with an identity rotation and pos (1,2,3), the translation becomes (-1,-2,-3).
	    mtx[12]  = 0 - (mtx[0]*pos.x + mtx[4]*pos.y + mtx[8]*pos.z);
	    mtx[13]  = 0 - (mtx[1]*pos.x + mtx[5]*pos.y + mtx[9]*pos.z);
	    mtx[14]  = 0 - (mtx[2]*pos.x + mtx[6]*pos.y + mtx[10]*pos.z);
	}

	// Approximates the near and far clipping planes from the camera position, pitch and field of view.
	private void fastClippingPlanes(
			Vector3d position,
			float pitchExpected,
			double fov,
			double[] outputPositions)
	{
		// A straight-down vector is tilted about X by the pitch plus half the field of view, with
		// the sign following the pitch, so it aims at the far edge of the view. Its distance to
		// the ground is taken as the far plane. For example, pitch 0.5 rad and fov 60 give 0.5 +
		// 0.524 = 1.024 rad.
		Vector3d fcpExtensor = new Vector3d(0, 0, -1);
		
		Vector3d rotatedExtensor = new Vector3d();
		Vector3d origin = new Vector3d();
		Vector3d focalPtScratch = new Vector3d();
		Vector3d groundPt = new Vector3d();
		Matrix4d fcpScratchDoubleMtx = Matrix4d.identity();
		
		float pitch = pitchExpected;
		
		// rotate to take fov into consideration
		if (pitch > 0)
		{
			pitch += Math.toRadians(fov) / 2.0;
		}
		else
		{
			pitch -= Math.toRadians(fov) / 2.0;
		}
		
		fcpExtensor.rotate(origin, Vector3d.X_AXIS, pitch, fcpScratchDoubleMtx, rotatedExtensor);
		focalPtScratch.clear();
		groundPt.set(0, 0, 0);
		rotatedExtensor.intersectPlane(position, groundPt, Vector3d.Z_AXIS, focalPtScratch);
		double FCP = focalPtScratch.distance(position);
		
		double NCP;
		// The near plane depends on height. Below the tilt threshold it is a fixed tilt value;
		// above the flex threshold it is height times a ratio; otherwise it is the base value. The
		// first test wins.
		if (position.z < this.mapsResources.getFloat(R.string.camera_ncp_tilt_max_z))
		{
			NCP = this.mapsResources.getFloat(R.string.camera_ncp_tilt);
		}
		else
		{
			if (position.z > this.mapsResources.getFloat(R.string.camera_ncp_flex_min_z))
			{
				NCP = position.z * this.mapsResources.getFloat(R.string.camera_ncp_flex_ratio);
			}
			else
			{
				NCP = this.mapsResources.getFloat(R.string.camera_base_ncp);
			}
		}
		
		float fcpInterpolateLowPitch = this.mapsResources.getFloat(R.string.camera_fcp_interpolate_low_pitch);
		float fcpInterpolateHighPitch = this.mapsResources.getFloat(R.string.camera_fcp_interpolate_high_pitch);
		float fcpInterpolateFactor = this.mapsResources.getFloat(R.string.camera_fcp_interpolate_factor);
		
		// This pitch already includes the added half field of view. Above the low bound, the
		// ground-based far distance and height * factor are passed to Maths.interpolate along with
		// the low and high pitch bounds.
		if (pitch > fcpInterpolateLowPitch)
		{
			FCP = Maths.interpolate(pitch,
									fcpInterpolateLowPitch,
									fcpInterpolateHighPitch,
									FCP,
									position.z * fcpInterpolateFactor);	
		}
		
		// The far plane never drops below the configured minimum.
		FCP = Math.max(this.mapsResources.getFloat(R.string.camera_min_fcp), FCP);
		
		// Written near first, then far, matching how getBoundsForPrefetch reads [0] and [1].
		outputPositions[0] = NCP;
		outputPositions[1] = FCP;
	}

	// JNI methods
	private native void prefetchBoundngBoxNative(double[] boundingBoxMap, double alignmentHeight, int priority);
	private native void prefetchRectAreaNative(double[] boundingBoxMap, double alignmentHeight, int priority);
	private native void setDownloadReportActivePeer(boolean on);

	private class EnableDownloadReportTask implements Runnable {
		private final boolean mEnable;

		public EnableDownloadReportTask(boolean enable) {
			this.mEnable = enable;
		}

		@Override
		public void run() {
			// Applies the reporting flag captured when the prefetcher was constructed.
			setDownloadReportActivePeer(this.mEnable);
		}
	}
}

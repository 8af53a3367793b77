package com.amazon.geo.client.renderer.util;

import android.graphics.Rect;

import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.Pinnable;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.List;

/**
 * Static helpers that convert between camera positions, world coordinates and screen pixels.
 */
public class CameraUtils {

	private static final float POINT_EASILY_VISIBLE_RATIO = 0.65f;
	private static final float CLUSTERING_SCREEN_RATIO = 0.6f;
	private static final double FOV_EPSILON = 0.001; // FOV values below this are treated as zero

	/**
	 * Get the shortest horizontal path
	 * 
	 * Wraps the destination X around the world so that the distance from the initial X
	 * is at most half the world width.
	 * 
	 * @param initialX The current X position
	 * @param finalX The destination X position
	 * @param mapWidth The width of the world
	 * @return The destination X, possibly shifted by one world width
	 */
	public static double getShortestHorizontalPath(double initialX, double finalX, double mapWidth) {
		// Example with mapWidth 360: initialX 170 and finalX -170 give diff -340, so finalX
		// becomes 190, only 20 units away. A diff of exactly half the width is left as is, and
		// only one width is ever added or removed.
		double diff = finalX - initialX;
		if (diff > mapWidth / 2) {
			finalX -= mapWidth;
		} else if (diff < -mapWidth / 2) {
			finalX += mapWidth;
		}
		return finalX;
	}

	/**
	 * Determines whether the specified point is located on the edge of the map view.
	 */
	public static boolean isPointOnEdge(final MapCamera camera, final Vector3d point,
			final float edge) {
		// edge is a fraction of each screen axis measured from both sides. With edge 0.175 on a
		// 1000 px wide map, x below 175 or above 825 counts as the edge. Points exactly on those
		// lines count as inside.
		final float[] out = new float[3];
		camera.convertWorldToScreen(point.x, point.y, point.z, out);

		return (out[0] < camera.getMapWidth() * edge
				|| out[0] > camera.getMapWidth() * (1 - edge)
				|| out[1] < camera.getMapHeight() * edge
				|| out[1] > camera.getMapHeight() * (1 - edge));
	}

	/**
	 * Determine whether a bounding box intersects with the map controls focal region
	 * @param camera Camera to use for angle and viewport information
	 * @param boundingBox Bounding box to use
	 * @return TRUE if any part of the bounding box falls within the focal region
	 */
	public static boolean intersectsWithFocalRegion(final MapCamera camera,
			final BoundingBox boundingBox) {
		float[] topLeftPoint = new float[3];
		camera.convertWorldToScreen(boundingBox.getLeft(), boundingBox.getTop(),
				boundingBox.getZMin(), topLeftPoint);
		// Only screen x and y are kept; the projected depth is not used in the overlap test.
		final float topLeft[] = new float[] { topLeftPoint[0], topLeftPoint[1] };

		float[] bottomRightPoint = new float[3];
		camera.convertWorldToScreen(boundingBox.getRight(), boundingBox.getBottom(),
				boundingBox.getZMin(), bottomRightPoint);
		final float bottomRight[] = new float[] { bottomRightPoint[0], bottomRightPoint[1] };

		final Rect focalRegion = camera.getFocalRegion();
		// Strict comparisons, so a box that only touches the focal region does not count as
		// intersecting.
		return topLeft[0] < focalRegion.right && topLeft[1] < focalRegion.bottom
				&& bottomRight[0] > focalRegion.left && bottomRight[1] > focalRegion.top;

	}

	/**
	 * Computes a camera Z value that matches the desired metersPerPixel for the current camera
	 * settings. Assumes a flat projection.
	 *
	 * @param mapControl
	 *            The map control reference whose viewport size we'll be using
	 * @param metersPerPixel
	 *            The desired meters per pixel according to the current camera scale factor.
	 * @return The camera Z value
	 */
	public static double convertMetersPerPixellToCameraZ(final MapControl mapControl, double metersPerPixel) {

		// Example: 2 meters per pixel with a scale factor of 4 gives 0.5 world units per pixel.
		final double worldPerPixel = metersPerPixel / mapControl.getMapDescriptor().getScaleFactor();
		final double cameraZ;
		// If the fov is 0, we need to calculate an equivalent fov using PPI since the camera's
		// getZFromWorldPerScreen won't work
		// when using an fov of 0
		if (Math.abs(mapControl.getCamera().getFOV()) < FOV_EPSILON) {
			// Any FOV within ±0.001, negative values included, takes this path.
			final double equivFOV = MapCamera.getFOVForViewportHeightWithScale(mapControl.getHeight(),
					mapControl.getCamera().getPPI());
			cameraZ = MapCamera.getZFromWorldPerScreen(worldPerPixel, equivFOV,
					mapControl.getHeight());
		} else {
			// the camera is using a non-zero fov, so we can just use getZFromWorldPerScreen
			cameraZ = mapControl.getCamera().getZFromWorldPerScreen(worldPerPixel);
		}
		return cameraZ;
	}

	/**
	 * Finds the best camera position so that we can see as many pins as possible around the
	 * primary pin
	 *
	 * If setMinHeight is true, tries to find the best cluster of pins and position the camera height
	 * in such a way that the cluster fills 60% of the screen
	 *
	 * If setMinHeight is false, only the camera's X,Y values are changed. Keeps the z-level the same
	 *
	 * @param primaryIndex Index of pin closest to where the user taps
	 * @param cameraZ The target z-level of the camera.
	 * @param setMinHeight Whether to calculate the minimum z-level
	 * @param pins The list of all pins we will be trying to view
	 * @param camera The camera
	 *
	 * @return The camera position
	 */
	public static Vector3d findBestCluster(int primaryIndex, double cameraZ, boolean setMinHeight, List<? extends Pinnable> pins, MapCamera camera) {
		// World units per pixel at the target camera height
		double worldPerPixel = MapCamera.getWorldPerScreen(cameraZ, camera.getFOV(),
				camera.getViewport()[3]);

		// Portion of the map viewport that the cluster of pins may take up
		double pinBoundingBoxHeight = camera.getMapHeight() * worldPerPixel * CLUSTERING_SCREEN_RATIO;
		double pinBoundingBoxWidth = camera.getMapWidth() * worldPerPixel * CLUSTERING_SCREEN_RATIO;

		// All offsets below are relative to the primary pin. The bounds start at 0, so the box
		// always contains it.
		Vector3d pinToFit = pins.get(primaryIndex).getPosition();
		double maxY = 0;
		double minY = 0;
		double maxX = 0;
		double minX = 0;

		// We will choose to fit pins that are close to pinToFit, in terms of
		// where the camera is looking
		// Poll nearby pins to calculate the farthest pins in the XY plane
		double rotation = camera.getRoll(); // rotation in radians
		// Rotating by minus the roll expresses offsets along the screen axes, so they can be
		// compared with the screen-sized box spans.
		double cosTheta = Math.cos(-rotation);
		double sinTheta = Math.sin(-rotation);

		// We want a 2D bounding box that fits all the pins.
		// We poll through the list of pins to calculate
		Vector3d tmp = new Vector3d();
		Vector3d rotatedPosition = new Vector3d();

		// pins must be non-empty and primaryIndex must be a valid index. There is one slot for
		// every pin except the primary one.
		int[] pinsToCheck = new int[pins.size() - 1];
		// Example with primaryIndex 2 of 5 pins: the order is 3, 1, 4, 0. The order matters
		// because the bounds grow as pins are accepted, and earlier pins decide which later ones
		// still fit.
		int counter = 0;

		// Pack an array with indices of the pins to check
		// Start at the originalPinIndex, then spread out and check pins alternatively
		// on left and then right
		for (int i = primaryIndex + 1, j = primaryIndex - 1; i < pins.size()  || j >= 0; i++, j--) {

			if (i < pins.size()) {
				pinsToCheck[counter++] = i;
			}

			if (j >= 0) {
				pinsToCheck[counter++] = j;
			}
		}

		// Poll through our pins to check
		for (int i = 0; i < pinsToCheck.length; i++) {
			// A pin is accepted only if, on each axis, its offset lies in [max - span, max] or
			// [min, min + span]. An accepted pin then widens min or max on that axis.
			tmp.copy(pins.get(pinsToCheck[i]).getPosition());

			// Calculate: tmp = pin.position() - pinToFit
			tmp.subtractFromThis(pinToFit);

			// Rotate tmp into the screen-aligned axes of the camera
			rotatedPosition.x = tmp.x * cosTheta - tmp.y * sinTheta;
			// Standard 2D rotation of (x, y) by the angle whose cosine and sine were computed
			// above.
			rotatedPosition.y = tmp.x * sinTheta + tmp.y * cosTheta;

			// Only fit pins within a reasonable range: too high or too low is no good
			// If the pins would not fit in the viewport, then don't factor into consideration
			if ((rotatedPosition.x >= maxX - pinBoundingBoxWidth && rotatedPosition.x <= maxX || rotatedPosition.x <= minX + pinBoundingBoxWidth && rotatedPosition.x >= minX)
					&& (rotatedPosition.y >= maxY - pinBoundingBoxHeight && rotatedPosition.y <= maxY || rotatedPosition.y <= minY + pinBoundingBoxHeight
					&& rotatedPosition.y >= minY)) {
				// Updates minX / maxX
				if (minX > rotatedPosition.x) {
					minX = rotatedPosition.x;
				} else if (maxX < rotatedPosition.x) {
					maxX = rotatedPosition.x;
				}

				// Updates maxY / minY
				if (maxY < rotatedPosition.y) {
					maxY = rotatedPosition.y;
				} else if (minY > rotatedPosition.y) {
					minY = rotatedPosition.y;
				}
			}
		}

		// The midpointXY of the bounding box that fits all the pins
		final Vector3d midpointXY = tmp;

		// First place the position at the midpoint, then rotate back to world-coordinates
		midpointXY.x = (minX + maxX) / 2f;
		midpointXY.y = (minY + maxY) / 2f;
		// The midpoint is found in screen-aligned axes and rotated back by +roll into world axes.
		// tmp is reused to hold the result.
		midpointXY.rotateZ(rotation, midpointXY);

		// Now we have the X,Y location that the camera should move to
		// We just need to calculate the Z value
		// Translate back relative to the primary pin
		midpointXY.addToThis(pinToFit);

		if (setMinHeight) {
			// Calculate the worldPerPixel required to make each of these dimensions work
			double aspectRatio = camera.getMapHeight() / camera.getMapWidth();

			// Divide by the clustering ratio to get the required height/width
			double estHeight = (maxY - minY) / CLUSTERING_SCREEN_RATIO;
			// The width is converted to the height it needs at the screen aspect ratio, so both
			// values are in the same unit. Example on a 1000x500 px map: a cluster 120 wide and 30
			// tall gives estHeight 50 and estWidth 100.
			double estWidth = (maxX - minX) * aspectRatio / CLUSTERING_SCREEN_RATIO;

			// The larger value wins, so both extents fit. If only the primary pin was accepted,
			// both extents are 0 and so is maxWorldPerPixel.
			double height = Math.max(estHeight, estWidth);
			// Continuing the example: 100 / 500 gives 0.2 world units per pixel.
			double maxWorldPerPixel = height / camera.getMapHeight();
			
			// Recalculate the camera Z
			double maxZ = camera.getZFromWorldPerScreen(maxWorldPerPixel);
			
			midpointXY.z = maxZ;
			
		} else {
			// Without setMinHeight, only x and y move and the requested height is kept.
			midpointXY.z = cameraZ;
		}
		return midpointXY;
	}

	public static boolean isPointEasilyVisible(final MapCamera camera, final Vector3d point) {
		// (1 - 0.65) / 2 = 0.175, so the central 65% of each axis counts as easily visible.
		return !CameraUtils.isPointOnEdge(camera, point, (1.0f - POINT_EASILY_VISIBLE_RATIO) / 2.0f);
	}

	/**
	 * Show a world point at the specified screen position by adjusting camera position only
	 */
	public static Vector3d showPointAt(final MapCamera camera,
			final Vector3d pointToShow, final double newZ,
			final float screenX, final float screenY) {
		final double worldPerPixel = MapCamera.getWorldPerScreen(newZ, camera.getFOV(),
				camera.getViewport()[3]);

		// screenX and screenY are fractions of the map size, with 0.5 at the centre. The y offset
		// is negated, so a larger screen y maps to a negative world offset.
		final double relPosX = (screenX - 0.5f) * camera.getMapWidth();
		final double relPosY = -(screenY - 0.5f) * camera.getMapHeight();
		final double rotation = camera.getRoll();
		final double cosTheta = Math.cos(rotation);
		final double sinTheta = Math.sin(rotation);

		// Rotate the relative screen position by the camera roll
		final double relx = relPosX * cosTheta - relPosY * sinTheta;
		final double rely = relPosX * sinTheta + relPosY * cosTheta;

		final Vector3d displacement = Vector3d.X_AXIS;

		// The camera is placed opposite the point's rotated screen offset. Example without roll:
		// screenX 0.75 on an 800 px map is 200 px right of centre, so the camera sits 200 *
		// worldPerPixel to the left of the point.
		final double x = pointToShow.x - relx * worldPerPixel;
		final double y = pointToShow.y - rely * worldPerPixel;
		final double z = newZ;
		return new Vector3d(x, y, z);
	}

	/**
	 * Change the camera height without changing the world point under specified screen point
	 */
	public static Vector3d adjustCameraHeight(final MapCamera camera, final Vector3d currentCameraPos,
			double newCamZ, final float screenX, final float screenY) {
		final double currentCamZ = currentCameraPos.z;
		final double currentWorldPerPixel = MapCamera.getWorldPerScreen(currentCamZ, camera.getFOV(),
				camera.getViewport()[3]);
		final double newWorldPerPixel = MapCamera.getWorldPerScreen(newCamZ, camera.getFOV(),
				camera.getViewport()[3]);

		final double relPosX = (screenX - 0.5f) * camera.getMapWidth();
		final double relPosY = -(screenY - 0.5f) * camera.getMapHeight();
		final double rotation = camera.getRoll();
		final double cosTheta = Math.cos(rotation);
		final double sinTheta = Math.sin(rotation);

		// Rotate the relative screen position by the camera roll
		final double relx = relPosX * cosTheta - relPosY * sinTheta;
		final double rely = relPosX * sinTheta + relPosY * cosTheta;

		final Vector3d displacement = Vector3d.X_AXIS;

		// This keeps the world point under the screen position fixed: point = cam + rel * wpp.
		// Example: rel 100 px and wpp going from 1 to 2 moves the camera 100 units back, so the
		// point stays at x + 100.
		final double x = currentCameraPos.x - (newWorldPerPixel - currentWorldPerPixel) * relx;
		final double y = currentCameraPos.y - (newWorldPerPixel - currentWorldPerPixel) * rely;
		final double z = newCamZ;
		return new Vector3d(x, y, z);
	}

	/**
	 * Show a world point at the specified screen position by adjusting camera position only
	 */
	public static Vector3d showPointAt(final MapCamera camera,
			final double[] pointToShow, final double newZ,
			final float screenX, final float screenY) {
		return CameraUtils.showPointAt(camera, new Vector3d(pointToShow), newZ, screenX, screenY);
	}

	/**
	 * relX and relY are screen fractions. The camera moves by the offset between pointToShow and
	 * the world point currently under that screen position.
	 */
	public static Vector3d showPointAt(MapCamera camera, Vector3d pointToShow, float relX,
			float relY) {
		Vector3d focalPointWorld = new Vector3d();
		camera.convertScreenToWorld(relX * camera.getMapWidth(), relY * camera.getMapHeight(), 0.0,
				focalPointWorld);
		Vector3d displacement = pointToShow.subtract(focalPointWorld);
		displacement.addToThis(camera.getPosition());
		return displacement;
	}

}

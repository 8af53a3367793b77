package com.amazon.geo.client.renderer.landmarks;

import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * A Java-side handle to a native landmark building.
 */
public class Landmark implements Tappable {

	private final long mPeer;
	/**
	 * Null until the first anchor lookup, then fixed for the life of this landmark.
	 */
	private Vector3d mOverrideCoordinates = null;

	public Landmark(final long peer) {
		mPeer = peer;
	}

	@Override
	public String getNokiaPlaceId() {
		return getNokiaPlaceId(mPeer);
	}

	/**
	 * The building itself marks the place, so no pin is needed.
	 */
	@Override
	public boolean requiresPin() {
		return false;
	}

	@Override
	public Vector3d getAndSaveAnchorPointInWorldCoordinates() {
		if (mOverrideCoordinates == null) {
			mOverrideCoordinates = new Vector3d(getAnchorPointInWorldCoordinates(mPeer));
		}
		return mOverrideCoordinates;
	}

	/**
	 * Plays the building's selection animation.
	 */
	public void triggerAnimation() {
		triggerAnimation(mPeer);
	}

	private native String getNokiaPlaceId(long peer);

	private native double[] getAnchorPointInWorldCoordinates(long peer);

	private native void triggerAnimation(long peer);
}

package com.amazon.geo.client.renderer.labeling;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.landmarks.Tappable;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * A Java-side handle to a native label.
 */
public class Label implements Tappable {
	private static final String TAG = MapsLog.getTag(Label.class);

	private final long mPeer;
	/**
	 * 0 means no clone exists. cloneLabel and removeClone both rely on this.
	 */
	private long mClone = 0;
	/**
	 * Null until the first anchor lookup, then fixed for the life of this label.
	 */
	private Vector3d mOverrideCoordinates = null;
	
	public Label(final long peer) {
		mPeer = peer;
	}
	
	/**
	 * Return the Nokia place ID for the Nokia Place represented by this label.
	 * 
	 * @return this places Nokia place ID
	 */
	@Override
	public String getNokiaPlaceId() {
		return getNokiaPlaceId(mPeer);
	}

	/**
	 * @return whether or not this place requires a pin to be delivered.
	 */
	@Override
	public boolean requiresPin() {
		// Always true, whatever the native peer holds.
		return true;
	}
	
	/**
	 * Return the coordinates of the anchor point in world (ECEF) coordinates.
	 * 
	 * <p> This method caches the result in mOverrideCoordinates, a private field so
	 * consequent calls to this method should return the same vector.
	 * 
	 * @return the world coordinates for the pin placement
	 */
	@Override
	public Vector3d getAndSaveAnchorPointInWorldCoordinates(){
			// The native anchor is read only once. Later calls return the same vector even if the
			// native label has moved.
			if(mOverrideCoordinates == null) {
				mOverrideCoordinates = new Vector3d(
						getAnchorPointInWorldCoordinates(mPeer));
			} 
			return mOverrideCoordinates;
	}
	
	/**
	 * Return the portal ID of this label.
	 * 
	 * @return the portal ID of the label
	 */
	public long getLabelPortalId() {
		return getLabelPortalId(mPeer);
	}
	
	/**
	 * Generate a clone of this label in the label layer. Only one clone is
	 * kept at a time; further calls do nothing until the clone is removed.
	 * 
	 * @param priority
	 * @param detail
	 */
	public void cloneLabel(final int priority, final int detail) {
		// A second call while a clone exists does nothing, so that call's priority and detail are
		// ignored.
		if(mClone == 0){
			mClone = cloneLabel(mPeer, priority, detail);
		}
	}
	
	/**
	 * The "opposite" of cloneLabel, this removes the cloned label
	 * from the LabelLayer.
	 */
	public void removeClone(){
		if(mClone != 0){
			LabelLayer.removeLabel(mClone, false);
			// Reset so the next cloneLabel call creates a fresh clone.
			mClone = 0;
		}
	}
	
	// This simply clones an existing Label so that we can store it (e.g. for special rendering)
	private native static long cloneLabel(long cPeer, final int priority, final int detail);

	// This provides the X, Y, Z of the label's anchor point in world coordinates.
	private native double[] getAnchorPointInWorldCoordinates(long value);
	
	// Get the portal ID for the present label.
	private native long getLabelPortalId(long value);
	
	// Retrieve the Nokia place ID of the native Label object.
	private native String getNokiaPlaceId(long value);
	
}

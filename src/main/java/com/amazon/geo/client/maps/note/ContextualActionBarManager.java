package com.amazon.geo.client.maps.note;

import amazon.widget.HeaderModeViewContainer;

import android.app.Activity;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.eac.R;

/**
 * Manages the Cab mode. Transitions in and out of Cab mode, while storing which
 * mode is currently present. Does not allow to create twice the same Cab.
 */
public class ContextualActionBarManager {

	/**
	 * Contains Cab
	 */
	private final HeaderModeViewContainer mCabContainer;

	/**
	 * Current ContextualHeaderBarProvider
	 * containing the information for the Cab
	 */
	private HeaderModeViewContainer.ContextualHeaderBarProvider mCurrentProvider;

	/**
	 * Context for the current cab mode
	 */
	private final Activity mActivity;

	/**
	 * Constructs the new manager.
	 */
	public ContextualActionBarManager(final Activity activity) {
		mActivity = activity;
		mCabContainer = MissingViewException.findViewByIdOrThrow(
				mActivity, R.id.contextual_container,
				HeaderModeViewContainer.class);
	}

	/**
	 * Switch CAB and the mode of ContextualHeaderBarProvider
	 * if it is a new one. 
	 * If there is a mode running already, the old one will be stopped.
	 * That mode will only be started if not already running.
	 * 
	 * <p>
	 * Used to start or change Cab mode (for base mode and the selection mode).
	 * </p>
	 * 
	 * @param provider
	 *            Cab information to use
	 */
	@ThreadRestricted("UI")
	public void startCabMode(final HeaderModeViewContainer.ContextualHeaderBarProvider provider) {
        // Only a running mode can be a duplicate. Passing the provider already shown returns
        // early, so the same Cab is never restarted.
        if (mCabContainer.isModeRunning()) {
        	if (provider.equals(mCurrentProvider)) {
        	    return;
        	}
        	// Assigned before stopping the old mode so that, if the old provider's onStopMode runs
        	// during stopMode, getCurrentProvider() is not null. NoteCabProvider treats null there
        	// as a request to leave the activity.
        	mCurrentProvider = provider;
    		mCabContainer.stopMode();
        }
        mCabContainer.startMode(provider);
		mCurrentProvider = provider;
	}

	/**
	 * Stops the Cab mode, if running
	 */
	public void stopMode() {
		// Cleared before stopping so a stop callback can tell an explicit stop (null) from a
		// switch to another provider.
		mCurrentProvider = null;
		if (mCabContainer.isModeRunning()) {
			mCabContainer.stopMode();
		}
	}
	
	/**
	 * Check if there is a Cab mode running
	 * @return Whether there is a Cab mode running
	 */
	public boolean isModeRunning() {
	    return mCabContainer.isModeRunning();
	}

	/**
	 * Gets the current provider for the Cab
	 * @return Cab information
	 */
	public HeaderModeViewContainer.ContextualHeaderBarProvider getCurrentProvider() {
		return mCurrentProvider;
	}
	
	/**
	 * Stops the Cab mode if it is running with the specific provider,
	 * if the specific provider is provided.
	 */
	public void stopCabIfMode(final HeaderModeViewContainer.ContextualHeaderBarProvider provider) {
		// A null provider never matches, so stopCabIfMode(null) does nothing. Any other provider
		// stops the Cab only when it is the current one.
		if (provider != null && provider.equals(mCurrentProvider)) {
			stopMode();
		}
	}
	
	/**
	 * Go back in Cab, close if appropriate
	 * @return Whether it actually has gone back
	 */
	public boolean goBack() {
		boolean handled = false;
		// Returns false when no mode runs, letting the caller handle back itself. While a mode
		// runs, mCurrentProvider is expected to be non-null.
		if (mCabContainer.isModeRunning()) {
			mCurrentProvider.onBackClick();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Gets current Cab height
	 * @return Height of the current Cab
	 */
	public int getCabHeight() {
		return mCabContainer.getHeight();
	}
}

/*
 * Waits for the map to finish loading, then asks the locator once to glide to its current
 * location. On load end it unregisters itself, marks the map loaded and calls tryGlide.
 */
package com.amazon.geo.client.maps.firstrun;

import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.Locator;

/**
 * Causes the locator to glide to the current location once the map is loaded.
 */
public class CurrentLocationMapLoadListener implements MapControl.MapLoadListener {

    private final Object mLock = new Object();

    private boolean mMapLoaded = false;

    @GuardedBy("mLock")
    private Locator mLocator;

    public CurrentLocationMapLoadListener(Locator locator, GeoLocation location) {
        mLocator = locator;
    }

    @Override
    public void onMapLoadStart(MapControl mapControl, boolean isFirstLoad) {
        // Ignored
    }

    @Override
    public void onMapLoadEnd(MapControl mapControl, boolean isFirstLoad) {
        // Unregistering first stops later map loads from calling back into this listener.
        mapControl.removeMapLoadListener(this);
        mMapLoaded = true;

        tryGlide();
    }

    @Override
    public void onMapUnload(MapControl mapControl) {
        // Ignored
    }

    private void tryGlide() {
        if (mMapLoaded) {
            synchronized (mLock) {
                if (mLocator != null) {
                    mLocator.glideToLocation(false);
                    // Clearing the locator under the lock means a repeated tryGlide call does
                    // nothing, so the glide happens only once.
                    mLocator = null;
                }
            }
        }
    }

}

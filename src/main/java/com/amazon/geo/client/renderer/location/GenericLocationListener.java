package com.amazon.geo.client.renderer.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.amazon.client.framework.acf.Registrar;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Location listener for a single Android location provider.
 */
public class GenericLocationListener implements LocationListener {
    private static final String TAG = MapsLog.getTag(GenericLocationListener.class);

    /**
     * Replaced on every register() call, before onRegister() runs.
     */
    protected LocationManager mLocationManager;
    
    private final GeoLocation mGeoLocation;
    private final Registrar<GeoLocation.GeoLocationListener> mLocationListeners;
    private boolean mRegistered = false;
    private final GeoLocation.Accuracy mAccuracy;
    private final String mProvider;

    // minimum time to notify through location listener
    private final long mUpdateRate;

    // minimum distance to notify through location listener
    private final int mUpdateMinDist;

    /**
     * updateRate and updateMinDist are passed unchanged to requestLocationUpdates as its minimum
     * time in milliseconds and minimum distance in meters.
     */
    public GenericLocationListener(GeoLocation geoLocation,
            Registrar<GeoLocation.GeoLocationListener> locationListeners, GeoLocation.Accuracy accuracy, String provider,
            long updateRate, int updateMinDist)  {
        mGeoLocation = geoLocation;
        mLocationListeners = locationListeners;
        mAccuracy = accuracy;
        mProvider = provider;
        mUpdateRate = updateRate;
        mUpdateMinDist = updateMinDist;
    }

    /**
     * Adds this location listener to the provider, if it is enabled.
     * @return true if successfully registered with the provider and location
     *  updates are expected.
     */
    protected boolean onRegister() throws SecurityException, IllegalArgumentException {
    	boolean registered;
        // A disabled provider gets no request and reports false, so unregister() later skips
        // removeUpdates.
        if (mLocationManager.isProviderEnabled(mProvider)) {
            mLocationManager.requestLocationUpdates(mProvider, mUpdateRate, mUpdateMinDist, this);
            registered = true;
            MapsLog.debugFile(TAG, mGeoLocation.isLoggingEnabled(), mAccuracy +
                    " requested location updates from provider " + mProvider + " at rate " +
                    mUpdateRate);
        } else {
            registered = false;
            MapsLog.debugFile(TAG, mGeoLocation.isLoggingEnabled(), mAccuracy +
                    " did not request location updates from provider " + mProvider +
                    " because the provider is disabled");
        }
        return registered;
    }

    /**
     * Requests location updates from the provider.
     * @param locationManager location manager with which to register
     * @return true if registration was successful, false on exception or if
     * the provider is disabled.
     */
    public final boolean register(LocationManager locationManager) {
    	mLocationManager = locationManager;
        try {
            // Exceptions from onRegister, including subclass overrides, are turned into false, so
            // callers only ever see a boolean.
            mRegistered = onRegister();
        } catch (SecurityException se) {
            MapsLog.errorFile(TAG, true,
                    "No permissions for location manger updates.", se);
            mRegistered = false;
        } catch (IllegalArgumentException iae) {
            MapsLog.errorFile(TAG, true, mAccuracy +
                    " was not able to register for " + mProvider + " updates.", iae);
            mRegistered = false;
        }
        return mRegistered;
    }

    /**
     * Unregisters for updates from this provider.
     */
    public final void unregister() {
        if (mRegistered) {
            // Cleared before removeUpdates, so repeated calls, or a call after a failed register,
            // do nothing.
            mRegistered = false;
            mLocationManager.removeUpdates(this);
        }
    }

    /*
     * LocationListener implementation.
     */

    @Override
    public final void onLocationChanged(Location location) {
        GeoLocationUpdateFuser fuser = mGeoLocation.getFuser();
        // Listeners are notified only when the fuser accepts the fix. They receive the fuser's
        // current location, which may differ from this provider's raw fix.
        if (fuser.offerNewCurrentLocation(location)) {
            location = fuser.getCurrentLocation();
            for (GeoLocation.GeoLocationListener listener : mLocationListeners) {
                listener.onLocationChanged(location);
            }
        }
    }

    /**
     * Provider on/off changes are ignored here. A provider enabled later is picked up only by
     * another register() call.
     */
    @Override
    public void onProviderDisabled(final String provider) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

	@Override
	public void onStatusChanged(final String provider, final int status,
	        final Bundle data) {
	}
}

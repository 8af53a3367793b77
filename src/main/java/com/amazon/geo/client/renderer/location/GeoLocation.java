package com.amazon.geo.client.renderer.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ThreadSafeRegistrar;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.MapsResources;

/**
 * The device's location for the whole application: listens to the network and GPS providers while
 * an activity is resumed, fuses their fixes and tells its listeners of each accepted fix.
 */
@RegisteredComponent("comp.app.geo.location")
public class GeoLocation extends ApplicationComponentAdapter.ApplicationComponentActivityAdapter {

    /**
     * Told of each accepted fix and of the providers being turned on or off.
     */
    public interface GeoLocationListener {
        void onLocationChanged(Location location);

        void onProviderStateChanged(boolean isNetworkEnabled, boolean isGPSEnabled);
    }

    /**
     * How precise a provider's fixes are.
     */
    public enum Accuracy {
        COARSE, FINE
    }

    private static final long NETWORK_UPDATE_RATE_MILLIS = 5000;
    private static final long GPS_UPDATE_RATE_MILLIS = 1000;
    private static final int UPDATE_MIN_DISTANCE_METERS = 0;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Registrar<GeoLocationListener> mListeners = new ThreadSafeRegistrar<GeoLocationListener>();
    private final GeoLocationUpdateFuser mFuser;
    private final GenericLocationListener mNetworkListener;
    private final GenericLocationListener mGpsListener;

    public GeoLocation(final Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mFuser = new GeoLocationUpdateFuserSmooth(Required.from(context, MapsResources.class));
        mNetworkListener = new GenericLocationListener(this, mListeners, Accuracy.COARSE,
                LocationManager.NETWORK_PROVIDER, NETWORK_UPDATE_RATE_MILLIS, UPDATE_MIN_DISTANCE_METERS);
        mGpsListener = new GenericLocationListener(this, mListeners, Accuracy.FINE,
                LocationManager.GPS_PROVIDER, GPS_UPDATE_RATE_MILLIS, UPDATE_MIN_DISTANCE_METERS);
    }

    public void addLocationListener(final GeoLocationListener listener) {
        mListeners.add(listener);
    }

    public void removeLocationListener(final GeoLocationListener listener) {
        mListeners.remove(listener);
    }

    public GeoLocationUpdateFuser getFuser() {
        return mFuser;
    }

    /**
     * @return the current fused fix, or null if there is none yet
     */
    public Location getMyLocation() {
        return mFuser.getCurrentLocation();
    }

    /**
     * @return the current fix as a point, or null if there is none yet
     */
    public GeoPoint getMyLocationGeoPoint() {
        final Location location = getMyLocation();
        return location == null ? null : new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    /**
     * @return whether any location provider is on
     */
    public boolean isCurrentLocationEnabled() {
        return isNetworkEnabled() || isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled() {
        return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isWifiEnabled() {
        final WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    /**
     * Location traces are not written to the log file.
     */
    public boolean isLoggingEnabled() {
        return false;
    }

    private boolean isProviderEnabled(final String provider) {
        return mLocationManager != null && mLocationManager.isProviderEnabled(provider);
    }

    /**
     * Starts listening, first offering each provider's last known fix, and tells the listeners
     * which providers are on.
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        if (mLocationManager == null) {
            return;
        }
        for (final String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            try {
                final Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    mFuser.offerNewCurrentLocation(last);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: that provider has no last fix.
            }
        }
        mNetworkListener.register(mLocationManager);
        mGpsListener.register(mLocationManager);
        final boolean network = isNetworkEnabled();
        final boolean gps = isProviderEnabled(LocationManager.GPS_PROVIDER);
        for (final GeoLocationListener listener : mListeners) {
            listener.onProviderStateChanged(network, gps);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        mNetworkListener.unregister();
        mGpsListener.unregister();
    }
}

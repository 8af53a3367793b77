/*
 * Checks location handling in two ways. A simulated GPS fix on a launched map must reach a
 * registered GeoLocation listener and become the current point. The smooth update fuser must
 * accept or reject a series of fixes by their accuracy, age and distance. Both tests build fixes
 * with the helper, which pins the longitude so that only latitude, accuracy and time vary.
 */
package com.amazon.geo.client.renderer.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.MapsStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class GeoLocationTest {

    private static Location fix(String provider, double latitude, float accuracy, long time) {
        final Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-122.33);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void gpsFixReachesTheListenersWhileTheMapIsShown() {
        final Context app = RuntimeEnvironment.getApplication();
        // The permission and an enabled GPS provider are set up before launch, so both are in
        // place when the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Activity activity = MapsStart.launch(null);
        final GeoLocation geoLocation = Required.from(activity, GeoLocation.class);
        final List<Location> heard = new ArrayList<Location>();
        geoLocation.addLocationListener(new GeoLocation.GeoLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                heard.add(location);
            }

            @Override
            public void onProviderStateChanged(boolean isNetworkEnabled, boolean isGPSEnabled) {
            }
        });

        final Location fix = fix(LocationManager.GPS_PROVIDER, 47.61, 10, System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper runs any callbacks posted to it, so the fix has been delivered to
        // GeoLocation and the listener before the asserts.
        ShadowLooper.idleMainLooper();

        assertTrue(geoLocation.isCurrentLocationEnabled());
        assertEquals(1, heard.size());
        assertEquals(47.61, geoLocation.getMyLocationGeoPoint().getLatitude(), 1e-9);
    }

    @Test
    public void smoothFusingKeepsTheBetterFix() {
        final Activity activity = MapsStart.launch(null);
        final GeoLocationUpdateFuser fuser =
                new GeoLocationUpdateFuserSmooth(Required.from(activity, MapsResources.class));
        final long now = System.currentTimeMillis();
        final String gps = LocationManager.GPS_PROVIDER;

        // With no current fix yet, the first offer is taken.
        final Location first = fix(gps, 47.6100, 20, now);
        assertTrue(fuser.offerNewCurrentLocation(first));
        // Worse than the 5000 m valid accuracy, older than the current fix, or barely moved: kept out.
        assertFalse(fuser.offerNewCurrentLocation(fix(gps, 47.6200, 6000, now + 1000)));
        assertFalse(fuser.offerNewCurrentLocation(fix(gps, 47.6200, 5, now - 1000)));
        // 0.00002 degrees of latitude is about 2.2 m, far below the 20 m accuracy of either fix.
        assertFalse(fuser.offerNewCurrentLocation(fix(gps, 47.61002, 20, now + 1000)));
        // Much less accurate and within the two fixes' combined accuracy: kept out.
        assertFalse(fuser.offerNewCurrentLocation(fix(gps, 47.6105, 100, now + 1000)));
        // The rejected offers leave the very same first object as the current fix.
        assertSame(first, fuser.getCurrentLocation());

        // More accurate, or a jump well beyond both fixes' accuracy: taken.
        final Location sharper = fix(gps, 47.6100, 8, now + 2000);
        assertTrue(fuser.offerNewCurrentLocation(sharper));
        // 0.02 degrees from the current fix is about 2.2 km, far past 8 + 100 = 108 m, so this fix
        // is taken even though its accuracy is worse.
        final Location jump = fix(gps, 47.6300, 100, now + 3000);
        assertTrue(fuser.offerNewCurrentLocation(jump));
        assertSame(jump, fuser.getCurrentLocation());
    }
}

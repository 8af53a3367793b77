/*
 * Checks that Locator, given a GPS fix, glides the map camera to sit over the fix's projected
 * point at height 50 and never passes below that height on the way. The fix is delivered through
 * the shadowed LocationManager before the glide. A proxy camera listener records the lowest height
 * seen during the motion. rig.settle lets the glide finish before the camera is read.
 */
package com.amazon.geo.client.renderer.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.renderer.MapCameraListener;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.MapTestRig;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class LocatorNativeTest {

    @Test
    public void locatorGlidesTheCameraDownOverTheFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both GPS and network providers are enabled before the rig starts, so they are in place
        // when the map comes up.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final MapTestRig rig = MapTestRig.start();

        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7392);
        fix.setLongitude(-104.9903);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix before the glide is asked for.
        ShadowLooper.idleMainLooper();

        // The value starts at Double.MAX_VALUE, so the first moved position sets it.
        final double[] lowest = { Double.MAX_VALUE };
        // A dynamic proxy stands in for the listener interface. Only onCameraMoved is acted on,
        // with its second argument read as the camera position; every other callback returns null
        // and does nothing.
        rig.camera().addListener((MapCameraListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MapCameraListener.class }, (proxy, method, args) -> {
                    if (method.getName().equals("onCameraMoved")) {
                        lowest[0] = Math.min(lowest[0], ((Vector3d) args[1]).z);
                    }
                    return null;
                }));
        Required.from(rig.activity, Locator.class).glideToLocation(false);
        rig.settle();

        // The expected point comes from the same projector the renderer's bridge uses, so the
        // comparison is in its world units with a tolerance of 1.
        final double[] world = ((NativeSystemBridge) Required.from(rig.activity, MapControlService.class))
                .getProjector().latLonTo3857World(39.7392, -104.9903);
        final Vector3d camera = rig.camera().getPosition();
        assertEquals(world[0], camera.x, 1);
        assertEquals(world[1], camera.y, 1);
        // A 10 m fix is close enough for the locator's lowest height, 50 units; the arc there from
        // Seattle never dips below it.
        assertEquals(50, camera.z, 1);
        assertEquals(50, lowest[0], 1);
    }
}

// Stand-in for the device's geocoding service under Robolectric.
package com.amazon.geo.stubs.device;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's geocoding service under Robolectric: present, and finding no address
 * for any point or name, as Robolectric's own geocoder does by default. Robolectric's answers only
 * the point lookup in its blocking form, so a blocking name lookup waited a minute for a service
 * that never answers, holding up every later background task of the process. Listed in
 * robolectric.properties shadows=.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>();
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<Address>();
    }
}

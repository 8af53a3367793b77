// Stand-in for the device's geocoding service under Robolectric.
package com.amazon.geo.stubs.device;

import android.location.Address;
import android.location.Geocoder;

import com.amazon.geo.stubs.server.SearchServer;

import org.codehaus.jackson.JsonNode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's geocoding service under Robolectric: present, and knowing the addresses
 * of the search server's places (SearchServer.data()). A point gets the known addresses within
 * about 500 m, nearest first. A name gets the known addresses whose street it holds (in the city it
 * names, if any), else the middle of the places of the city it names. Robolectric's own geocoder
 * answers only the point lookup in its blocking form, so a blocking name lookup waited a minute for
 * a service that never answers. Listed in robolectric.properties shadows=.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
    /** About 500 m. */
    private static final double NEAR_DEGREES = 0.0045;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (JsonNode place : SearchServer.data().get("places")) {
            Address address = address(place);
            if (distance(address, latitude, longitude) < NEAR_DEGREES) {
                found.add(address);
            }
        }
        found.sort(Comparator.comparingDouble(a -> distance(a, latitude, longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String name = words(locationName);
        List<String> cities = new ArrayList<String>();
        for (Iterator<String> it = SearchServer.data().get("cities").getFieldNames(); it.hasNext();) {
            String city = it.next();
            if (name.contains(words(city))) {
                cities.add(city);
            }
        }
        List<Address> found = new ArrayList<Address>();
        for (JsonNode place : SearchServer.data().get("places")) {
            if (name.contains(words(place.get("street").asText()))
                    && (cities.isEmpty() || cities.contains(place.get("city").asText()))) {
                found.add(address(place));
            }
        }
        if (found.isEmpty() && !cities.isEmpty()) {
            double lat = 0;
            double lon = 0;
            int count = 0;
            for (JsonNode place : SearchServer.data().get("places")) {
                if (place.get("city").asText().equals(cities.get(0))) {
                    lat += place.get("lat").asDouble();
                    lon += place.get("lon").asDouble();
                    count++;
                }
            }
            found.add(address(null, cities.get(0), null, lat / count, lon / count));
        }
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    private static Address address(JsonNode place) {
        return address(place.get("street").asText(), place.get("city").asText(),
                place.get("zip").asText(), place.get("lat").asDouble(), place.get("lon").asDouble());
    }

    /** A US address; street and zip may be null (a city). "860 Terry Ave N" has number 860. */
    private static Address address(String street, String city, String zip, double lat, double lon) {
        Address address = new Address(Locale.US);
        String state = SearchServer.data().get("cities").get(city).get("state").asText();
        int line = 0;
        if (street != null) {
            address.setAddressLine(line++, street);
            String[] numbered = street.split(" ", 2);
            boolean number = numbered.length == 2 && numbered[0].matches("\\d+");
            address.setSubThoroughfare(number ? numbered[0] : null);
            address.setThoroughfare(number ? numbered[1] : street);
        }
        address.setAddressLine(line, city + ", " + state + (zip != null ? " " + zip : ""));
        address.setFeatureName(street != null ? street : city);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setCountryCode("US");
        address.setCountryName("United States");
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    /** Degrees, the longitude scaled to the latitude. */
    private static double distance(Address address, double latitude, double longitude) {
        return Math.hypot(address.getLatitude() - latitude,
                (address.getLongitude() - longitude) * Math.cos(Math.toRadians(latitude)));
    }

    /** The text's words in lower case, each between spaces, so a name matches whole words. */
    private static String words(String text) {
        return " " + text.toLowerCase(Locale.US).replaceAll("[^\\p{L}\\p{N}]+", " ").trim() + " ";
    }
}

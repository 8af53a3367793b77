/*
 * Adapts the platform Geocoder to ContactGeocoder for forward and reverse lookups that each take
 * only the best match. Before calling the platform, both methods require that a geocoder is
 * present on the device. Each failure, whether an IOException or a RuntimeException, becomes a
 * ContactGeolocationException. A missing match, or one without coordinates, becomes null.
 */
package com.amazon.geo.client.maps.datasource.contacts;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.util.Preconditions;

import java.io.IOException;
import java.util.List;

public interface ContactGeocoder {

    /**
     * This is a static factory holder only; its private constructor throws if it is called.
     */
    public static class Default {
        public static ContactGeocoder create(final Context context) {
            // One platform Geocoder per create call is shared by both methods of the returned
            // instance.
            final Geocoder geocoder = new Geocoder(context);
            return new ContactGeocoder() {

                @Override
                public Address reverseGeocode(double latitude, double longitude) throws ContactGeolocationException {
                    requireGeocoder();
                    try {
                        // Asks for at most one result.
                        return getAddressFromList(geocoder.getFromLocation(latitude, longitude, 1));
                    } catch (IOException ioe) {
                        throw new ContactGeolocationException("Geocoding network error: " + ioe.getMessage(), ioe);
                    } catch (RuntimeException e) {
                        throw new ContactGeolocationException("Unexpected geocoding error: " + e.getMessage(), e);
                    }
                }

                @Override
                public Address geocode(FormattedAddress formattedAddress) throws ContactGeolocationException {
                    Preconditions.checkArgument(formattedAddress != null, "formattedAddress cannot be null");
                    requireGeocoder();
                    try {
                        return getAddressFromList(geocoder.getFromLocationName(formattedAddress.getValue(), 1));
                    } catch (IOException ioe) {
                        throw new ContactGeolocationException("Geocoding network error: " + ioe.getMessage(), ioe);
                    } catch (RuntimeException e) {
                        throw new ContactGeolocationException("Unexpected geocoding error: " + e.getMessage(), e);
                    }
                }
            };
        }

        private static void requireGeocoder() throws ContactGeolocationException {
            // Fails before any lookup when the device offers no geocoding service.
            if (!Geocoder.isPresent()) {
                throw new ContactGeolocationException("No geocoding is available on device");
            }
        }

        private static Address getAddressFromList(List<Address> list) {
            // The platform geocoder may return null when there are no matches
            if (list == null || list.isEmpty()) {
                return null;
            }
            // Only the first result counts. A result lacking a latitude or a longitude returns
            // null, which callers treat the same as no match.
            Address addr = list.get(0);
            if (addr.hasLatitude() && addr.hasLongitude()) {
                return addr;
            }
            return null;
        }

        private Default() {
            throw new UnsupportedOperationException("do not instantiate");
        }
    }

    Address geocode(FormattedAddress formattedAddress) throws ContactGeolocationException;

    Address reverseGeocode(double latitude, double longitude) throws ContactGeolocationException;
}

/*
 * MapsException that puts the coordinates in its message. For example, 95.0 and 10.5 give
 * "Lat/long out of bounds: 95.0,10.5". accept dispatches to the matching visit overload.
 */
package com.amazon.geo.client.maps;

public class ReverseGeocodeOutOfBoundsException extends MapsException {
    public ReverseGeocodeOutOfBoundsException(double latitude, double longitude) {
        super("Lat/long out of bounds: "+ latitude + "," + longitude);
    }

    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}

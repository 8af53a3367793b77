package com.amazon.geo.client.maps.util.clickstream;

import com.amazon.geo.client.maps.search.model.Covers;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.transformer.RFC5870;
import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.BoundingBox;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Clickstream values are sometimes formatted differently than the application
 * uses internally. This class encapsulates this formatting so it can be used
 * throughout the application.
 */
public class ClickstreamTransformer {

    /**
     * Locale.US fixes '.' as the decimal separator. Under a locale that uses a decimal comma, it
     * would collide with the comma between latitude and longitude. NumberFormat is not
     * synchronized, so one transformer must not format from several threads at once.
     */
    private final NumberFormat mLatLongFormatter = NumberFormat.getInstance(Locale.US);

    public ClickstreamTransformer() {
        // Bumping the num max digits (the default is 3) because it is hard to tell
        // in the clickstream events how far decimal precision they are. For
        // example: was lat/long 53.0206 (only caring about decimal precision to the
        // thousands place) and the we rounded down to 53 or was lat/long
        // 53.00023 and the we rounded down to 53.
        mLatLongFormatter.setMaximumFractionDigits(8);
    }

    /**
     * A helper method to output a list of places appropriate for the
     * clickstream. Only places that have covers are included.
     *
     * @param places
     *          a list of places.
     * @return map of properties of places.
     */
    public List<Map<String, String>> convert(final List<Place> places) {
        List<Map<String, String>> placeIdList = new ArrayList<Map<String, String>>();
        // places must not be null. Entries without covers are skipped, so the result can be
        // shorter than the input and positions need not line up.
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).getCovers() != null) {
                placeIdList.add(Covers.getMap(places.get(i).getCovers()));
            }
        }
        return placeIdList;
    }

    /**
     * @param location
     *          a geo point.
     * @return a clickstream representation of the geo point.
     */
    public String convert(final GeoPoint location) {
        return location == null ? null : RFC5870.asUri(location);
    }

    /**
     * @param viewport
     *          a viewport.
     * @return a clickstream representation of the viewport.
     */
    public String convert(final Viewport viewport) {
        return viewport == null ? null : RFC5870.asUri(viewport);
    }

    /**
     * @param a9Action
     *          the A9Action enum.
     * @return a clickstream representation of the A9Action.
     */
    public String convert(final A9Actions a9Action) {
        return a9Action == null ? null : a9Action.name();
    }

    /**
     * @param latlong
     *          an array containing a latitude and longitude.
     * @return a clickstream representation of this lat/long.
     */
    public String convert(final double[] latlong) {
        // latlong must not be null. Any length other than 2 gives null. Fractions round to 8
        // digits with half-even rounding. For example, {53.000234567891, -122.5} becomes
        // "geo:53.00023457,-122.5", with no trailing zeros.
        return latlong.length != 2 ? null : "geo:" + mLatLongFormatter.format(latlong[0])
            + "," + mLatLongFormatter.format(latlong[1]);
    }

    public String convert(final MapProjector mapProjector, final BoundingBox bb) {
        // Returns null if either argument is null.
        return mapProjector == null || bb == null ? null : RFC5870.asUri(mapProjector, bb);
    }
}

package com.amazon.geo.client.renderer.location;

import com.amazon.geo.client.renderer.math.BoundingBox;

/**
 * A {@link MapProjector} that converts between latitude/longitude and offset, scaled EPSG 3857 world coordinates.
 */
public class GeographicProjector implements MapProjector {

    /**
     * The size of the world in world units
     */
    private final float mWorldSize;

    /**
     * The number of 3857 meters per world unit
     */
    private final float mScaleFactor;

    /**
     * The 3857 easting of the world space origin
     */
    private final double mEasting;

    /**
     * The 3857 northing of the world space origin
     */
    private final double mNorthing;

    /**
     * None of the values are validated. A scaleFactor of zero makes the forward projection divide
     * by zero.
     */
    public GeographicProjector(float worldSize, float scaleFactor, double easting, double northing) {
        mWorldSize = worldSize;
        mScaleFactor = scaleFactor;
        mEasting = easting;
        mNorthing = northing;
    }
    /**
     * Converts a latitude/longitude to world coordinates as represented in EPSG 3857 space.
     *
     * @param latitude
     *          In degrees.
     * @param longitude
     *          In degrees
     * @return world space coordinates
     */
    @Override
    public double[] latLonTo3857World(final double latitude, final double longitude) {
        // Meters per degree of longitude at the equator
        double xWorld = 111319.49079327358
                * longitude;
        // This is spherical Mercator, y = R * ln(tan(pi/4 + lat/2)). Latitude 0 gives 0, and
        // latitudes of +/-90 give infinite values because nothing is clipped here.
        double yWorld = RADIUS_OF_EARTH
                * Math.log(Math.tan(Math.PI / 180.0 * (45.0 + latitude / 2.0)));
        // The origin offset is removed first and the result is then scaled: world = (meters -
        // origin) / meters per unit. This is the reverse of world3857ToLatLong.
        xWorld -= mEasting;
        yWorld -= mNorthing;
        xWorld /= mScaleFactor;
        yWorld /= mScaleFactor;
        return new double[] {xWorld, yWorld};
    }

    /**
     * Converts a latitude/longitude to world coordinates as represented in EPSG 3857 space.
     *
     * @param pt
     *            The {@link GeoPoint}.
     * @return world space coordinates
     */
    @Override
    public double[] latLonTo3857World(GeoPoint pt) {
        return latLonTo3857World(pt.getLatitude(), pt.getLongitude());
    }

    /**
     * Converts a point defined as EPSG3857 coordinates to lat,long
     *
     * @param x
     *            the x coordinate of the point (world coordinate space)
     * @param y
     *            the y coordinate of the point (world coordinate space)
     * @return an array with element 0 representing latitude and 1 representing longitude
     */
    @Override
    public double[] world3857ToLatLong(final double x, final double y) {
        // Input is clamped to [0, mWorldSize], so points outside the world map to its edge.
        final double xClipped = Math.min(Math.max(x, 0), mWorldSize);
        final double yClipped = Math.min(Math.max(y, 0), mWorldSize);
        double easting = xClipped * mScaleFactor;
        double northing = yClipped * mScaleFactor;
        easting += mEasting;
        northing += mNorthing;
        // This is the inverse of the forward x: lon = x / R in radians, then converted to degrees.
        double longitude = easting / RADIUS_OF_EARTH * 180 / Math.PI;
        // Half the equatorial circumference, in meters
        double latitude = northing / 2.003750834E7 * 180;
        // This is the inverse Mercator, lat = 2 * atan(e^(y/R)) - pi/2. The step above rescales
        // northing so that PI * latitude / 180 equals y / R.
        latitude = 180 / Math.PI * (2 * Math.atan(Math.exp(Math.PI * latitude / 180)) - Math.PI / 2);
        double[] latlong = {
                clipLatitude(latitude),
                clipLongitude(longitude)};
        return latlong;
    }

    /**
     * Creates a bounding box from two lat-long coordinates.
     *
     * @param topLeftMost
     *            The top-left-most lat-long coordinates (minX, minY)
     * @param bottomRightMost
     *            The bottom-right-most lat-long coordinates (maxX, maxY)
     *
     * @return A {@link BoundingBox} in world coordinates
     */
    @Override
    public BoundingBox createBoundingBox(GeoPoint topLeftMost, GeoPoint bottomRightMost) {
        final double[] topLeft = latLonTo3857World(topLeftMost.getLatitude(),
                topLeftMost.getLongitude());
        final double[] bottomRight = latLonTo3857World(bottomRightMost.getLatitude(),
                bottomRightMost.getLongitude());
        // The y of the bottom-right corner is passed before the y of the top-left corner. The
        // argument order must match the BoundingBox constructor.
        return new BoundingBox(topLeft[0], bottomRight[0], bottomRight[1], topLeft[1]);
    }

    /**
     * Clips the provided longitude to within [-180, 180]
     */
    @Override
    public double clipLongitude(double lng) {
        return Math.max(MIN_LONGITUDE, Math.min(MAX_LONGITUDE, lng));
    }

    /**
     * Clips the provided latitude to within [-90, 90]
     */
    @Override
    public double clipLatitude(double lat) {
        return Math.max(MIN_LATITUDE, Math.min(MAX_LATITUDE, lat));
    }

    /**
     * Checks if the provided latitude / longitude is within the world value space
     *
     * @param lat
     *            The latitude.
     * @param lng
     *            The longitude.
     *
     * @return {@code true} if the value is within the map, {@code false} otherwise.
     */
    @Override
    public boolean isWithinMap(double lat, double lng) {
        // Compare against the lat/long of the world's minimum and maximum corners.
        double mapMinLatLong[] = world3857ToLatLong(0, 0);
        // The world bounds are recomputed on each call. Since the inverse clamps, corner (0,0)
        // gives the minimum lat/lon when scaleFactor is positive.
        double mapMaxLatLong[] = world3857ToLatLong(mWorldSize, mWorldSize);
        return lat >= mapMinLatLong[0] && lat <= mapMaxLatLong[0] && lng >= mapMinLatLong[1]
                && lng <= mapMaxLatLong[1];
    }
}

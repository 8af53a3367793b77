package com.amazon.geo.client.renderer.location;

import com.amazon.geo.client.renderer.math.BoundingBox;

/**
 * Conversion mechanism that converts latitude and longitude to the corresponding "world"
 * coordinates of a map, as defined by EPSG 3857, and back.
 */
public interface MapProjector {

    /**
     * The semi-major axis, in meters, of the Earth.
     */
    public static final double RADIUS_OF_EARTH = 6378137.0;

    /**
     * The minimum latitude value, in degrees
     */
    public static final double MIN_LATITUDE = -90.0;

    /**
     * The maximum latitude value, in degrees
     */
    public static final double MAX_LATITUDE = +90.0;

    /**
     * The minimum longitude value, in degrees
     */
    public static final double MIN_LONGITUDE = -180.0;

    /**
     * The maximum longitude value, in degrees
     */
    public static final double MAX_LONGITUDE = +180.0;

    /**
     * Converts a latitude/longitude to world coordinates as represented in EPSG 3857 space
     *
     * @param latitude In degrees.
     * @param longitude In degrees
     * @return world space coordinates (x, y)
     */
    public double[] latLonTo3857World(double latitude, double longitude);

    /**
     * Converts a latitude/longitude to world coordinates as represented in EPSG 3857 space
     *
     * @param pt The {@link GeoPoint}.
     * @return world space coordinates
     */
    public double[] latLonTo3857World(GeoPoint pt);

    /**
     * Converts a point defined as EPSG3857 coordinates to lat,long
     *
     * @param x the x coordinate of the point (world coordinate space)
     * @param y the y coordinate of the point (world coordinate space)
     * @return an array with element 0 representing latitude and 1 representing
     *         longitude
     */
    public double[] world3857ToLatLong(double x, double y);

    /**
     * Creates a bounding box from two lat-long coordinates.
     *
     * @param topLeftMostTemp The top-left-most lat-long coordinates (minX, minY)
     * @param bottomRightMostTemp The bottom-right-most lat-long coordinates (maxX, maxY)
     */
    public BoundingBox createBoundingBox(GeoPoint topLeftMostTemp, GeoPoint bottomRightMostTemp);

    /**
     * Clips the provided longitude to within [-180, 180]
     *
     * @param lng The longitude to clip
     * @return The clipped value
     */
    public double clipLongitude(double lng);

    /**
     * Clips the provided latitude to within [-90, 90]
     *
     * @param lat The latitude to clip
     * @return The clipped value
     */
    public double clipLatitude(double lat);

    /**
     * Checks if the provided latitude / longitude is within the world value space.
     *
     * @param lat The latitude
     * @param lng The longitude
     * @return {@code true} if the value is within the map, {@code false} otherwise.
     */
    public boolean isWithinMap(double lat, double lng);
}

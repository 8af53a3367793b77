package com.amazon.geo.client.maps.util;

import com.amazon.geo.client.renderer.MapControl;

/**
 * Utils associated with zoom levels.
 */
public class ZoomLevelUtils {
    public static final int MIN_ANDROID_DEPTH_LEVEL = 0;
    public static final int MAX_ANDROID_DEPTH_LEVEL = 22;

    private static final double EARTH_RADIUS_METERS = 6378137;
    private static double METERS_PER_PIXEL_LATITUDE = 37.7;

    /**
     * Get the resolution for a given depth level taking into the latitude
     * of the view bounds
     *
     * @param depthLevel depth level
     * @return the resolution in meters per pixel
     */
    public static double getMetersPerPixelResolution(int depthLevel) {
        // Clamped to 0..22 here only; getZfromDepthLevel passes its level through unclamped.
        int depthLevelBounded = depthLevel;
        if (depthLevel < MIN_ANDROID_DEPTH_LEVEL) {
            depthLevelBounded = MIN_ANDROID_DEPTH_LEVEL;
        } else if (depthLevel > MAX_ANDROID_DEPTH_LEVEL) {
            depthLevelBounded = MAX_ANDROID_DEPTH_LEVEL;
        }
        // The constant is used as a latitude in degrees. At depth 0: 2π·6378137/512 ≈ 78,271.5
        // m/px, and times cos(37.7°) ≈ 0.791 this gives ≈ 61,930.
        return (Math.cos(METERS_PER_PIXEL_LATITUDE * Math.PI / 180) * getResolution(depthLevelBounded));
    }

    /**
     * Get the Z value for a given depth level
     *
     * @param mapControl The MapControl the controls to camera
     * @param depthLevel the depth level
     * @return Z value
     */
    public static double getZfromDepthLevel(MapControl mapControl, int depthLevel) {
        double metersPerPixel = getResolution(depthLevel);
        double worldWidthPerPixel3857 = metersPerPixel / mapControl.getMapDescriptor().getScaleFactor();
        return mapControl.getCamera().getZFromWorldPerScreen(worldWidthPerPixel3857);
    }

    /**
     * Get the Z value for a given depth level
     *
     * @param mapControl The MapControl the controls to camera
     * @param depthLevel the double version of the depth level
     * @return Z value
     */
    public static double getZfromDepthLevel(MapControl mapControl, double depthLevel) {
        double metersPerPixel = getResolution(depthLevel);
        double worldWidthPerPixel3857 = metersPerPixel / mapControl.getMapDescriptor().getScaleFactor();
        return mapControl.getCamera().getZFromWorldPerScreen(worldWidthPerPixel3857);
    }

    /**
     * Get the resolution for a given depth level (20=mz20, 21=mz21)
     *
     * @param depthLevel the depth level
     * @return the resolution in meters per pixel
     */
    private static double getResolution(int depthLevel) {
        // Equator circumference over map width in pixels, e.g. depth 1: 40,075,016.7 / 1024 ≈
        // 39,135.8 m/px.
        return (2 * Math.PI * EARTH_RADIUS_METERS) / getMapSize(depthLevel);
    }

    /**
     * Get the resolution for a given depth level (20=mz20, 21=mz21)
     *
     * @param depthLevel the double version of the depth level
     * @return the resolution in meters per pixel
     */
    private static double getResolution(double depthLevel) {
        return (2 * Math.PI * EARTH_RADIUS_METERS) / getMapSize(depthLevel);
    }

    /**
     * We produce tiles that contain 512x512 pixels of areas on the Earth
     * at a given depth level. Compute the number of pixels required to
     * draw the corresponding area at depth level mz21 (more fine grained).
     *
     * @param depthLevel the depth level
     * @return number of pixels to draw the corresponding area at depth level
     * mz21
     */
    private static float getMapSize(int depthLevel) {
        // A long shift avoids int overflow: at depth 22, 512 << 22 = 2^31, which exceeds
        // Integer.MAX_VALUE. Powers of two convert to float exactly. The shift count uses only its
        // low 6 bits.
        return 512L << depthLevel; // equivalent to (float) (512 * Math.pow(2,
        // depthLevel))
    }

    /**
     * We produce tiles that contain 512x512 pixels of areas on the Earth
     * at a given depth level. Compute the number of pixels required to
     * draw the corresponding area at depth level mz21 (more fine grained).
     *
     * @param depthLevel the double version of the depth level
     * @return number of pixels to draw the corresponding area at depth level
     * mz21
     */
    private static double getMapSize(double depthLevel) {
        // Fractional levels scale smoothly, e.g. 0.5 gives 512·√2 ≈ 724.1. At whole levels this
        // matches the int version.
        return 512.0 * Math.pow(2, depthLevel);
    }
}

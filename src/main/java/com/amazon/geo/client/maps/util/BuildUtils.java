package com.amazon.geo.client.maps.util;

import android.app.Activity;
import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provides static utility methods around the {@link android.os.Build} class.
 */
public class BuildUtils
{
    public static final String MANUFACTURER_AMAZON = "Amazon";
    /**
     * Product name for UK builds
     */
    private final static String UK_PRODUCT = "anise";
    /**
     * Product name for German builds
     */
    private final static String DE_PRODUCT = "caraway";

    /**
     * Is this a European build?
     * 
     * @return true if a European build, false if not)
     */
    public static boolean isEuropeanBuild()
    {
        // Exact, case-sensitive match on the product name.
        return (UK_PRODUCT.equals(Build.PRODUCT)) || (DE_PRODUCT.equals(Build.PRODUCT));
    }

    /**
     * Device names of Amazon gen 6 devices
     */
    public static final HashSet<String> GEN6_DEVICES = new HashSet<String>(Arrays.asList("apollo", "thor",
            "soho"));

    /**
     * Is this an Amazon gen 6 device?
     *
     * @param activity
     *
     * @return true if an Amazon gen 6 device, false otherwise.
     */
    public static boolean isDeviceGen6(Activity activity)
    {
        String device = Build.DEVICE;
        // Both the manufacturer and the device name must match exactly, case-sensitively.
        return (MANUFACTURER_AMAZON.equals(Build.MANUFACTURER) && GEN6_DEVICES.contains(device));
    }

}

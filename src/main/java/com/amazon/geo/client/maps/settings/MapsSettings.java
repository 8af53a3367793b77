package com.amazon.geo.client.maps.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MetricSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for accessing Maps Settings.
 * 
 */
public class MapsSettings {
    /** Name of SharedPreferences file containing all settings. */
    public static final String SETTINGS_FILE = "SettingsFile";

    /** Countries that typically use Imperial measurements. */
    private static final List<String> IMPERIAL_COUNTRIES;

    static {
        // Entries are compared to Locale.getCountry(), which gives uppercase two-letter codes or
        // an empty string. A locale with no country therefore maps to metric.
        List<String> impCountries = new ArrayList<String>(4);
        impCountries.add("US");
        impCountries.add("GB");
        impCountries.add("LR");
        impCountries.add("MM");
        IMPERIAL_COUNTRIES = Collections.unmodifiableList(impCountries);
    }

    /**
     * Retrieves the distance unit system setting.
     * 
     * @param context
     *            The application context.
     * @return The distance unit system setting.
     */
    public static MetricSystem getDistanceUnitSystem(Context context) {
        SharedPreferences settingsFile = context.getSharedPreferences(SETTINGS_FILE, 0);
        String key = context.getString(R.string.settings_distanceunit_key);
        // The setting is stored as the enum constant name, and an absent key means AUTOMATIC.
        // valueOf throws if the stored string names no constant, so renaming a constant breaks
        // saved settings.
        String valueName = settingsFile.getString(key, SettingsActivity.DistanceSetting.AUTOMATIC.name());
        SettingsActivity.DistanceSetting setting = SettingsActivity.DistanceSetting.valueOf(valueName);
        switch (setting) {
        case AUTOMATIC:
            // Follows the device's default locale at each call, e.g. en_US gives imperial and
            // en_CA gives metric.
            return getDistanceUnitSystemForLocale(Locale.getDefault());
        case IMPERIAL:
            return MetricSystem.IMPERIAL;
        case METRIC:
        default:
            return MetricSystem.METRIC;
        }
    }

    /**
     * Gets the typical distance measurement for a country.
     * 
     * @param locale
     *            The locale.
     * @return The typical distance measurement for a country
     */
    public static MetricSystem getDistanceUnitSystemForLocale(Locale locale) {
        boolean imperial = IMPERIAL_COUNTRIES.contains(locale.getCountry());
        return (imperial) ? MetricSystem.IMPERIAL : MetricSystem.METRIC;
    }

    /**
     * Prevent construction of this utility class.
     */
    private MapsSettings() {
        // This class is non-instantiable.
    }
}

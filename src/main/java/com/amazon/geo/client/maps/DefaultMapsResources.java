/*
 * Wraps an Android Resources object and reads numeric, boolean and array values by parsing the
 * text of string resources. Integer and int-array lookups can also fall back to real typed
 * resources. The lifecycle callbacks are empty, so the only state is the Resources given at
 * construction. The static helpers collect knob fields by reflection: a generated resource inner
 * class is loaded by name, and each public field whose id lies strictly between two marker ids is
 * kept. getKnobs runs this once for string resources and once for integer resources.
 */
package com.amazon.geo.client.maps;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.amazon.geo.client.maps.util.MapsLog;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DefaultMapsResources implements MapsResources {

    /**
     * Set once in the constructor and returned unchanged by getResources; every lookup reads from
     * it.
     */
    private final Resources mRealResources;

    private static final String TAG = MapsLog.getTag(DefaultMapsResources.class);

    public DefaultMapsResources(Resources res) {
        mRealResources = res;
    }

    @Override
    public final Resources getResources() {
        return mRealResources;
    }

    @Override
    public int getInteger(int resId) {
        int value;
        // A string resource holding "42" parses to 42. If the id is not a string, or its text is
        // not a decimal int, the exception is swallowed and the id is read as an integer resource
        // instead, which can itself throw.
        try {
            String val = mRealResources.getString(resId);
            value = Integer.parseInt(val);
        } catch (Exception ex) {
            MapsLog.verbose(TAG, "tried to get an int from string resources and failed, " + "trying int resources.", ex);

            value = mRealResources.getInteger(resId);
        }
        return value;
    }

    @Override
    public float getFloat(int resId) {
        // Only string resources are read: "1.5" parses to 1.5f, while non-numeric text throws
        // NumberFormatException with no fallback.
        String val = mRealResources.getString(resId);
        return Float.parseFloat(val);
    }

    @Override
    public double getDouble(int resId) {
        String val = mRealResources.getString(resId);
        return Double.parseDouble(val);
    }

    @Override
    public boolean getBoolean(int resId) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "1" or "yes" both
        // give false.
        String val = mRealResources.getString(resId);
        return Boolean.parseBoolean(val);
    }

    @Override
    public int[] getIntArray(int resId) {
        String val = mRealResources.getString(resId);
        if (val != null) {
            // Text such as "1, 2,3" splits into three parts, and trimming each gives {1, 2, 3}. An
            // empty string splits into one empty part, and parsing that throws
            // NumberFormatException.
            String[] values = val.split(",");
            int[] result = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = Integer.parseInt(values[i].trim());
            }
            return result;
        } else {
            // Taken when getString yields null; the id is then read as an integer-array resource.
            return mRealResources.getIntArray(resId);
        }
    }

    @Override
    public float[] getFloatArray(int resId) {
        String val = mRealResources.getString(resId);
        if (val != null) {
            String[] values = val.split(",");
            float[] result = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = Float.parseFloat(values[i].trim());
            }
            return result;
        } else {
            // Unlike getIntArray, a null string gives a null result rather than a typed array
            // lookup.
            return null;
        }
    }

    @Override
    public float getDimension(int resId) {
        return mRealResources.getDimension(resId);
    }

    @Override
    public String getString(int resId) {
        return mRealResources.getString(resId);
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // do nothing
    }

    @Override
    public void onLowMemory() {
        // do nothing
    }

    @Override
    public void onTrimMemory(final int level) {
        // do nothing
    }

    /**
     * Reads a static int field as a resource id. A non-static or inaccessible field is logged and
     * reported as 0, so extractKnobs drops it whenever resIdStart is 0 or more.
     */
    private static int getResourceId(Field field) {
        int knob = 0;
        try {
            knob = field.getInt(null);
        } catch (IllegalArgumentException e) {
            MapsLog.verbose(TAG, MessageFormat.format("Resource field {0} should be static.", field.getName()));
        } catch (IllegalAccessException e) {
            MapsLog.verbose(TAG, MessageFormat.format("Resource field {0} should be public.", field.getName()));
        }
        return knob;
    }

    /**
     * Both bounds are exclusive, so the marker ids themselves are never added: with bounds 10 and
     * 14, only ids 11 to 13 qualify. If the class cannot be loaded, the failure is logged and
     * nothing is appended.
     */
    public static void extractKnobs(List<Field> appendTo, String resInnerClass, ClassLoader classLoader,
            final int resIdStart, final int resIdEnd) {

        Class<?> resClass;
        try {
            resClass = classLoader.loadClass(resInnerClass);
        } catch (ClassNotFoundException e) {
            MapsLog.error(TAG, "Failed to load resource inner class to extract knobs: " + resInnerClass, e);
            return;
        }

        // getFields returns only public fields, including inherited ones, in no guaranteed order,
        // so the list follows reflection order, not id order.
        for (Field f : resClass.getFields()) {
            int knob = getResourceId(f);
            if (knob > resIdStart && knob < resIdEnd) {
                appendTo.add(f);
            }
        }
    }

    /**
     * Collects the string and integer resources lying strictly between the first and last knob markers.
     */
    @Override
    public List<Field> getKnobs() {
        ArrayList<Field> knobs = new ArrayList<Field>();

        // Both passes append to one list, strings first. The marker ids come from the common R
        // class, while the fields scanned belong to this package's generated R class.
        extractKnobs(knobs, "com.amazon.geo.client.maps.R$string", DefaultMapsResources.class.getClassLoader(),
                com.amazon.geo.client.maps.common.R.string.knobs_first_knob,
                com.amazon.geo.client.maps.common.R.string.knobs_last_knob);

        extractKnobs(knobs, "com.amazon.geo.client.maps.R$integer", DefaultMapsResources.class.getClassLoader(),
                com.amazon.geo.client.maps.common.R.integer.knobs_first_knob,
                com.amazon.geo.client.maps.common.R.integer.knobs_last_knob);

        return knobs;
    }
}

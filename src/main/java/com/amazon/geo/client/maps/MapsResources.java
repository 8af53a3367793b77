package com.amazon.geo.client.maps;

import android.content.res.Resources;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Maps resources class.
 */
@RegisteredComponent("comp.app.geo.mapsresources")
public interface MapsResources extends ApplicationComponent {

    /** Gets string from resource */
    String getString(int resourceId);

    /** Gets int from resource */
    int getInteger(int resourceId);

    /** Gets int array from resource */
    int[] getIntArray(int resourceId);

    /** Gets float from resource */
    float getFloat(int resourceId);

    /** Gets double from resource */
    double getDouble(int resourceId);

    /** Gets float array from resource */
    float[] getFloatArray(int resourceId);

    /** Gets float dimension from resource */
    float getDimension(int resourceId);

    /** Gets boolean from resource */
    boolean getBoolean(int resourceId);

    /** Gets resources object */
    Resources getResources();

    /** Gets knob fields */
    public List<Field> getKnobs();

}

package com.amazon.geo.client.maps.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

import java.text.MessageFormat;

/**
 * Changes the {@link ActivityInfo#screenOrientation screen orientation} of the {@link Activity Android
 * activity}.
 */
@RegisteredComponent("comp.app.geo.orientationconfiguration")
public class ActivityScreenOrientationConfiguration extends ApplicationComponentAdapter
{
    static final String TAG = MapsLog.getTag(ActivityScreenOrientationConfiguration.class);

    /**
     *         Writes the {@link R.string#application_screen_orientation} value specified in mapsResources
     *         into the {@link Activity#setRequestedOrientation(int) requested screen orientation} of this activity.
     */
    public void setActivityOrientation(Activity activity)
    {
        // Uses the application-wide orientation resource.
        setActivityOrientation(activity, R.string.application_screen_orientation);
    }

    /**
     * 
     *         Writes the given Resource ID's value specified in mapsResources mapsResources into the
     *         {@link Activity#setRequestedOrientation(int) requested screen orientation} of this activity.
     */
    public void setActivityOrientation(Activity activity, int screenOrientation)
    {
        // The resource string must name an ActivityInfo field, e.g. "SCREEN_ORIENTATION_PORTRAIT",
        // which is resolved by reflection. A null or blank value leaves the orientation unchanged.
        // An unknown or unreadable name only logs a warning and never throws.
        MapsResources resources = Required.from(activity, MapsResources.class);

        String orientationName = resources.getString(screenOrientation);

        // This if has no braces. The whole try/catch is its only body.
        if ((orientationName != null) && (orientationName.trim().length() != 0))
            try
            {
                MapsLog.debug(TAG, "Changing activity screen orientation to " + orientationName);
                activity.setRequestedOrientation(ActivityInfo.class.getField(orientationName).getInt(null));
            }
            catch (NoSuchFieldException e)
            {
                MapsLog.warn(TAG, MessageFormat.format(
                        "application_screen_orientation {0} is not a valid ActivityInfo constant.",
                        orientationName));
            }
            catch (IllegalArgumentException e)
            {
                MapsLog.warn(TAG, MessageFormat.format("application_screen_orientation value {0} is not valid.",
                        orientationName));
            }
            catch (IllegalAccessException e)
            {
                MapsLog.warn(TAG, MessageFormat.format("application_screen_orientation value {0} is not valid.",
                        orientationName));
            }

    }


}

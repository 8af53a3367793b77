package com.amazon.geo.client.maps.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.MapsApplication;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

/**
 * Theme related utility class, Used to determine the theme to apply to an Activity.
 */
@RegisteredComponent("comp.app.geo.themeoverrridehelper")
public final class ActivityThemeOverrideHelper extends ApplicationComponentAdapter
{
    public static final String TAG = MapsLog.getTag(ActivityThemeOverrideHelper.class);
    /**
     * Intent extra holding a style resource ID. 0 or absent means no override.
     */
    public static final String EXTRAS_KEY_THEME_OVERRIDE = "MapsAppActivity_ThemeOverride";

    /**
     * Applies the theme passed in the intent extras, or else the user overridden theme, to the activity.
     */
    public void applyThemeOverrideOnCreate(Activity activity)
    {
        // check if caller already specified the theme
        int themeID = 0;
        // A theme given in the intent takes precedence over the theme named in the Maps resources.
        final Bundle extras = activity.getIntent().getExtras();
        if (extras != null)
        {
            // Note that this will return 0 if the key is not found
            themeID = extras.getInt(EXTRAS_KEY_THEME_OVERRIDE);
        }

        // if the Activity wasn't provided an override, then look for an overriding
        // theme setting in the Maps Resources
        if (themeID == 0)
        {
            final Application application = activity.getApplication();
            // Only a MapsApplication supplies the Maps resources the fallback lookup needs.
            if (application instanceof MapsApplication)
            {
                themeID = getUserThemeOverride(application);
            }
        }

        // set the theme if we found an override
        if (themeID != 0)
        {
            activity.setTheme(themeID);
        }
    }

    /**
     * @param application
     *            the application context {@link Application}
     * @return The user overridden theme.
     */
    public int getUserThemeOverride(final Application application)
    {
        int result = 0;

        // Returns 0, meaning keep the default theme, when the application is not a
        // MapsApplication, no theme name resolves, or the name is not a field of R.style.
        if (application instanceof MapsApplication)
        {
            final MapsResources resources = ((MapsApplication) application).getMapsResources();

            String themeName = resources.getString(R.string.application_theme_non_euclid);
            // The non-euclid theme is used only when it is non-empty and the euclid flag is false.
            // Otherwise application_theme applies.
            if ((themeName == null) || themeName.isEmpty() || resources.getBoolean(R.string.application_euclid_enabled))
            {
                themeName = resources.getString(R.string.application_theme);
            }
            // return 0 to keep default theme
            if ((themeName != null) && !themeName.isEmpty())
            {
                try
                {
                    // Class.getField throws NoSuchFieldException for an unknown name rather than
                    // returning null. That case is caught below.
                    if (R.style.class.getField(themeName) != null)
                    {
                        result = R.style.class.getField(themeName).getInt(null);
                    }
                }
                catch (final IllegalArgumentException e)
                {
                    MapsLog.verbose(TAG, "Theme override error:  Non static style field?");
                }
                catch (final NoSuchFieldException e)
                {
                    MapsLog.verbose(TAG, "Theme override error:  Theme does not exist.");
                }
                catch (final IllegalAccessException e)
                {
                    MapsLog.verbose(TAG, "Theme override error:  Private style field?");
                }
            }
        }
        return result;
    }

    /**
     * Sets the theme on the application context, and only when an override resolves.
     */
    public void setApplicationTheme(final Application application)
    {
        final int userOverridenTheme = this.getUserThemeOverride(application);
        if (userOverridenTheme != 0)
        {
            application.getApplicationContext().setTheme(userOverridenTheme);
        }
    }
}

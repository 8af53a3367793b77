package com.amazon.geo.client.maps.routing;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

/**
 *	This class encapsulates the keys and implementation details for managing the accepted state of the
 *	Routing Disclaimer screen.  If user accepts the disclaimer, it will not be shown again.
 * 
 */
public class DisclaimerPreference
{

	private static final String PREF_DISCLAIMER_ACKNOWLEDGED = "disclaimerAcknowledged";
	
    /**
     * This is also the preferences file name, so renaming the class makes a previously accepted
     * disclaimer show again.
     */
    public static final String PREFS_NAME = DisclaimerPreference.class.getSimpleName();
    

    public static boolean showDisclaimerScreenAtStartup(final Context context, final MapsResources mapsResources)
    {
        // The disclaimer shows only when the resource flag is on and no acceptance is stored. A
        // missing key reads as false, so a fresh install shows it.
        return mapsResources.getBoolean(R.string.routing_show_disclaimer) && 
        		!context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0).getBoolean(PREF_DISCLAIMER_ACKNOWLEDGED, false);
    }

    public static void disclaimerAccepted(final Context context)
    {
        // We need an Editor object to make preference changes.
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Mode 0 is private. apply below updates memory at once and writes to disk in the
        // background.
        editor.putBoolean(PREF_DISCLAIMER_ACKNOWLEDGED, true);

        // Commit the edits
        editor.apply();
    }
    
}

package com.amazon.geo.client.maps.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapControlService;

/**
 * This class is intended to set the ThrottleFPS setting of the MapControlService to reflect
 * messages from the system on a broadcast Intent called "amazon.thermal.info". These messages
 * include thermal mitigation levels indicating if the system is thermally throttling and as a result
 * if we should set fps setting to its lowest to reduce rendering costs.
 * 
 */
public class ThrottlingNotificationReceiver extends BroadcastReceiver {

    private static final String CURRENT_KEY = "currentMitigation";

    private static final String ACTION_NAME = "amazon.thermal.info";

    private static final String PENDING_KEY = "pendingMitigation";

    /** Tag for logging. */
    private static final String TAG = MapsLog.getTag(ThrottlingNotificationReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        MapsLog.info(TAG, "Received Throttling Intent");
        // Any other action is ignored without changing the throttle.
        if (!ACTION_NAME.equals(intent.getAction())) {
            // do nothing if we don't match the action we are looking for
            return;
        } else {
            Bundle extras = intent.getExtras();
            // Both the current and pending levels are required; otherwise nothing changes.
            if (extras == null || !extras.containsKey(PENDING_KEY)
                    || !extras.containsKey(CURRENT_KEY)) {
                MapsLog.error(TAG, "Received throttling intent but no extra information");
            } else {
                // If the map service is not present, the broadcast only produces a log entry.
                MapControlService mapService = Optional.from(context, MapControlService.class);
                if (mapService == null) {
                    MapsLog.error(TAG, "Cannot find MapService when attempting to throttle!");
                } else {
                    // Throttling wins over unthrottling. If either the current or the pending
                    // level is MEDIUM or HIGH, fps is throttled, e.g. current LOW with pending
                    // HIGH. Comparisons are case-sensitive.
                    if (extras.getString(CURRENT_KEY).equals("MEDIUM")
                            || extras.getString(CURRENT_KEY).equals("HIGH")
                            || extras.getString(PENDING_KEY).equals("MEDIUM")
                            || extras.getString(PENDING_KEY).equals("HIGH")) {
                        // we should throttle
                        MapsLog.info(TAG,
                                "Received thermal notification of MEDIUM or HIGH, throttling fps");
                        mapService.setThrottledFPS(true);
                    } else if (extras.getString(CURRENT_KEY).equals("NONE")
                            || extras.getString(CURRENT_KEY).equals("LOW")
                            || extras.getString(PENDING_KEY).equals("NONE")
                            || extras.getString(PENDING_KEY).equals("LOW")) {
                        // we should NOT throttle
                        MapsLog.info(TAG, "Received thermal notification of NONE or LOW, no "
                                + "throttling fps");
                        // Reached only when neither level is MEDIUM or HIGH and at least one is
                        // NONE or LOW, e.g. current NONE with an unrecognised pending value.
                        mapService.setThrottledFPS(false);
                    } else {
                        // Only when both levels are unrecognised is the existing throttle state
                        // kept.
                        MapsLog.error(TAG,
                                "Received unknown thermal notification, leaving throttle untouched");
                    }
                }
            }
        }
    }

}

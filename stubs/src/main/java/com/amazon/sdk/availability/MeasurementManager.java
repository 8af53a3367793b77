// Stand-in for the availability SDK's MeasurementManager: takes the client identity and writes each
// measurement to the Android log (tag "Measurement"), as there is no availability service.
package com.amazon.sdk.availability;

import android.content.Context;
import android.util.Log;

public class MeasurementManager {
    private static final String TAG = "Measurement";

    public void setIdentityInformation(Context context, String deviceType, String deviceSerial,
            String customerId, String marketplaceId, String countryOfResidence,
            String[] clientIds) {
    }

    public void putMeasurement(Context context, Measurement measurement) {
        Log.i(TAG, String.valueOf(measurement));
    }
}

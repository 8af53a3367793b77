// Stand-in for the availability SDK's factory: one shared MeasurementManager.
package com.amazon.sdk.availability;

public final class MeasurementManagerFactory {
    private static final MeasurementManager INSTANCE = new MeasurementManager();

    private MeasurementManagerFactory() {
    }

    public static MeasurementManager getMeasurementManager() {
        return INSTANCE;
    }
}

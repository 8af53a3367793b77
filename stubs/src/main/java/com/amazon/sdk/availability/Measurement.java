// Stand-in for the availability SDK's Measurement: one named value with its client and metadata.
package com.amazon.sdk.availability;

import java.util.LinkedHashMap;
import java.util.Map;

public class Measurement {
    private String mClientId;
    private String mClientVersion;
    private String mName;
    private double mValue;
    private final Map<String, String> mMetadata = new LinkedHashMap<String, String>();

    public Measurement setClientId(String clientId) {
        mClientId = clientId;
        return this;
    }

    public Measurement setClientVersion(String clientVersion) {
        mClientVersion = clientVersion;
        return this;
    }

    public Measurement setMeasurementName(String name) {
        mName = name;
        return this;
    }

    public Measurement setMeasurementValueNumber(double value) {
        mValue = value;
        return this;
    }

    public Measurement setMetadata(String key, String value) {
        mMetadata.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mClientId + "/" + mClientVersion + " " + mName + "=" + mValue + " " + mMetadata;
    }
}

/*
 * Records the Android Build device properties when an instance is constructed and exposes them
 * through getters. Jackson, through the @JsonSerialize annotation, takes property names from those
 * getters, such as device, model and brand. The values come from static Build constants that are
 * fixed for the running device, so separate instances hold equal values.
 */
package com.amazon.geo.client.maps.util.clickstream;

import android.os.Build;

import com.amazon.geo.client.maps.annotations.Immutable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
@Immutable
public class UserAgent {
    private final String mDevice = Build.DEVICE;
    private final String mManufacturer = Build.MANUFACTURER;
    private final String mModel = Build.MODEL;
    private final String mProduct = Build.PRODUCT;
    private final String mType = Build.TYPE;
    private final String mVersion = Build.VERSION.RELEASE;
    private final String mFingerprint = Build.FINGERPRINT;
    private final String mBrand = Build.BRAND;

    public String getDevice() {
        return mDevice;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getModel() {
        return mModel;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getType() {
        return mType;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getFingerprint() {
        return mFingerprint;
    }

    public String getBrand() {
        return mBrand;
    }
}

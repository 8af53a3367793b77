package com.amazon.geo.client.maps.demo;

import android.content.Context;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

/**
 * RetailDemoManager that takes demo mode only from resources, without the DemoManager API.
 */
public class DummyRetailDemoManager extends RetailDemoManager {
    /**
     * Read once from resources and never changed, so this manager never calls finishDemo on its
     * own.
     */
    private boolean mDemoMode;

    public DummyRetailDemoManager(Context applicationContext, MapsResources resources) {
        super(applicationContext);
        mDemoMode = resources.getBoolean(R.string.demo_mode);
    }

    @Override
    public boolean isDemoMode() {
        return mDemoMode;
    }
}

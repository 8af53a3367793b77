/*
 * Overrides two factory methods so the inherited startup registers platform-specific GeoLocation
 * and RetailDemoManager objects. CountryLocation then looks up and uses that GeoLocation.
 */
package com.amazon.geo.client.maps;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.geo.client.maps.demo.AmazonRetailDemoManager;
import com.amazon.geo.client.renderer.location.GeoLocationFireOs;

/**
 * Maps application for FireOs platform
 */
public class MapsApplicationFireOs extends MapsApplicationEac {
    @Override
    protected ApplicationComponent createGeoLocation() {
        return new GeoLocationFireOs(this);
    }

    @Override
    protected ApplicationComponent createRetailDemoManager() {
        return new AmazonRetailDemoManager(this, getMapsResources());
    }
}

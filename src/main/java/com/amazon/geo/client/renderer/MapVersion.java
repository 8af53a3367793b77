package com.amazon.geo.client.renderer;

import com.amazon.geo.client.maps.annotations.NativeAccess;

/**
 * The tile version of a map, as named by its tileset or world headers.
 */
public class MapVersion {

    @NativeAccess
    private final String mVersion;

    private MapVersion(final String version) {
        mVersion = version;
    }

    public static MapVersion fromString(final String version) {
        return new MapVersion(version);
    }

    @Override
    public String toString() {
        return mVersion;
    }
}

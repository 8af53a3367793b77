/*
 * Holds the settings of one tileset as final fields, all set by the constructor and only read back
 * through the getters. The settings are its id, the tile binary format version and the default
 * tile version. They also include the base, live traffic and dynamic server URLs, the live traffic
 * switch, the legacy PPI scale factor kept as text, the PPI the tileset was made for, and a dummy
 * flag.
 */
package com.amazon.geo.client.maps.versions;

/**
 * The set of map tiles the renderer uses: its id, the tile binary format, the tile version and the
 * servers it is fetched from.
 */
public class Tileset {

    private final String mTileSetId;
    private final int mTileBinaryFormatVersion;
    private final String mDefaultTileVersion;
    private final String mCloudFrontURL;
    private final String mLiveTrafficURL;
    private final boolean mLiveTrafficEnabled;
    private final String mDynamicServerURL;
    private final String mLegacyPPIScaleFactor;
    private final int mActualPPIForTileset;
    private final boolean mDummyTileset;

    /**
     * Stores the values as given, with no checks or defaults, so a null string or a PPI of 0
     * reaches the getters unchanged.
     */
    public Tileset(String tileSetId, int tileBinaryFormatVersion, String defaultTileVersion,
            String cloudFrontURL, String liveTrafficURL, boolean liveTrafficEnabled, String assetVersion,
            String dynamicServerURL, String legacyPPIScaleFactor, int actualPPIForTileset,
            boolean dummyTileset) {
        mTileSetId = tileSetId;
        mTileBinaryFormatVersion = tileBinaryFormatVersion;
        mDefaultTileVersion = defaultTileVersion;
        mCloudFrontURL = cloudFrontURL;
        mLiveTrafficURL = liveTrafficURL;
        mLiveTrafficEnabled = liveTrafficEnabled;
        mDynamicServerURL = dynamicServerURL;
        mLegacyPPIScaleFactor = legacyPPIScaleFactor;
        mActualPPIForTileset = actualPPIForTileset;
        mDummyTileset = dummyTileset;
    }

    public String getTileSetId() {
        return mTileSetId;
    }

    public int getTileBinaryFormatVersion() {
        return mTileBinaryFormatVersion;
    }

    public String getDefaultTileVersion() {
        return mDefaultTileVersion;
    }

    public String getCloudFrontURL() {
        return mCloudFrontURL;
    }

    public String getLiveTrafficURL() {
        return mLiveTrafficURL;
    }

    /**
     * Read on its own: nothing here ties it to getLiveTrafficURL, so it can be true while that URL
     * is null.
     */
    public boolean isLiveTrafficEnabled() {
        return mLiveTrafficEnabled;
    }

    public String getDynamicServerURL() {
        return mDynamicServerURL;
    }

    public String getLegacyPPIScaleFactor() {
        return mLegacyPPIScaleFactor;
    }

    public int getActualPPIForTileset() {
        return mActualPPIForTileset;
    }

    public boolean isDummyTileset() {
        return mDummyTileset;
    }
}

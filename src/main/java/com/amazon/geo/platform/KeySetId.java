package com.amazon.geo.platform;

/**
 * Identifiers for all possible key sets in the package.
 */
public enum KeySetId {
    /* Amazon key sets */
    AmazonTiles, // key set for Amazon tiles

    /* Nokia key sets */
    NokiaGeocoding, // key set for Geocoding calls to Nokia
    NokiaRouting, // key set for routing calls to Nokia
    NokiaSatellite, // key set to fetch satellite tiles from Nokia

    Feedback, // key set for the Feedback service

    /* TCS keys */
    TcsRouting,

    /* Traffic map keys */
    Traffic
}

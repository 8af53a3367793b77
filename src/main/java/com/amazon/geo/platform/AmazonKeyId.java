package com.amazon.geo.platform;

/**
 * Identifiers for individual Amazon keys.
 */

public enum AmazonKeyId {
    /**
     * valueOf matches these names exactly, including case.
     */
    hmac,

    rsacode,

    navigationKey
}

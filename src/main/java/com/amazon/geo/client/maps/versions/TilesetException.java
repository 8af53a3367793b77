package com.amazon.geo.client.maps.versions;

/**
 * Thrown when no usable tileset can be taken from a versioning manifest.
 */
public class TilesetException extends Exception {

    public TilesetException(String message) {
        super(message);
    }
}

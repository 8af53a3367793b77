package com.amazon.geo.client.maps.datasource;

/**
 * Exception thrown by the WhisperSync controller.
 * 
 */

public class WhisperSyncException extends Exception {

    /**
     * A fixed serialVersionUID keeps the serialized form stable when this class changes.
     */
    private static final long serialVersionUID = 5579265515036344446L;

    public WhisperSyncException(final String msg) {
        super(msg);
    }
}

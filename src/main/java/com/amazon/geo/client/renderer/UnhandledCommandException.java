package com.amazon.geo.client.renderer;

/**
 * Thrown when a command id reaches the bridge that neither it nor a registered handler takes.
 */
public class UnhandledCommandException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnhandledCommandException(final int command) {
        super("Unhandled command " + command);
    }
}

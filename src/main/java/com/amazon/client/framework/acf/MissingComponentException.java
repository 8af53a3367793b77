package com.amazon.client.framework.acf;

/**
 * Thrown when a required component is not registered, or is registered with another type.
 */
public class MissingComponentException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MissingComponentException(final String message) {
        super(message);
    }

    public MissingComponentException(final Class<?> type) {
        super("Component of type " + type.getName() + " not found.");
    }

    public MissingComponentException(final Class<?> type, final String name, final String message) {
        super(message != null ? message : "Service " + name + " of type " + type.getName() + " not found.");
    }

    public MissingComponentException(final Class<?> type, final String name, final String message,
            final Throwable cause) {
        this(type, name, message);
        initCause(cause);
    }
}

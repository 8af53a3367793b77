package com.amazon.client.framework.mvcp.view;

/**
 * Thrown when a presentation cannot be bound to the view given for it.
 */
public class IllegalBindingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IllegalBindingException(final String message) {
        super(message);
    }
}

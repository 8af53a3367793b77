/*
 * A ServiceError subtype for failures caused by an invalid argument, built with an optional
 * message and an optional cause.
 */
package com.amazon.geo.maps.shared.search.model.v3;

/**
 * Any error caused by an invalid argument.
 */
public class InvalidArgumentError extends ServiceError {

    private static final long serialVersionUID = -1;

    public InvalidArgumentError() {}

    public InvalidArgumentError(Throwable cause) {
        // No message goes to the superclass, so the cause is attached afterwards.
        initCause(cause);
    }

    public InvalidArgumentError(String message) {
        super(message);
    }

    public InvalidArgumentError(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }



}

/*
 * A ServiceError subtype for failures inside the service, built with an optional message and an
 * optional cause.
 */
package com.amazon.geo.maps.shared.search.model.v3;

/**
 * Any error originating in the service itself.
 */
public class InternalServiceError extends ServiceError {

    private static final long serialVersionUID = -1;

    public InternalServiceError() {}

    public InternalServiceError(Throwable cause) {
        // No message goes to the superclass, so the cause is attached afterwards.
        initCause(cause);
    }

    public InternalServiceError(String message) {
        super(message);
    }

    public InternalServiceError(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }



}

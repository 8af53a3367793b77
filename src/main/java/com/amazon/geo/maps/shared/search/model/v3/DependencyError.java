/*
 * A ServiceError subtype for failures caused by a dependency, built with an optional message and
 * an optional cause.
 */
package com.amazon.geo.maps.shared.search.model.v3;

/**
 * Any error caused by a failing dependency.
 */
public class DependencyError extends ServiceError {

    private static final long serialVersionUID = -1;

    public DependencyError() {}

    public DependencyError(Throwable cause) {
        // No message goes to the superclass, so the cause is attached afterwards.
        initCause(cause);
    }

    public DependencyError(String message) {
        super(message);
    }

    public DependencyError(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }



}

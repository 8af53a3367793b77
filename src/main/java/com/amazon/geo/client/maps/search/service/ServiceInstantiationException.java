package com.amazon.geo.client.maps.search.service;

/**
 * Thrown when a remote service client (search, feedback) cannot be built.
 */
public class ServiceInstantiationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.amazon.geo.maps.shared.search.model.v3;

/**
 * Base of the errors the search service reports (bad arguments, internal failures, failing
 * dependencies); the message is the service's error text. Unchecked, as the clients' ping()
 * declares none of them.
 */
public class ServiceError extends RuntimeException {

    private static final long serialVersionUID = -1;

    public ServiceError() {}

    public ServiceError(String message) {
        super(message);
    }
}

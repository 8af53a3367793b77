package com.amazon.geo.client.maps;

/**
 * Thrown when an intent URI is not valid.
 */
public class InvalidIntentUriException extends MapsException {

    public InvalidIntentUriException(String message) {
        super(message);
    }

    /**
     * Double dispatch, so the visitor runs its overload for this exception type.
     */
    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}

/*
 * MapsException whose message is its own class name; accept hands itself to the visitor's
 * PublicTransitNoArriveByException overload.
 */
package com.amazon.geo.client.maps;

public class PublicTransitNoArriveByException extends MapsException {

    public PublicTransitNoArriveByException() {
        super("PublicTransitNoArriveByException");
    }

    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}

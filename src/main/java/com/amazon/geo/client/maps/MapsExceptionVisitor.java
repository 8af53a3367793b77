/*
 * Declares one visit overload per maps exception type plus a generic MapsException overload, so an
 * implementation such as the error text provider can handle each type differently without
 * instanceof checks. Java picks among these overloads at compile time from the argument's static
 * type. A call made through a reference typed MapsException therefore reaches the generic overload
 * even when the object is a subclass. Adding an exception type means adding an overload here and
 * implementing it in every visitor.
 */
package com.amazon.geo.client.maps;

import com.amazon.geo.client.maps.places.ShareVenueException;
import com.amazon.geo.client.maps.routing.CurrentLocationFailedRoutingException;
import com.amazon.geo.client.maps.routing.EndpointsNotFoundException;
import com.amazon.geo.client.maps.routing.FailedToRouteException;
import com.amazon.geo.client.maps.routing.GeneralRoutingException;
import com.amazon.geo.client.maps.routing.LocationServicesDisabledRoutingException;
import com.amazon.geo.client.maps.routing.RouteTooLongException;
import com.amazon.geo.client.maps.routing.StartEqualsEndException;
import com.amazon.geo.client.maps.routing.UnsupportedTransportationModeException;
import com.amazon.geo.client.maps.search.service.exceptions.ReverseGeocodeIOException;
import com.amazon.geo.client.maps.search.service.exceptions.ReverseGeocodeIllegalArgumentsException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchIOException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchNoResultsException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchTimeoutException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchUnknownException;

/**
 * Visitor interface for different types of maps exceptions.
 * Lets implementations get from each exception type to its user facing text.
 *
 */
public interface MapsExceptionVisitor {
    /**
     * Generic overload; a call passing a subclass that has no overload of its own resolves here,
     * unless a closer listed supertype exists.
     */
    void visit(MapsException mapsException);

    /*
     * Routing exceptions
     */
    void visit(CurrentLocationFailedRoutingException exception);
    /**
     * Implementations receive the exception itself, so they can read details such as which
     * endpoints are missing.
     */
    void visit(EndpointsNotFoundException exception);
    void visit(FailedToRouteException exception);
    void visit(GeneralRoutingException exception);
    void visit(LocationServicesDisabledRoutingException exception);
    void visit(RouteTooLongException exception);
    void visit(StartEqualsEndException exception);
    void visit(UnsupportedTransportationModeException exception);

    /*
     * Network exceptions
     */
    void visit(NoConnectivityException exception);

    /*
     * Search exceptions
     */
    void visit(SearchIOException exception);
    /**
     * Search failures are split by cause, which lets an implementation give no-results, timeout
     * and IO errors their own text.
     */
    void visit(SearchNoResultsException exception);
    void visit(SearchTimeoutException exception);
    void visit(SearchUnknownException exception);

    /*
     * Reverse Geocode exceptions
     */
    void visit(ReverseGeocodeIOException exception);
    /**
     * Reverse-geocode failures have their own overloads, separate from search ones, so their text
     * can differ even for the same kind of cause.
     */
    void visit(ReverseGeocodeIllegalArgumentsException exception);
    void visit(ReverseGeocodeOutOfBoundsException exception);
    
    /*
     * No Amazon Account exception
     */
    void visit(NoAmazonAccountException exception);
    
    /*
     * Invalid Intent URI exception
     */
    void visit(InvalidIntentUriException exception);

    /*
     * Public transit route errors
     */
    void visit(PublicTransitNoArriveByException exception);

    /*
     * Venue Share exception
     */
    void visit(ShareVenueException exception);
}

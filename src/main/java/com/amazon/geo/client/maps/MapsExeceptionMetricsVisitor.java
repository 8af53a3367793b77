/*
 * Turns Maps exceptions into metric counters through double dispatch. A caller hands an exception
 * to reportError. The exception's accept calls back into one of the visit overloads, and every
 * overload funnels into addCounter. addCounter adds 1.0 to a counter named from the exception's
 * runtime class. The metric event is unwrapped once in the constructor and used by every later
 * call, and when it is null nothing is counted.
 */
package com.amazon.geo.client.maps;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.metrics.MetricEvent;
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
import com.amazon.geo.client.maps.util.MissingArgumentException;

/**
 * Adds a {@link MetricEvent} counter for each exception visited through
 * {@link MapsException#accept(MapsExceptionVisitor)}.
 */
public class MapsExeceptionMetricsVisitor implements MapsExceptionVisitor {
    /**
     * Put in front of the exception's simple class name, so every counter from this visitor starts
     * the same way, for example "Error.SearchTimeoutException".
     */
    private static final String COUNTER_PREFIX = "Error.";
    private MetricEvent metricEvent;

    public MapsExeceptionMetricsVisitor(ApplicationMetricEvent appMetricEvent) {
        MissingArgumentException.validate("appMetricEvent", appMetricEvent);
        // Unwrapped once here and reused for every counter. addCounter checks the result for null
        // and skips counting when it is null.
        this.metricEvent = appMetricEvent.unwrapAs(MetricEvent.class);
    }

    /**
     * Calls {@link MapsException#accept(MapsExceptionVisitor)} for this instance and the {@code mapsException} given,
     * which results in a single call to one of the visit methods.
     * 
     * @param mapsException the exception to report metrics
     */
    public void reportError(MapsException mapsException) {
        MissingArgumentException.validate("mapsException", mapsException);
        // Each shown subclass's accept passes itself to the visitor under its own type, so the
        // overload is chosen by the concrete exception class, not by the MapsException parameter
        // type.
        mapsException.accept(this);
    }

    /**
     * Returns the counter name used for the given exception.
     */
    public static String getCounterForException(MapsException mapsException) {
        MissingArgumentException.validate("mapsException", mapsException);
        // Uses getClass(), the runtime class, so a RouteTooLongException yields
        // "Error.RouteTooLongException" even when passed in as a plain MapsException.
        return COUNTER_PREFIX + mapsException.getClass().getSimpleName();
    }

    /**
     * Every visit overload ends here. Each call adds 1.0 to the named counter, so two reports of
     * the same exception class add 1.0 twice to the same counter name.
     */
    private void addCounter(MapsException e) {
        if (metricEvent != null) {
            metricEvent.addCounter(getCounterForException(e), 1.0);
        }
    }

    /**
     * Overload taking the base type. The counter name still reflects the concrete class, because
     * addCounter builds it from getClass() and not from this parameter's type.
     */
    @Override
    public void visit(MapsException e) {
        addCounter(e);
    }

    /**
     * This and each overload below do the same thing. The separate methods exist only to satisfy
     * the visitor's per-type overloads.
     */
    @Override
    public void visit(GeneralRoutingException e) {
        addCounter(e);
    }

    @Override
    public void visit(UnsupportedTransportationModeException e) {
        addCounter(e);
    }

    @Override
    public void visit(RouteTooLongException e) {
        addCounter(e);
    }

    @Override
    public void visit(FailedToRouteException e) {
        addCounter(e);
    }

    @Override
    public void visit(EndpointsNotFoundException e) {
        addCounter(e);
    }

    @Override
    public void visit(CurrentLocationFailedRoutingException e) {
        addCounter(e);
    }

    @Override
    public void visit(LocationServicesDisabledRoutingException e) {
        addCounter(e);
    }

    @Override
    public void visit(StartEqualsEndException e) {
        addCounter(e);
    }

    @Override
    public void visit(NoConnectivityException e) {
        addCounter(e);
    }

    @Override
    public void visit(SearchUnknownException e) {
        addCounter(e);
    }

    @Override
    public void visit(SearchIOException e) {
        addCounter(e);
    }

    @Override
    public void visit(SearchTimeoutException e) {
        addCounter(e);
    }

    @Override
    public void visit(SearchNoResultsException e) {
        addCounter(e);
    }

    @Override
    public void visit(ReverseGeocodeIllegalArgumentsException e) {
        addCounter(e);
    }

    @Override
    public void visit(ReverseGeocodeIOException e) {
        addCounter(e);
    }

    @Override
    public void visit(NoAmazonAccountException e) {
        addCounter(e);
    }

    @Override
    public void visit(ReverseGeocodeOutOfBoundsException e) {
        addCounter(e);
    }

    @Override
    public void visit(InvalidIntentUriException e) {
        addCounter(e);
    }

    @Override
    public void visit(PublicTransitNoArriveByException e) {
        addCounter(e);
    }

    @Override
    public void visit(ShareVenueException e) {
        addCounter(e);
    }
}

/*
 * Turns a MapsException into a localized title, message and ErrorType for display, reading strings
 * through the Context. The three public getters share one cache. When given an exception that is a
 * different instance from the last one, they store it and call accept with the anonymous visitor.
 * The visit overload that runs overwrites mTitle, mMessage and mType together, and a repeat call
 * with the same instance returns the stored values without resolving them again. For search and
 * reverse-geocode IO failures the visitor asks a NetworkInspector whether the device is offline
 * and, if so, switches to the no-network text. These fields are plain mutable state with no
 * synchronization.
 */
package com.amazon.geo.client.maps;

import android.content.Context;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.network.NetworkInspector;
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
import com.ibm.icu.text.MessageFormat;

/**
 * This class is used to determine the error type, provide text content, and retrieve text resources for all MapsException types.
 *
 */
public class MapsErrorTextProvider {

    /**
     * Used for every getString lookup and handed to the NetworkInspector when one is created
     * lazily.
     */
    private final Context mContext;
    /**
     * Last exception visited; it is compared by reference, not equals, so two distinct but equal
     * exceptions each trigger a fresh visit.
     */
    private MapsException mException;
    private String mMessage;
    private String mTitle;
    /**
     * Warning is returned as-is only when the very first call passes null, because then no visit
     * runs.
     */
    private ErrorType mType = ErrorType.Warning;

    /**
     * Enum of all the possible error types.
     */
    public enum ErrorType {
        Warning,
        Wireless,
        LBS,
        Wifi,
        Registration
    }

    /**
     * Null when built with the public constructor, in which case isNetworkDisconnected creates it
     * on first need; the package-private constructor lets code in this package supply one in
     * advance.
     */
    private NetworkInspector mNetworkInspector;

    /**
     * @param context for getting string resources via getString()
     */
    public MapsErrorTextProvider(final Context context) {
        mContext = context;
    }

    // Allows injecting a NetworkInspector
    MapsErrorTextProvider(final Context context, final NetworkInspector networkInspector) {
        mContext = context;
        mNetworkInspector = networkInspector;
    }

    /**
     * Get the error message for the given exception.
     *
     * @param exception to get the error message for
     * @return the String error message
     */
    public String getMessage(final MapsException exception) {
        // The reference check is the cache: the visitor runs once per new exception instance, and
        // later calls for that instance from any of the three getters reuse its results. So the
        // network check for IO exceptions reflects the state at the first call only. If the first
        // call ever passes null, nothing is visited and null is returned; passing null after an
        // earlier exception assigns null, and accept then throws NullPointerException.
        if (mException != exception) {
            mException = exception;
            mException.accept(mVisitor);
        }
        return mMessage;
    }

    /**
     * Get the title for the given exception.
     *
     * @param exception to get the title for
     * @return the String title
     */
    public String getTitle(final MapsException exception) {
        if (mException != exception) {
            mException = exception;
            mException.accept(mVisitor);
        }
        return mTitle;
    }

    /**
     * Get the error type for the given exception.
     *
     * @param exception to get the attributes for
     * @return the ErrorType of the exception
     */
    public ErrorType getType(final MapsException exception) {
        if (mException != exception) {
            mException = exception;
            mException.accept(mVisitor);
        }
        return mType;
    }

    /**
     * Only the DISCONNECTED state counts as offline; any other state the inspector reports sends
     * the IO overloads to their generic error text.
     */
    private boolean isNetworkDisconnected() {
        if (mNetworkInspector == null) {
            mNetworkInspector = new NetworkInspector(mContext);
        }
        return mNetworkInspector.getNetworkState() == NetworkInspector.NetworkState.DISCONNECTED;
    }

    /**
     * Each overload writes all three fields, so no title, message or type from an earlier
     * exception carries over into the next result.
     */
    private MapsExceptionVisitor mVisitor = new MapsExceptionVisitor() {
        // Fallback for exceptions without a specific overload; the text comes from the exception's
        // own resource ids, which MapsException defaults to the unknown-error title and message
        // unless a subclass overrides getTitleId or getMessageId.
        @Override
        public void visit(final MapsException exception) {
            mTitle = mContext.getString(exception.getTitleId());
            mMessage = mContext.getString(exception.getMessageId());
            mType = ErrorType.Warning;
        }

        @Override
        public void visit(final GeneralRoutingException exception) {
            mTitle = mContext.getString(R.string.route_err_generic_title);
            mMessage = mContext.getString(R.string.route_err_generic_message);
            mType = ErrorType.Warning;
        }

        @Override
        public void visit(final UnsupportedTransportationModeException exception) {
            mTitle = mContext.getString(R.string.route_err_unsupportedtransportmode_title);
            mMessage = mContext.getString(R.string.route_err_unsupportedtransportmode_message);
            mType = ErrorType.Warning;
        }

        // The mode object fills argument 0 of the ICU MessageFormat pattern; for example, a
        // pattern "No {0} route" with a mode whose string form is "walking" gives "No walking
        // route".
        @Override
        public void visit(final RouteTooLongException exception) {
            mTitle = mContext.getString(R.string.route_err_no_route_title);
            final String messageFormat = mContext.getString(R.string.route_err_no_route_message);
            final Object modeString = exception.getTransportationMode();
            mMessage = MessageFormat.format(messageFormat, new Object[]{modeString});
            mType = ErrorType.Warning;
        }

        // Same title and formatted message as RouteTooLongException, so the displayed text does
        // not tell these two failures apart.
        @Override
        public void visit(final FailedToRouteException exception) {
            mTitle = mContext.getString(R.string.route_err_no_route_title);
            final String messageFormat = mContext.getString(R.string.route_err_no_route_message);
            final Object modeString = exception.getTransportationMode();
            mMessage = MessageFormat.format(messageFormat, new Object[]{modeString});
            mType = ErrorType.Warning;
        }

        // Both-missing is checked first so it is not reported as start-only. For example, start
        // missing with end present gives the start-point text, and the else branch also catches
        // the case where neither flag is set, which yields the end-point text.
        @Override
        public void visit(final EndpointsNotFoundException exception) {
            if (exception.startIsMissing() && exception.endIsMissing()) {
                mTitle = mContext.getString(R.string.route_err_start_and_end_points_not_found_title);
                mMessage = mContext.getString(R.string.route_err_start_and_end_points_not_found_message);
            } else if (exception.startIsMissing()) {
                mTitle = mContext.getString(R.string.route_err_start_point_not_found_title);
                mMessage = mContext.getString(R.string.route_err_start_point_not_found_message);
            } else {
                mTitle = mContext.getString(R.string.route_err_end_point_not_found_title);
                mMessage = mContext.getString(R.string.route_err_end_point_not_found_message);
            }
            mType = ErrorType.Warning;
        }

        @Override
        public void visit(final CurrentLocationFailedRoutingException exception) {
            mTitle = mContext.getString(R.string.route_err_nocurrentlocation_title);
            mMessage = mContext.getString(R.string.route_err_nocurrentlocation_message);
            mType = ErrorType.Warning;
        }

        // The only routing failure typed LBS, which lets callers tell disabled location services
        // apart from ordinary warnings.
        @Override
        public void visit(final LocationServicesDisabledRoutingException exception) {
            mTitle = mContext.getString(R.string.route_err_lbs_disabled_title);
            mMessage = mContext.getString(R.string.route_err_lbs_disabled_message);
            mType = ErrorType.LBS;
        }

        @Override
        public void visit(final StartEqualsEndException exception) {
            mTitle = mContext.getString(R.string.route_err_start_equals_end_title);
            mMessage = mContext.getString(R.string.route_err_start_equals_end_message);
            mType = ErrorType.Warning;
        }

        // Same text and Wireless type that the two IO overloads use when the device is offline.
        @Override
        public void visit(final NoConnectivityException exception) {
            mTitle = mContext.getString(R.string.err_no_network_title);
            mMessage = mContext.getString(R.string.err_no_network_message);
            mType = ErrorType.Wireless;
        }

        @Override
        public void visit(final SearchUnknownException exception) {
            mTitle = mContext.getString(R.string.search_err_unknown_title);
            mMessage = mContext.getString(R.string.search_err_unknown_message);
            mType = ErrorType.Warning;
        }

        // Reported as no network only when the inspector says disconnected at visit time;
        // otherwise it gets the generic unknown-search text with type Warning.
        @Override
        public void visit(final SearchIOException exception) {
            if (isNetworkDisconnected()) {
                mTitle = mContext.getString(R.string.err_no_network_title);
                mMessage = mContext.getString(R.string.err_no_network_message);
                mType = ErrorType.Wireless;
            } else {
                mTitle = mContext.getString(R.string.search_err_unknown_title);
                mMessage = mContext.getString(R.string.search_err_unknown_message);
                mType = ErrorType.Warning;
            }
        }

        @Override
        public void visit(final SearchNoResultsException exception) {
            mTitle = mContext.getString(R.string.search_err_no_results_title);
            mMessage = mContext.getString(R.string.search_err_no_results_message);
            mType = ErrorType.Warning;
        }

        @Override
        public void visit(final SearchTimeoutException exception) {
            mTitle = mContext.getString(R.string.search_err_timeout_title);
            mMessage = mContext.getString(R.string.search_err_timeout_message);
            mType = ErrorType.Warning;
        }

        @Override
        public void visit(final ReverseGeocodeIllegalArgumentsException exception) {
            mTitle = mContext.getString(R.string.reverse_geocode_err_generic_title);
            mMessage = mContext.getString(R.string.reverse_geocode_err_generic_message);
            mType = ErrorType.Warning;
        }

        // Mirrors the search IO case, but the online branch uses the generic reverse-geocode text.
        @Override
        public void visit(final ReverseGeocodeIOException exception) {
            if (isNetworkDisconnected()) {
                mTitle = mContext.getString(R.string.err_no_network_title);
                mMessage = mContext.getString(R.string.err_no_network_message);
                mType = ErrorType.Wireless;
            } else {
                mTitle = mContext.getString(R.string.reverse_geocode_err_generic_title);
                mMessage = mContext.getString(R.string.reverse_geocode_err_generic_message);
                mType = ErrorType.Warning;
            }
        }

        @Override
        public void visit(final ReverseGeocodeOutOfBoundsException exception) {
            mTitle = mContext.getString(R.string.reverse_geocode_err_out_of_bounds_title);
            mMessage = mContext.getString(R.string.reverse_geocode_err_out_of_bounds_message);
            mType = ErrorType.Warning;
        }

        // Registration type sets the missing-account case apart from the Warning-typed errors.
        @Override
        public void visit(final NoAmazonAccountException exception) {
            mTitle = mContext.getString(R.string.err_missing_credentials_title);
            mMessage = mContext.getString(R.string.err_missing_credentials_message);
            mType = ErrorType.Registration;
        }

        @Override
        public void visit(final InvalidIntentUriException exception) {
            mTitle = mContext.getString(R.string.intent_err_unsupported_uri_title);
            mMessage = mContext.getString(R.string.intent_err_unsupported_uri_message);
            mType = ErrorType.Warning;
        }

        @Override
        public void visit(final PublicTransitNoArriveByException exception) {
            mTitle = mContext.getString(R.string.route_pt_no_arrive_by_results);
            mMessage = mContext.getString(R.string.route_pt_no_arrive_by_results_details);
            mType = ErrorType.Warning;
        }

        // Pairs the generic unknown-error title with a share-specific message.
        @Override
        public void visit(final ShareVenueException exception) {
            mTitle = mContext.getString(R.string.err_unknown_error_title);
            mMessage = mContext.getString(R.string.share_failure);
            mType = ErrorType.Warning;
        }
    };
}

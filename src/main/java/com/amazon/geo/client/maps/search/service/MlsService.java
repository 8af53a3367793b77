/*
 * Adapts the app's suggestion, search, lookup-by-handle and lookup-by-id requests to calls on a
 * remote search client, and converts the replies back into the app's own models. Each public call
 * builds a client input, stamps it through setCommonInputs with the client id, a request id and
 * optional debug options, then calls the client. Search and lookup results go through a
 * SearchTransformer; suggestions are built directly. Search and both lookups record a zeroed
 * success counter before the call, then a millisecond timer and a counter increment after it, and
 * log KPI stages when timers are supplied. The two lookups finish in getPlaceFromSearchOutput,
 * which reads the startNanos value their caller wrote just before the client call.
 */
package com.amazon.geo.client.maps.search.service;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupByIdRequest;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.LookupRequest;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchRequest;
import com.amazon.geo.client.maps.search.service.exceptions.SearchIOException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchInvalidInputsException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchNoResultsException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchServiceException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchTimeoutException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchUnknownException;
import com.amazon.geo.client.maps.search.suggest.MlsSearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionInput;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionOutput;
import com.amazon.geo.client.maps.search.transformer.RFC5870;
import com.amazon.geo.client.maps.search.transformer.SearchTransformer;
import com.amazon.geo.client.maps.util.ClientID;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.maps.shared.search.client.v3.MlsClientV3;
import com.amazon.geo.maps.shared.search.client.v3.MlsRequestFailedException;
import com.amazon.geo.maps.shared.search.client.v3.MlsRequestTimeoutException;
import com.amazon.geo.maps.shared.search.model.v3.Input;
import com.amazon.geo.maps.shared.search.model.v3.LookupByIdInput;
import com.amazon.geo.maps.shared.search.model.v3.LookupInput;
import com.amazon.geo.maps.shared.search.model.v3.SearchInput;
import com.amazon.geo.maps.shared.search.model.v3.SearchOutput;
import com.amazon.geo.maps.shared.search.model.v3.SuggestInput;
import com.amazon.geo.maps.shared.search.model.v3.SuggestOutput;
import com.amazon.geo.maps.shared.search.model.v3.Suggestion;

import java.util.List;
import java.util.UUID;

/**
 * Implementation of the Search Service that communicates with MLS to provide
 * autocompletion, search and lookup services.
 */
public class MlsService implements SearchService {

    private static final String TAG = MapsLog.getTag(MlsService.class);

    private static final String CLASS_NAME = MlsService.class.getSimpleName();

    private static final String SEARCH_NAME = "Search";

    private static final String LOOKUP_NAME = "Lookup";

    private static final String LOOKUP_BY_ID_NAME = "LookupById";

    private static final String TIME = "Time";

    private static final String SUCCESS = "Success";

    /**
     * Marker value for startNanos before any timed client call has happened.
     */
    private static final long NOT_SET = -1;

    private final MlsClientV3 mClient;

    /**
     * Built once from the version info; debug builds append "-test" to it.
     */
    private final String mClientId;

    private final SearchTransformer mSearchTransformer;

    /**
     * Written immediately before each search, lookup and lookupById client call and read right
     * after it returns, directly in search and through getPlaceFromSearchOutput for the lookups.
     */
    private long startNanos = NOT_SET;

    private final Context mContext;

    private final MapsResources mResources;

    /**
     * Used twice: sent to the server as the requested size and used again in convertOutput to cap
     * how many suggestions are kept.
     */
    private final int mMaxSuggestions;

    private final MapProjector mProjector;

    /**
     * Constructor for the MlsService.
     */
    public MlsService(MlsClientV3 client, MapProjector projector, VersionInfo versionInfo,
            MapsResources resources, Context context) {
        // Only client, projector and versionInfo are checked here; resources and context go
        // unchecked.
        IllegalConstructionAttemptException.checkNonNull(client, "client", TAG);
        IllegalConstructionAttemptException.checkNonNull(projector, "projector", TAG);
        IllegalConstructionAttemptException.checkNonNull(versionInfo, "version", TAG);
        this.mClient = client;
        this.mProjector = projector;
        // Appending "-test" when DebugUtils reports a debug build separates the client id for
        // debug traffic from release traffic.
        this.mClientId = ClientID.buildClientId(versionInfo) + (DebugUtils.isDebug() ? "-test" : "");
        this.mSearchTransformer = new SearchTransformer(projector);
        this.mContext = context;
        // The debug-options string read in setCommonInputs comes from this context-derived
        // instance, while the resources argument is used only for the suggestion count below.
        mResources = Required.from(mContext, MapsResources.class);
        mMaxSuggestions = resources
                .getInteger(R.string.autocomplete_mls_suggestions_count);
    }

    /**
     * Helper to set the common input parameters
     * @param input Input to set
     * @param rid Provided RID, if null, a RID will be generated.
     */
    private void setCommonInputs(Input input, String rid) {
        input.setClientID(mClientId);
        // Search and both lookups pass the clickstream request id here so the logged id and the
        // sent id match; suggest passes null, so every suggestion call gets a fresh random UUID.
        if (rid == null) {
            input.setRID(UUID.randomUUID().toString());
        } else {
            input.setRID(rid);
        }

        // Add debug options if they are non-empty and contain none of '&', '{', '}' or ';'.
        String debugOptions = mResources.getString(R.string.debug_options);
        // For example, "a=1" would be sent as is, while "a=1&b=2" or an empty string leaves the
        // debug options unset.
        if (!debugOptions.isEmpty()
                && !debugOptions.contains("&")
                && !debugOptions.contains("{")
                && !debugOptions.contains("}")
                && !debugOptions.contains(";")) {
            input.setDebugOptions(debugOptions);
        }
    }

    @Override
    public SearchSuggestionOutput suggest(SearchSuggestionInput sugQuery, ApplicationMetricEvent event)
            throws SearchServiceException {
        final SearchSuggestionOutput.SearchSuggestionOutputBuilder<MlsSearchSuggestion> outputBuilder =
                SearchSuggestionOutput.builder(MlsSearchSuggestion.class);
        // Session and sequence are copied before the blank-query check, so the early empty result
        // also carries them.
        outputBuilder.setSession(sugQuery.getSession());
        outputBuilder.setSequence(sugQuery.getSequence());

        // save some network traffic by avoiding blank query
        final String queryTrimmed =
                sugQuery.getQuery() == null ? "" : sugQuery.getQuery().trim();
        // A query of only spaces, such as "   ", trims to empty and returns an output with no
        // suggestions and no network call; a null query is treated the same way.
        if (queryTrimmed.isEmpty()) {
            return outputBuilder.build();
        }

        // The trimmed text is used only for the emptiness check and the error messages;
        // convertInput sends the query exactly as received.
        SuggestInput suggestInput = convertInput(sugQuery);
        SuggestOutput suggestOutput = null;

        try {
            suggestOutput = mClient.suggest(suggestInput, event.unwrapAs(MetricEvent.class));

            convertOutput(suggestOutput, outputBuilder);
        } catch (MlsRequestFailedException ex) {
            MapsLog.error(TAG, "Error getting suggestions", ex);
            MapsLog.debug(TAG, DebugUtils.isDebug(), "Error getting suggestions for ", queryTrimmed);
            throw new SearchIOException("Error getting suggestions for "
                    + queryTrimmed, ex);
        } catch (Exception e) {
            MapsLog.error(TAG, "Error getting suggestions", e);
            MapsLog.debug(TAG, DebugUtils.isDebug(), "Error getting suggestions for ", queryTrimmed);
            // Exceptions that are already service exceptions pass through unchanged, and anything
            // else, such as a runtime error in convertOutput, is wrapped as
            // SearchUnknownException.
            if (e instanceof SearchServiceException) {
                throw (SearchServiceException) e;
            } else {
                throw new SearchUnknownException("Error getting suggestions for "
                        + queryTrimmed, e);
            }
        }

        return outputBuilder.build();
    }

    /**
     * Converts the input into the MLS format
     * @param input Input to convert
     * @return Converted suggestion
     */
    private SuggestInput convertInput(SearchSuggestionInput input) {
        SuggestInput out = new SuggestInput();
        setCommonInputs(out, null);
        // Location and viewport are passed through as given here, unlike search, which formats
        // them with RFC5870.
        out.setGeolocation(input.getCurrentLocation());
        out.setLocale(input.getLocale());
        out.setMapViewport(input.getViewport());
        out.setQuery(input.getQuery());
        // The size field is a string, so the integer cap is sent as its decimal text, such as "5".
        out.setSize(String.valueOf(mMaxSuggestions));
        out.setRank(input.getRank());
        out.setWeblabs(null);

        return out;
    }

    /**
     * Converts the suggestion into a converted output.
     * @param out Converted output
     * @param outputBuilder Builder for suggestions
     */
    private void convertOutput(SuggestOutput out,
            SearchSuggestionOutput.SearchSuggestionOutputBuilder<MlsSearchSuggestion> outputBuilder) {
        List<Suggestion> srcSuggestions = out.getSuggestions();
        if (srcSuggestions != null) {
            // The loop stops at the smaller of the list size and mMaxSuggestions; with 8 returned
            // and a cap of 5, only the first 5 are examined, and a null among those 5 is skipped
            // but still uses one slot, leaving 4.
            for (int i = 0; i < srcSuggestions.size() && i < mMaxSuggestions; i++) {
                Suggestion in = srcSuggestions.get(i);
                if (in != null) {
                    // When a suggestion has no name, its query text is shown instead; the address
                    // becomes the secondary context line.
                    String name = in.getName() == null ? in.getQuery() : in.getName();
                    String context = in.getAddress();
                    MlsSearchSuggestion suggestion = new MlsSearchSuggestion(name, context,
                            in.getSuggestionType(), in.getLog(), Hint.of(in.getHint()),
                            in.getCategoryPath());
                    outputBuilder.addSuggestion(suggestion);
                }
            }
        }
    }

    @Override
    public PlaceResultSet search(SearchRequest request, ApplicationMetricEvent event) throws SearchServiceException {
        MapsLog.debug(TAG, DebugUtils.isDebug(), "Search request received", "request", request);
        // Holds the search term exactly as given; it is not trimmed here.
        String searchTerm = request.getSearchTerm();
        try {
            SearchInput searchInput = new SearchInput();
            // The same request id goes to the clickstream log and, through setCommonInputs, into
            // the request.
            String requestID = Clickstream.getRequestId();
            Clickstream.logRid(A9Actions.SEARCH_REQUEST_ID, requestID);
            setCommonInputs(searchInput, requestID);
            // Geolocation and viewport are set only when present; the viewport needs the projector
            // to turn the bounding box into a URI.
            if (request.getCurrentLocation() != null) {
                searchInput.setGeolocation(RFC5870.asUri(request.getCurrentLocation()));
            }
            searchInput.setHint(Hint.valueOf(request.getHint()));
            searchInput.setLocale(request.getLocale());
            if (request.getBoundingBox() != null) {
                searchInput.setMapViewport(
                        RFC5870.asUri(mProjector, request.getBoundingBox()));
            }
            searchInput.setQuery(searchTerm);
            // The request's maximum result count is sent as text, just like the suggestion size.
            searchInput.setSize(String.valueOf(request.getMaxResults()));

            // For search, we want to log separately the connect time and the overall time.
            SearchKpiTimers kpiTimers = request.getKpiTimers();
            if (kpiTimers != null) {
                KPILogger.timerStart(kpiTimers.connect);
            }

            MetricEvent metric = event.unwrapAs(MetricEvent.class);
            // The success counter is first recorded as 0 and only incremented to 1 after the
            // client returns, so a failed call still reports the metric with value 0.
            metric.addCounter(DebugUtils.appendIfDebug(CLASS_NAME + SEARCH_NAME + SUCCESS), 0.0);
            startNanos = System.nanoTime();
            SearchOutput searchOutput = mClient.search(searchInput, event.unwrapAs(MetricEvent.class));
            // Nanoseconds are turned into whole milliseconds by integer division; for example,
            // 250,400,000 ns gives 250 ms.
            long elapsedTimeInMs = (System.nanoTime() - startNanos) / 1000000;
            metric.addTimer(DebugUtils.appendIfDebug(CLASS_NAME + SEARCH_NAME + TIME), elapsedTimeInMs);
            metric.incrementCounter(DebugUtils.appendIfDebug(CLASS_NAME + SEARCH_NAME + SUCCESS), 1);

            if (kpiTimers != null) {
                KPILogger.logEvent(kpiTimers.parsed);
            }

            PlaceResultSet placeResultSet;
            // The contact from the request is handed to the transformer only when exactly one hit
            // came back; with zero or several hits it gets null.
            if (searchOutput.getHits().size() == 1) {
                // It is possible this result may be a contact.
                placeResultSet = mSearchTransformer.convert(searchOutput, request.getContact());
            } else {
                placeResultSet = mSearchTransformer.convert(searchOutput, null);
            }

            if (kpiTimers != null) {
                KPILogger.logEvent(kpiTimers.transformed);
            }

            MapsLog.debug(TAG, DebugUtils.isDebug(), "Search request completed", searchTerm);
            return placeResultSet;
        } catch (MlsRequestTimeoutException ex) {
            MapsLog.error(TAG, "Timeout during search", ex);
            MapsLog.debug(TAG, DebugUtils.isDebug(), "Failing search request", searchTerm);
            throw new SearchTimeoutException(searchTerm, mClient.getLastRequestURI().toString());
        } catch (MlsRequestFailedException ex) {
            MapsLog.error(TAG, "Error during search", ex);
            MapsLog.debug(TAG, DebugUtils.isDebug(), "Failing search request", searchTerm);
            throw new SearchIOException("Error during search for "
                    + searchTerm, ex, mClient.getLastRequestURI().toString());
        } catch (Exception e) {
            MapsLog.error(TAG, "Error during search", e);
            MapsLog.debug(TAG, DebugUtils.isDebug(), "Failing search request", searchTerm);
            // A null hit list or a transformer error lands here and is wrapped as
            // SearchUnknownException unless it is already a service exception.
            if (e instanceof SearchServiceException) {
                throw (SearchServiceException) e;
            } else {
                throw new SearchUnknownException("Error during search of " + searchTerm, e,
                        mClient.getLastRequestURI().toString());
            }
        }
    }

    @Override
    public Place lookup(LookupRequest request, ApplicationMetricEvent event) throws SearchServiceException {
        MapsLog.info(TAG, "Lookup request received", "request", request);

        LookupHandle handle = request.getLookupHandle();

        // The null check runs before the try, so this exception reaches the caller without error
        // logging or metric updates.
        if (handle == null) {
            MapsLog.debug(TAG, "Ignoring lookup request with null lookup handle");
            throw new SearchInvalidInputsException("Lookup Handle is null. Ignoring request");
        }

        try {
            LookupInput lookupInput = new LookupInput();
            String requestID = Clickstream.getRequestId();
            Clickstream.logRid(A9Actions.LOOKUP_REQUEST_ID, requestID);
            setCommonInputs(lookupInput, requestID);
            // The handle's string form is sent to the server and reused below as the target named
            // in messages.
            lookupInput.setLookupHandle(LookupHandle.valueOf(handle));
            lookupInput.setLocale(request.getLocale());

            // For lookup, we want to log separately the connect time and the overall time.
            SearchKpiTimers kpiTimers = request.getKpiTimers();
            if (kpiTimers != null) {
                KPILogger.timerStart(kpiTimers.connect);
            }

            MetricEvent metric = event.unwrapAs(MetricEvent.class);
            // Same metric pattern as search: zero first, then timer and increment inside
            // getPlaceFromSearchOutput once the client returns.
            metric.addCounter(DebugUtils.appendIfDebug(CLASS_NAME + LOOKUP_NAME + SUCCESS), 0.0);
            // getPlaceFromSearchOutput measures elapsed time from this value, so nothing may run
            // between this line and the client call.
            startNanos = System.nanoTime();
            SearchOutput lookupOutput = mClient.lookup(lookupInput, event.unwrapAs(MetricEvent.class));
            return getPlaceFromSearchOutput(lookupOutput, LookupHandle.valueOf(handle), LOOKUP_NAME, kpiTimers,
                    metric);
        } catch (MlsRequestFailedException ex) {
            // This method has no separate timeout branch; every client request failure becomes
            // SearchIOException without a request URI.
            MapsLog.error(TAG, "Error during lookup", handle, ex);
            throw new SearchIOException("Error during lookup of " + handle, ex);
        } catch (Exception e) {
            MapsLog.error(TAG, "Error during lookup", handle, e);
            if (e instanceof SearchServiceException) {
                throw (SearchServiceException) e;
            } else {
                throw new SearchUnknownException("Error during lookup of " + handle, e);
            }
        }
    }

    @Override
    public Place lookupById(LookupByIdRequest request, ApplicationMetricEvent event)
            throws SearchServiceException {
        MapsLog.info(TAG, "LookupById request received", "request", request);

        // The id is converted with PlaceId.valueOf for the request, and its toString form names
        // the target in messages.
        PlaceId poiID = request.getLookupId();

        try {
            LookupByIdInput lookupByIdInput = new LookupByIdInput();
            String requestID = Clickstream.getRequestId();
            Clickstream.logRid(A9Actions.LOOKUP_BY_ID_REQUEST_ID, requestID);
            setCommonInputs(lookupByIdInput, requestID);
            lookupByIdInput.setPoiID(PlaceId.valueOf(poiID));
            lookupByIdInput.setLocale(request.getLocale());

            // For lookup, we want to log separately the connect time and the overall time.
            SearchKpiTimers kpiTimers = request.getKpiTimers();
            if (kpiTimers != null) {
                KPILogger.timerStart(kpiTimers.connect);
            }

            MetricEvent metric = event.unwrapAs(MetricEvent.class);
            metric.addCounter(DebugUtils.appendIfDebug(CLASS_NAME + LOOKUP_BY_ID_NAME + SUCCESS), 0.0);
            // As in lookup, the start time must be set just before the client call for the elapsed
            // time computed afterwards to cover only that call.
            startNanos = System.nanoTime();
            SearchOutput lookupOutput = mClient.lookupById(lookupByIdInput,
                    event.unwrapAs(MetricEvent.class));
            return getPlaceFromSearchOutput(lookupOutput, poiID.toString(), LOOKUP_BY_ID_NAME,
                    kpiTimers, metric);
        } catch (MlsRequestFailedException ex) {
            // Failures are logged and messaged with the place id, mirroring the handle-based
            // lookup.
            MapsLog.error(TAG, "Error during lookup", poiID, ex);
            throw new SearchIOException("Error during lookup of " + poiID, ex);
        } catch (Exception e) {
            MapsLog.error(TAG, "Error during lookup", poiID, e);
            if (e instanceof SearchServiceException) {
                throw (SearchServiceException) e;
            } else {
                throw new SearchUnknownException("Error during lookup of " + poiID, e);
            }
        }
    }

    private Place getPlaceFromSearchOutput(SearchOutput lookupOutput,
            String lookupTarget, String lookupMethod, SearchKpiTimers kpiTimers, MetricEvent metric)
            throws SearchNoResultsException {
        // Elapsed time runs from the startNanos the calling lookup wrote just before its client
        // call, so it includes that call and nothing before it.
        long elapsedTimeInMs = (System.nanoTime() - startNanos) / 1000000;
        metric.addTimer(DebugUtils.appendIfDebug(CLASS_NAME + lookupMethod + TIME), elapsedTimeInMs);
        // The success counter goes to 1 here, before the result is checked, so a reply with no
        // places still counts as a success.
        metric.incrementCounter(DebugUtils.appendIfDebug(CLASS_NAME + lookupMethod + SUCCESS), 1);

        if (kpiTimers != null) {
            KPILogger.logEvent(kpiTimers.parsed);
        }

        // Lookups never pass a contact to the transformer, unlike a single-hit search.
        PlaceResultSet lookupSet = mSearchTransformer.convert(lookupOutput, null);
        List<Place> placeSet = lookupSet.getPlaceResults();
        // A null or empty place list becomes SearchNoResultsException, with the lookup target and
        // the list value in the message.
        if (placeSet == null || placeSet.size() < 1) {
            String message = "Empty place set returned for " + lookupTarget + ": " + placeSet;
            throw new SearchNoResultsException(message);
        }
        // Only the first place is returned; any further places in the reply are dropped.
        Place lookupItem = lookupSet.getPlaceResults().get(0);

        // The transformed KPI event is logged only for lookups that produced a place.
        if (kpiTimers != null) {
            KPILogger.logEvent(kpiTimers.transformed);
        }

        MapsLog.info(TAG, "Request completed", lookupTarget);

        return lookupItem;
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // Returns null, so this service contributes no activity lifecycle callbacks.
        return null;
    }

    /**
     * Memory trim, configuration change and low-memory notifications are accepted and ignored;
     * this service keeps no cache to release.
     */
    @Override
    public void onTrimMemory(final int level) {
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}

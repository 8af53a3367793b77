/*
 * Wraps another EndpointsToRouteCommand so that repeated requests for the same start place, end
 * place and transport mode can be answered from an LruCache instead of calling the wrapped command
 * again. Only non-empty route lists are stored. getMode and precheck pass straight through to the
 * wrapped command.
 */
package com.amazon.geo.client.maps.routing;

import android.util.LruCache;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Validation;

import java.util.List;

/**
 *  Wraps an instance of {@link EndpointsToRouteCommand} and caches the results
 */
public class CachingEndpointsToRouteCommand implements EndpointsToRouteCommand
{
    private static final String TAG = MapsLog.getTag(CachingEndpointsToRouteCommand.class);

    /**
     * The cache is supplied by the caller, so it can be shared by several wrappers; keys combine
     * both places with the wrapped command's mode.
     */
    private final LruCache<RoutingCacheKey, List<Route>> mRoutingCache;
    private final EndpointsToRouteCommand mDecorated;

    // Local fields
    private RoutingCacheKey mRoutingCacheKey = null;

    public CachingEndpointsToRouteCommand(
            LruCache<RoutingCacheKey, List<Route>> cache,
            EndpointsToRouteCommand endpointsToRouteCommand)
    {
        mRoutingCache = cache;
        mDecorated = endpointsToRouteCommand;
    }

    @Override
    public Validation<Throwable, List<Route>> execute(Place startPlace, Place endPlace)
    {
        Validation<Throwable, List<Route>> routingResult = null;
        // The key is rebuilt on every call and kept in a field, so the field always holds the key
        // of the most recent request.
        mRoutingCacheKey = new RoutingCacheKey(startPlace, endPlace, mDecorated.getMode());
        List<Route> routes = mRoutingCache.get(mRoutingCacheKey);

        // On a hit the cached list is returned as a success, and the wrapped command is never
        // contacted.
        if (routes != null)
        {
            MapsLog.debug(TAG, "Route was aquired from the cache");
            routingResult = Validation.success(routes);
        }
        else
        {
            routingResult = mDecorated.execute(startPlace, endPlace);
            List<Route> routes1 = routingResult.getSuccess();

            // Failures and empty route lists are still returned to the caller but are not stored,
            // so a later identical request goes to the wrapped command again.
            if (routes1 != null && !routes1.isEmpty()) // If route is valid always cache to prevent
                                   // mulitiple requests to routing service
            {
                MapsLog.debug(TAG, "Route was aquired from provider");
                mRoutingCache.put(mRoutingCacheKey, routes1);
            }
        }

        return routingResult;
    }

    @Override
    public TransportationMode getMode()
    {
        return mDecorated.getMode();
    }

    @Override
    public void precheck(RouteRequestParams params) throws MapsException
    {
        mDecorated.precheck(params);
    }
}

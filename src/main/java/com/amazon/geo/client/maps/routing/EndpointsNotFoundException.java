/*
 * An exception raised when route endpoints cannot be resolved, recording whether the start, the
 * end or both were missing so that handlers can tell these cases apart.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

/**
 * Signifies that the routing flow failed when trying to resolve endpoints
 */
@SuppressWarnings("serial")
public class EndpointsNotFoundException extends MapsException
{
    private final boolean mStartMissing;
    private final boolean mEndMissing;

    public EndpointsNotFoundException(final boolean startMissing, final boolean endMissing)
    {
        super("Endpoints for route not found");
        mStartMissing = startMissing;
        mEndMissing = endMissing;
    }


    public boolean startIsMissing()
    {
        return mStartMissing;
    }

    public boolean endIsMissing()
    {
        return mEndMissing;
    }

    /**
     * Double dispatch: passing this selects the visitor overload for this exception's concrete
     * type.
     */
    @Override
    public void accept(MapsExceptionVisitor visitor)
    {
        visitor.visit(this);
    }
}

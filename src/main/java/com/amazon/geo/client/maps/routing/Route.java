/*
 * Models a trip between two endpoints as an ordered list of steps. The transport mode and
 * endpoints are fixed, alerts can be added, and summary figures (travel time, base time, distance,
 * bounds) may be set after construction. Every step is told which route contains it, by
 * initializeRouteSteps in both constructors and by addStep. toJson writes the fields in a fixed
 * order that the parser constructor reads back in the same order, and JSON_TYPE_CREATOR uses a
 * stored type string to choose between this class and PublicTransitRoute.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.math.BoundingBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * A Route is a sequence of RouteSteps, which starts at a given endpoint and ends at another
 * one.
 */
public class Route implements Jsonable
{

    public static final Creator<Route> JSON_CREATOR = new Creator<Route>()
    {
        @Override
        public Route createFromJson(final MapsJsonParser parser) throws JsonParseException,
                IOException
        {
            return new Route(parser);
        }
    };

    public static final TypeCreator<Route> JSON_TYPE_CREATOR = new TypeCreator<Route>()
    {
        @Override
        public Route createFromJson(final String type, final MapsJsonParser parser)
                throws JsonParseException, IOException
        {
            // The type is compared with Class.toString, which has the form "class " followed by
            // the full class name; any other type, or null, gives a plain Route.
            if ((type != null) && type.equals(PublicTransitRoute.class.toString()))
            {
                return new PublicTransitRoute(parser);
            }
            else
            {
                return new Route(parser);
            }
        }
    };

    private final RoutingEndpoint mStart;
    private final RoutingEndpoint mEnd;
    private final TransportationMode mTransportMode;
    /**
     * Protected so subclasses can reach the steps. The list passed to the constructor is kept by
     * reference, so addStep also changes the caller's list.
     */
    protected final List<RouteStep> mSteps;
    private final RouteAlertList mAlerts;
    private BoundingBox mBounds;
    /**
     * Boxed so that an unset value stays null; hasTraffic treats null as missing data.
     */
    private Integer mTravelTimeSeconds;
    private Integer mBaseTimeSeconds;
    private Integer mLengthMeters;

    /**
     * @param start endpoint, must be non-<code>null</code>
     * @param end endpoint, must be non-<code>null</code>
     * @param transportMode transportation mode, must be non-<code>null</code>
     * @param steps RouteSteps, must be non-<code>null</code>
     */
    public Route(final RoutingEndpoint start, final RoutingEndpoint end,
            final TransportationMode transportMode, final List<RouteStep> steps)
    {
        if (start == null)
        {
            throw new IllegalArgumentException("start is null");
        }
        if (end == null)
        {
            throw new IllegalArgumentException("end is null");
        }
        if (transportMode == null)
        {
            throw new IllegalArgumentException("transportMode is null");
        }
        if (steps == null)
        {
            throw new IllegalArgumentException("steps is null");
        }

        mStart = start;
        mEnd = end;
        mTransportMode = transportMode;
        mSteps = steps;
        // Must run after mSteps is assigned because it walks that list, giving each step this
        // route as its container.
        initializeRouteSteps();
        // Alerts start empty on this path; the parser constructor reads them from JSON instead.
        mAlerts = new RouteAlertList();
    }

    public Integer getTravelTime()
    {
        return mTravelTimeSeconds;
    }

    public void setTravelTime(final Integer travelTimeSeconds)
    {
        mTravelTimeSeconds = travelTimeSeconds;
    }

    public Integer getBaseTime()
    {
        return mBaseTimeSeconds;
    }

    public void setBaseTime(final Integer baseTimeSeconds)
    {
        mBaseTimeSeconds = baseTimeSeconds;
    }

    public boolean hasTraffic()
    {
        // True only when both times are known and travel time exceeds base time: 900 against 600
        // seconds counts as traffic, while 600 against 600 does not.
        return mTravelTimeSeconds != null && mBaseTimeSeconds != null
                && mTravelTimeSeconds > mBaseTimeSeconds;
    }

    public Integer getDistance()
    {
        return mLengthMeters;
    }

    public void setDistance(final Integer lengthMeters)
    {
        mLengthMeters = lengthMeters;
    }

    public BoundingBox getBounds()
    {
        return mBounds;
    }

    public void setBounds(final BoundingBox bounds)
    {
        mBounds = bounds;
    }

    /**
     * The Place from which this route starts
     */
    public Place getStartPlace()
    {
        return mStart.getPlace();
    }

    /**
     * The Place which corresponds to the end of this route.
     */
    public Place getEndPlace()
    {
        return mEnd.getPlace();
    }

    /**
     * The GeoPoint corresponding to the user's starting location.
     */
    public GeoPoint getStartPoint()
    {
        return mStart.getPoint();
    }

    /**
     * The GeoPoint corresponding to the user's ending location.
     */
    public GeoPoint getEndPoint()
    {
        return mEnd.getPoint();
    }

    public GeoPoint getEndPlacePoint()
    {
        // Built from the end place's address coordinates, which can differ from the endpoint's own
        // point returned by getEndPoint.
        PlaceAddress address = getEndPlace().getAddress();
        return new GeoPoint(address.getLatitude(), address.getLongitude());
    }

    /**
     * The TransportationMode of this route.
     */
    public TransportationMode getTransportationMode()
    {
        return mTransportMode;
    }

    protected void addStep(final RouteStep step)
    {
        // Linking the step after appending keeps the rule that every step in the list knows this
        // route.
        mSteps.add(step);
        step.setContainingRoute(this);
    }

    public RouteStep getStep(final int index)
    {
        // Out-of-range indexes return null rather than throwing: with three steps, indexes 0 to 2
        // return steps while 3 or -1 return null.
        if (mSteps != null && mSteps.size() - 1 >= index && index >= 0)
        {
            return mSteps.get(index);
        }
        return null;
    }

    public int getStepCount()
    {
        return mSteps == null ? 0 : mSteps.size();
    }

    public RouteStep getFirstStep()
    {
        // Both this method and getFinalStep return null for an empty route.
        return mSteps.isEmpty() ? null : mSteps.get(0);
    }

    public RouteStep getFinalStep()
    {
        return mSteps.isEmpty() ? null : mSteps.get(mSteps.size() - 1);
    }

    public boolean addAlert(final RouteAlert routeAlert)
    {
        return mAlerts.add(routeAlert);
    }

    public void addAlerts(final RouteAlert[] routeAlerts)
    {
        mAlerts.addAll(routeAlerts);
    }

    /**
     * Get an array of RouteAlerts for this Route
     *
     * @return an array of RouteAlerts or null
     */
    public RouteAlert[] getAlerts()
    {
        return mAlerts.getAlerts();
    }

    /**
     * Ensures that the route steps that compose the route are loaded.
     */
    @ThreadSafe
    public void ensureLoaded()
    {
        // Relies on getStep returning a step for every index from 0 to getStepCount() - 1.
        for (int i = 0; i < getStepCount(); ++i)
        {
            getStep(i).ensureLoaded();
        }
    }

    private void initializeRouteSteps()
    {
        for (final RouteStep step : mSteps)
        {
            step.setContainingRoute(this);
        }
    }

    /**
     * @return the string resource id of a generic {@link Route}'s action button.
     */
    public int getActionStringId()
    {
        return R.string.route_start;
    }

    /**
     * @return a description of the action string / button that is used to start this route.
     */
    public int getActionButtonDescription()
    {
        return R.string.cd_route_overview_start_button;
    }

    public boolean canPersist()
    {
        return true;
    }

    public String getControllerUriName()
    {
        return "routing";
    }

    @Override
    public void toJson(final MapsJsonGenerator generator) throws JsonGenerationException, IOException
    {
        generator.writeEnumField("mTransportMode", mTransportMode);
        generator.writeObjectField("mBounds", mBounds);
        generator.writeObjectField("mAlerts", mAlerts);
        generator.writeObjectField("mStart", mStart);
        generator.writeObjectField("mEnd", mEnd);
        generator.writeNumberField("mTravelTimeSeconds", mTravelTimeSeconds);
        generator.writeNumberField("mBaseTimeSeconds", mBaseTimeSeconds);
        generator.writeNumberField("mLengthMeters", mLengthMeters);
        generator.writeArrayField("mSteps", mSteps);
    }

    public Route(final MapsJsonParser parser) throws JsonParseException, IOException
    {
        // Fields are read in exactly the order toJson writes them; a change to either side must be
        // mirrored in the other.
        mTransportMode = parser.getEnumValue(TransportationMode.class, true);
        mBounds = (BoundingBox) parser.readJsonable(BoundingBox.class, true);
        mAlerts = (RouteAlertList) parser.readJsonable(RouteAlertList.class, true);
        mStart = (RoutingEndpoint) parser.readJsonable(RoutingEndpoint.class, true);
        mEnd = (RoutingEndpoint) parser.readJsonable(RoutingEndpoint.class, true);
        mTravelTimeSeconds = parser.readValueAs(Integer.class, true);
        mBaseTimeSeconds = parser.readValueAs(Integer.class, true);
        mLengthMeters = parser.readValueAs(Integer.class, true);
        // Unlike the main constructor, this path owns a fresh ArrayList filled from the stored
        // array, then links each step back to this route in the same way.
        mSteps = new ArrayList<RouteStep>();
        mSteps.addAll(parser.readJsonableArray(RouteStep.JSON_CREATOR, true));
        initializeRouteSteps();
    }
}

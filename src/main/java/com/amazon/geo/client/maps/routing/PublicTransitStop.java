package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * A PublicTransitStop models an expected stop on a public transportation model, given a
 * departure time.
 */
public class PublicTransitStop implements Jsonable
{
    private final String mStopName;
    private final int mTravelTime;

    /**
     * @param stopName the name of the public transit stop for a given public transportation mode.
     * @param travelTime the travel time in seconds to the public transit stop, given a departure
     *            time.
     */
    public PublicTransitStop(final String stopName, final int travelTime)
    {
        mStopName = stopName;
        mTravelTime = travelTime;
    }

    /**
     *
     * @return the stop name of the public transit stop.
     */
    public String getStopName()
    {
        return mStopName;
    }

    /**
     *
     * @return the travel time in seconds once the user has reached the public transit stop.
     */
    public int getTravelTime()
    {
        return mTravelTime;
    }

    /**
     *
     * @return the travel time in milliseconds once the user has reached the public transit stop.
     */
    public long getTravelTimeMillis()
    {
        // For example, 90 seconds gives 90000 ms.
        return mTravelTime * 1000;
    }

    /**
     * Rebuilds a stop through the parser constructor below.
     */
    public static final Creator<PublicTransitStop> JSON_CREATOR = new Creator<PublicTransitStop>()
    {
        @Override
        public PublicTransitStop createFromJson(final MapsJsonParser parser)
            throws JsonParseException, IOException
        {
            return new PublicTransitStop(parser);
        }
    };

    @Override
    public void toJson(final MapsJsonGenerator generator)
        throws JsonGenerationException, IOException
    {
        // The parser constructor reads these values in this same order without using the names, so
        // the two must stay in step.
        generator.writeStringField("mStopName", mStopName);
        generator.writeNumberField("mTravelTime", mTravelTime);
    }

    public PublicTransitStop(final MapsJsonParser parser) throws JsonParseException, IOException
    {
        // The name is read first and then the travel time, matching the order that toJson writes
        // them.
        mStopName = parser.getText(true);
        mTravelTime = parser.getIntValue(true);
    }
}

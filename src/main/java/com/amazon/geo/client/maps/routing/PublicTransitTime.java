/*
 * Immutable value pairing a transit time constraint with the date it applies to, used in route
 * requests and persisted through the Jsonable scheme. The public constructor checks both arguments
 * for null. createDefault builds a leave-now value stamped with the current UTC time. equals and
 * hashCode use the same two fields, so equal values hash alike. toJson writes the constraint and
 * then the time, and the parser constructor reads them back in that order.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TimeUtils;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

public class PublicTransitTime implements Jsonable
{
    private static final String TAG = MapsLog.getTag(PublicTransitTime.class);

    public static final Creator<PublicTransitTime> JSON_CREATOR = new Creator<PublicTransitTime>()
    {

        @Override
        public PublicTransitTime createFromJson(MapsJsonParser parser)
            throws JsonParseException, IOException
        {
            return new PublicTransitTime(parser);
        }
    };

    public enum Constraint
    {
        /**
         * Request routes based on leaving now.
         */
        LEAVE_NOW,
        /** Request routes based on leaving at the time provided. */
        LEAVE_AT,
        /** Request routes based on arriving by the time provided. */
        ARRIVE_BY;

        /**
         * The selector controller uses this to store the constraint as a string in the picker's
         * arguments.
         */
        public static final EnumSerializer<Constraint> SERIALIZER = EnumSerializer.of(Constraint.class);
    }

    private final Constraint mConstraint;
    private final Date mTime;

    public PublicTransitTime(final Constraint constraint, final Date time)
    {
        IllegalConstructionAttemptException.checkNonNull(constraint, "constraint", TAG);
        IllegalConstructionAttemptException.checkNonNull(time, "time", TAG);

        mConstraint = constraint;
        mTime = time;
    }

    /**
     * Leave now
     *
     * @return constructed {@link PublicTransitTime}.
     */
    public static PublicTransitTime createDefault()
    {
        // The current time is captured here, so two defaults made at different moments are not
        // equal, because equals compares the times.
        return new PublicTransitTime(PublicTransitTime.Constraint.LEAVE_NOW, TimeUtils.getUtcNow());
    }

    /**
     * @return the time constraint strategy
     */
    public Constraint getConstraint()
    {
        return mConstraint;
    }

    /**
     * @return the time constraint associated date and time
     */
    public Date getTime()
    {
        return mTime;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mTime == null) ? 0 : mTime.hashCode());
        result = prime * result + ((mConstraint == null) ? -1 : mConstraint.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Classes must match exactly, so a subclass instance never equals a base instance.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        PublicTransitTime other = (PublicTransitTime)obj;
        if (mTime == null)
        {
            if (other.mTime != null)
            {
                return false;
            }
        }
        else if (!mTime.equals(other.mTime))
        {
            return false;
        }
        // Enum constants are singletons, so comparing identity is enough.
        if (mConstraint != other.mConstraint)
        {
            return false;
        }
        return true;
    }

    @Override
    public void toJson(MapsJsonGenerator generator) throws JsonGenerationException, IOException
    {
        generator.writeEnumField("mConstraint", mConstraint);
        generator.writeDateField("mTime", mTime);
    }

    /**
     * Fields must be read in the order toJson writes them, constraint first; reordering either
     * side breaks the reading of saved values.
     */
    public PublicTransitTime(MapsJsonParser parser) throws JsonParseException, IOException
    {
        mConstraint = parser.getEnumValue(Constraint.class, true);
        mTime = parser.getDateValue(true);
    }
}

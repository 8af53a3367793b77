/*
 * Holds one traffic incident's fields, all final, filled from a Builder whose setters each store
 * one value and return the builder for chaining. The world position is worked out once, in the
 * constructor, by the projector given to the Builder, so readers use position without projecting
 * again. Fields a caller never sets keep Java defaults: 0 for the numbers and null for the
 * description, type and severity. Start and end also stay null unless their setters are called.
 */
package com.amazon.geo.client.maps.realtime;

import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * One traffic incident as the renderer's traffic feed reports it. Immutable; made by
 * {@link Builder}.
 */
public final class Incident {

    public enum Type {
        ACCIDENT, DISABLED_VEHICLE, ROAD_HAZARD, SCHED_CONSTR, UNSCHED_CONSTR, PLANNED_EVENT,
        ALERT_NEWS, OTHER_NEWS, MASS_TRANSIT, WEATHER, MISCELLANEOUS, CONGESTION
    }

    public enum Severity {
        CRITICAL, MAJOR, MINOR, LOW_IMPACT
    }

    public final long id;
    public final double latitude;
    public final double longitude;
    /** World (EPSG:3857) position of the incident. */
    public final Vector3d position;
    public final String description;
    /** Lowest map detail level at which the incident is shown. */
    public final int minDepth;
    public final Type type;
    public final Severity severity;
    /** Start and end in minutes since the epoch, or null when the feed gives none. */
    public final Long start;
    /**
     * Same unit as start.
     */
    public final Long end;

    private Incident(Builder builder) {
        id = builder.mId;
        latitude = builder.mLatitude;
        longitude = builder.mLongitude;
        // Projects at build time, so the location must be set before build. The builder's
        // projector must not be null, or this throws a NullPointerException.
        position = new Vector3d(builder.mProjector.latLonTo3857World(latitude, longitude));
        description = builder.mDescription;
        minDepth = builder.mMinDepth;
        type = builder.mType;
        severity = builder.mSeverity;
        start = builder.mStart;
        end = builder.mEnd;
    }

    public static class Builder {
        /**
         * Used only by the Incident constructor, to turn the location into position.
         */
        private final MapProjector mProjector;
        private long mId;
        private double mLatitude;
        private double mLongitude;
        private String mDescription;
        private int mMinDepth;
        private Type mType;
        private Severity mSeverity;
        private Long mStart;
        private Long mEnd;

        public Builder(MapProjector projector) {
            mProjector = projector;
        }

        public Builder setId(long id) {
            mId = id;
            return this;
        }

        public Builder setLocation(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setMinDepth(int minDepth) {
            mMinDepth = minDepth;
            return this;
        }

        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setSeverity(Severity severity) {
            mSeverity = severity;
            return this;
        }

        /**
         * The long is boxed into mStart, which is how an unset start stays null while zero remains
         * a valid time.
         */
        public Builder setStart(long startMinutesEpoch) {
            mStart = startMinutesEpoch;
            return this;
        }

        public Builder setEnd(long endMinutesEpoch) {
            mEnd = endMinutesEpoch;
            return this;
        }

        /**
         * Each call makes a new Incident from the current values, so one builder can make several
         * incidents.
         */
        public Incident build() {
            return new Incident(this);
        }
    }
}

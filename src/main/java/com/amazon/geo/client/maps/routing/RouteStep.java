package com.amazon.geo.client.maps.routing;

import android.text.Spanned;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * Mashup to hold all the data from one step in the route. <br/>
 * Each step corresponds roughly to an instruction.
 */
public class RouteStep implements Jsonable {
    /** Value marking an undefined detail. */
    public static final int UNDEFINED_DETAIL = -1;

    /** Log Tag. */
    private static final String TAG = MapsLog.getTag(RouteStep.class);

    // This object creates a new RouteStep object from its JSON representation
    /** RouteStep object creator. */
    public static final Creator<RouteStep> JSON_CREATOR = new Creator<RouteStep>() {
        @Override
        public RouteStep createFromJson(final MapsJsonParser parser) throws JsonParseException,
                IOException {
            // This delegates to the JSON constructor, which reads the fields in the order toJson
            // writes them.
            return new RouteStep(parser);
        }
    };

    /** Bounding box around the shape, in world coordinates. */
    private final BoundingBox mBounds;

    /** Type of directions to give. */
    private final RouteAction mRouteAction;

    /** The center line points of this leg, in world coordinates. */
    private final double[][] mShapeWorld;

    /** Number of points in mShapeWorld that are actually used. */
    private int mNextShapeIdx;

    /** Time taken to get to this segment, in seconds. */
    private Integer mTravelTimeSeconds;

    /** Distance to come to this leg, in meters. */
    private Integer mLengthToArrive;

    /** Distance to go from this leg, in meters. */
    private Integer mLengthToFollow;

    /** Direction along this leg, in degrees. */
    private Integer mHeadingDegrees;

    /** Angle of turn to the next leg, in degrees. */
    private Double mNextDirection;

    /** Location of this point. */
    private GeoPoint mLocation;

    /** Name of this road. */
    private String mRoadName;

    /** Name of the next road. */
    private String mNextRoadName;

    /** Number of this road. */
    private String mRoadNumber;

    /** Number of the next road. */
    private String mNextRoadNumber;

    /** Number of the freeway exit. */
    private String mFreewayExit;

    /** Signpost text. */
    private String mSignPost;

    /** Public transit line type. */
    private PublicTransitLineType mPTLineType;

    /** Public transit line name or number. */
    private String mPTLineName;

    /** The line's final destination. */
    private String mPTDestination;

    /** Public transit start time. */
    private Date mPTStartTime;

    /** Transit wait time, seconds. */
    private Integer mPTWaitTime;

    /** Rgb line color as an int. */
    private Integer mPTLineColor;

    /** The public transit stops of this step. */
    private List<PublicTransitStop> mPTStops;

    /** Route step group information. */
    private RouteStepGroup mRouteStepGroup;

    /** Travel method for this leg. */
    private TransportationMode mTransportMode;

    /** Travel method for the route containing this step. */
    private TransportationMode mRouteTransportMode;

    /** Description of this leg. */
    private volatile Spanned mInstruction;

    /** Any alerts that should be presented to the user. */
    private final RouteAlertList mAlerts;

    /** Load lazy elements and remove reference to the loader. */
    private volatile RouteStepDelayLoader mDelayLoader;

    /**
     * Delay loader. Expected to be thread safe.
     */
    public interface RouteStepDelayLoader {
        /**
         * Both ensureLoaded and getInstruction call this without locking, so it may run on several
         * threads at once.
         */
        @ThreadSafe
        Spanned getInstruction();
    }

    /**
     * @param boundingBox RouteStep's boundingBox
     * @param routeAction The {@link RouteStep} action
     * @param shapeArraySize Size of Shape Array
     */
    public RouteStep(final BoundingBox boundingBox, final RouteAction routeAction,
            final int shapeArraySize) {
        mBounds = boundingBox;
        mRouteAction = routeAction;
        // Capacity is fixed here. appendPoint does no bounds check, so appending more than
        // shapeArraySize points throws ArrayIndexOutOfBoundsException. Slots past mNextShapeIdx
        // stay null.
        mShapeWorld = new double[shapeArraySize][];
        mNextShapeIdx = 0;
        mAlerts = new RouteAlertList();
    }

    /**
     * Set the containing route's transportation mode.
     *
     * @param containingRoute Containing route
     * @throws IllegalArgumentException if containingRoute is null
     */
    public void setContainingRoute(final Route containingRoute) {
        if (containingRoute == null) {
            throw new IllegalArgumentException("route is null");
        }
        // Only the route's transportation mode is kept, not the route. It is not serialized, so a
        // step read from JSON has a null route mode until this is called again.
        mRouteTransportMode = containingRoute.getTransportationMode();

    }

    /**
     * @return RouteStep's boundingBox
     */
    public BoundingBox getBounds() {
        return mBounds;
    }

    /**
     * @return The point at the end of the leg.
     */
    public double[] getEndPoint() {
        // The end point is the last appended point, or null when no point has been appended yet.
        // The stored array itself is returned, so a caller that writes into it changes this step's
        // shape.
        return mNextShapeIdx == 0 ? null : mShapeWorld[mNextShapeIdx - 1];
    }

    /**
     * @return A series of world coordinate points representing the center line shape of this leg.
     */
    public double[][] getCenterLine() {
        // This is the full-capacity array, including trailing null slots. Callers must stop at
        // getCenterLineSize(), as getDirection and the overlay heading code do.
        return mShapeWorld;
    }

    /**
     * @return the count of used points in the centerLine array.
     */
    public int getCenterLineSize() {
        return mNextShapeIdx;
    }

    /**
     * Add a new point to the shape array.
     *
     * @param latlon the point to add
     */
    public void appendPoint(final double[] latlon) {
        // The array reference is stored, not copied. Later writes to latlon change this step's
        // shape.
        mShapeWorld[mNextShapeIdx++] = latlon;
    }

    /**
     * @return Whether something can be described by next direction.
     */
    public boolean hasNextDirection() {
        return mNextDirection != null;
    }

    /**
     * @return Type of directions to give.
     */
    public RouteAction getRouteAction() {
        return mRouteAction;
    }

    /**
     * @return Time taken to get from previous segment, in seconds.
     */
    public Integer getTravelTime() {
        return mTravelTimeSeconds;
    }

    /**
     * @return Time taken to get to segment, in milliseconds.
     */
    public long getTravelTimeMillis() {
        // Requires the travel time to be set; a null value throws NullPointerException on
        // unboxing. For example, 90 seconds gives 90000.
        return mTravelTimeSeconds * 1000;
    }

    /**
     * @param travelTime Time taken to get from previous segment, in seconds.
     */
    public void setTravelTime(final Integer travelTime) {
        mTravelTimeSeconds = travelTime;
    }

    /**
     * @return Distance to come to this leg, in meters.
     */
    public Integer getLengthToArrive() {
        return mLengthToArrive;
    }

    /**
     * @return Distance to go from this leg, in meters.
     */
    public Integer getLengthToFollow() {
        return mLengthToFollow;
    }

    /**
     * @param distance Distance to come to this leg, in meters.
     */
    public void setLength(final Integer distance) {
        // Only the arrival distance is set; any earlier follow distance is left as it was.
        mLengthToArrive = distance;
    }

    /**
     * @param distanceToFollow Distance to go from this leg, in meters.
     * @param distanceToArrive Distance to come to this leg, in meters.
     */
    public void setLength(final Integer distanceToArrive, final Integer distanceToFollow) {
        mLengthToArrive = distanceToArrive;
        mLengthToFollow = distanceToFollow;
    }

    /**
     * @return Name of this road.
     */
    public String getRoadName() {
        return mRoadName;
    }

    /**
     * @param roadName Name of this road.
     */
    public void setRoadName(final String roadName) {
        mRoadName = roadName;
    }

    /**
     * @return Name of the next road.
     */
    public String getNextRoadName() {
        return mNextRoadName;
    }

    /**
     * @param nextRoadName Name of the next road.
     */
    public void setNextRoadName(final String nextRoadName) {
        mNextRoadName = nextRoadName;
    }

    /**
     * @return Number of this road.
     */
    public String getRoadNumber() {
        return mRoadNumber;
    }

    /**
     * @param roadNumber Number of this road.
     */
    public void setRoadNumber(final String roadNumber) {
        mRoadNumber = roadNumber;
    }

    /**
     * @return Number of the next road.
     */
    public String getNextRoadNumber() {
        return mNextRoadNumber;
    }

    /**
     * @param nextRoadNumber Number of the next road.
     */
    public void setNextRoadNumber(final String nextRoadNumber) {
        mNextRoadNumber = nextRoadNumber;
    }

    /**
     * @return Direction along this leg, in degrees.
     */
    public Integer getHeading() {
        return mHeadingDegrees;
    }

    /**
     * @param heading Direction along this leg, in degrees.
     */
    public void setHeading(final Integer heading) {
        mHeadingDegrees = heading;
    }

    /**
     * @return The freeway exit.
     */
    public String getFreewayExit() {
        return mFreewayExit;
    }

    /**
     * @param freewayExit The freeway exit.
     */
    public void setFreewayExit(final String freewayExit) {
        mFreewayExit = freewayExit;
    }

    /**
     * @return Signpost text.
     */
    public String getSignPost() {
        return mSignPost;
    }

    /**
     * @param signPost Signpost text.
     */
    public void setSignPost(final String signPost) {
        mSignPost = signPost;
    }

    /**
     * Get the direction of this leg.
     *
     * @return the angle of the first segment of this leg relative to the X axis, or null if the
     *         leg has fewer than two points.
     */
    public Double getDirection() {
        Double answer = null;
        // The direction needs at least one full segment, and only the first segment, from point 0
        // to point 1, is used.
        if (mNextShapeIdx >= 2) {
            final Vector3d vect0 = new Vector3d(mShapeWorld[0]);
            final Vector3d vect1 = new Vector3d(mShapeWorld[1]);
            final Vector3d segment = vect1.subtract(vect0);
            // Normalizing first means angleZ sees only the segment's direction, not its length.
            segment.normalize();
            answer = segment.angleZ(Vector3d.X_AXIS);
        }
        return answer;
    }

    /**
     * @return Angle of turn to the next leg, in degrees.
     */
    public Double getNextDirection() {
        return mNextDirection;
    }

    /**
     * @param nextDirection Angle of turn to the next leg, in degrees.
     */
    public void setNextDirection(final Double nextDirection) {
        mNextDirection = nextDirection;
    }

    /**
     * @param location the location of the waypoint to be set as {@link GeoPoint}
     */
    public void setLocation(final GeoPoint location) {
        mLocation = location;
    }

    /**
     * @return the location of this {@link RouteStep} as {@link GeoPoint}
     */
    public GeoPoint getLocation() {
        return mLocation;
    }

    /**
     * @param lineType shows the line type
     */
    public void setPTLineType(final PublicTransitLineType lineType) {
        mPTLineType = lineType;
    }

    /**
     * @return the line type
     */
    public PublicTransitLineType getPTLineType() {
        return mPTLineType;
    }

    /**
     * @param lineName the name of the line
     */
    public void setPTLineName(final String lineName) {
        mPTLineName = lineName;
    }

    /**
     * @return the name of the line
     */
    public String getPTLineName() {
        return mPTLineName;
    }

    /**
     * Set the PT line color, or remove it completely.
     * @param color RGB line color, or null to indicate no color.
     */
    public void setPTLineColor(final Integer color) {
        mPTLineColor = color;
    }

    /**
     * @return The RGB line color, or 0 if not set.
     */
    public int getPTLineColor() {
        // 0 is also a valid packed color value, so callers must use isLineColorSet to tell an
        // unset color from an explicit 0.
        return mPTLineColor == null ? 0 : mPTLineColor;
    }

    /**
     * @return true if the line color is set.
     */
    public boolean isLineColorSet() {
        return mPTLineColor != null;
    }

    /**
     * @param destination the destination station
     */
    public void setPTDestination(final String destination) {
        mPTDestination = destination;
    }

    /**
     * @return the destination station
     */
    public String getPTDestination() {
        return mPTDestination;
    }

    /**
     * @param stops the PT stops of this step, or null
     */
    public void setPTStops(final Collection<PublicTransitStop> stops) {
        if (stops == null) {
            mPTStops = null;
        } else {
            // The caller's collection is copied, so later changes to it do not reach this step.
            // getPTStops still returns this internal list itself.
            mPTStops = new ArrayList<PublicTransitStop>(stops);
        }
    }

    /**
     * @return the PT stops of this step, or null
     */
    public List<PublicTransitStop> getPTStops() {
        return mPTStops;
    }

    /**
     * Returns a single PT stop at the given index.
     * @param index Stop number.
     * @return The stop, or null if there is no stop at that index.
     */
    public PublicTransitStop getPTStop(final int index) {
        // A negative index passes the size check and makes get throw, so index must be
        // non-negative.
        return mPTStops != null && mPTStops.size() > index ? mPTStops.get(index) : null;
    }

    /**
     * @return The number of PT stops after the first one, or 0 if there are none.
     */
    public int getPTFollowStopCount() {
        int count = 0;
        if (mPTStops != null) {
            count = mPTStops.size();
            // The first stop is not counted. For example, 3 stops give 2, and an empty list gives
            // 0, not -1.
            count = (count == 0 ? 0 : (count - 1));
        }
        return count;
    }

    /**
     * Set the public transit start time of this step.
     *
     * @param startTime The start time, or null.
     */
    public void setPTStartTime(final Date startTime) {
        mPTStartTime = startTime;
    }

    /**
     * @return The public transit start time of this step, or null if none is defined.
     */
    public Date getPTStartTime() {
        return mPTStartTime;
    }

    /**
     * Set the public transit waiting time of this step.
     * @param seconds The wait time, in seconds.
     */
    public void setPTWaitTime(final int seconds) {
        // This setter always stores a value, so once a wait time is set it cannot be reset to
        // unset through it.
        mPTWaitTime = seconds;
    }

    /**
     * @return The public transit waiting time of this step in seconds, or 0 if not set.
     */
    public int getPTWaitTime() {
        return mPTWaitTime == null ? 0 : mPTWaitTime;
    }

    /**
     * Set the route step group information.
     *
     * @param routeStepGroup The route step group information
     */
    public void setRouteStepGroup(final RouteStepGroup routeStepGroup) {
        mRouteStepGroup = routeStepGroup;
    }

    /**
     * Return the route step group information.
     *
     * @return the route step group information
     */
    public RouteStepGroup getRouteStepGroup() {
        return mRouteStepGroup;
    }

    /**
     * @return transport mode of the route including this step
     */
    public TransportationMode getRouteTransportMode() {
        return mRouteTransportMode;
    }

    /**
     * @return Travel method for this leg.
     */
    public TransportationMode getTransportMode() {
        return mTransportMode;
    }

    /**
     * @param transportMode Travel method for this leg.
     */
    public void setTransportMode(final TransportationMode transportMode) {
        mTransportMode = transportMode;
    }

    /**
     * @param instruction Description of this leg.
     */
    public void setInstruction(final Spanned instruction) {
        mInstruction = instruction;
    }

    /**
     * Sets the loader used to load the instruction text on demand.
     * @param delayLoader The delayed loader delegate, or null.
     */
    public void setDelayLoader(final RouteStepDelayLoader delayLoader) {
        mDelayLoader = delayLoader;
    }

    /**
     * @return Description of this leg.
     */
    public Spanned getInstruction() {
        // The log only fires when the text was not loaded beforehand. Once loaded, the loader is
        // null and this check is skipped.
        if (mDelayLoader != null) {
            MapsLog.info(TAG, "Loading instruction text on demand, since it was not pre-loaded.");
            ensureLoaded();
        }
        return mInstruction;
    }

    /**
     * Force loading all of the lazy-loaded fields, if not already loaded.
     */
    @ThreadSafe
    public void ensureLoaded() {
        // Read the volatile field once so a concurrent reset cannot null it between check and use.
        final RouteStepDelayLoader delayLoader = mDelayLoader;
        // Two threads can both pass this check and call the loader, which is why the loader must
        // be thread safe.
        if (delayLoader != null) {
            // The instruction is written before the loader is cleared. A thread that then sees a
            // null loader is sure to read the loaded instruction.
            mInstruction = delayLoader.getInstruction();
            mDelayLoader = null;
        }
    }

    /**
     * Adds an alert to the list
     * @param alert Single alert to be added to list.
     * @return Whether the alert was added.
     */
    public boolean addAlert(final RouteAlert alert) {
        return mAlerts.add(alert);
    }

    /**
     * @return Array of alerts.
     */
    public RouteAlert[] getAlerts() {
        return mAlerts.getAlerts();
    }

    @Override
    public void toJson(final MapsJsonGenerator jsonOut) throws JsonGenerationException,
            IOException {

        // The lazy instruction is loaded first so the real text is written. The loader itself is
        // not serialized, so a step read back has no loader.
        ensureLoaded();

        // The JSON constructor reads these fields back strictly in this sequence. Any added,
        // removed or reordered field here must be changed there in the same place.
        jsonOut.writeNumberField("mNextShapeIdx", mNextShapeIdx);
        jsonOut.writeNumberField("mTravelTimeSeconds", mTravelTimeSeconds);
        jsonOut.writeNumberField("mLengthToArrive", mLengthToArrive);
        jsonOut.writeNumberField("mLengthToFollow", mLengthToFollow);
        jsonOut.writeNumberField("mHeadingDegrees", mHeadingDegrees);
        jsonOut.writeNumberField("mNextDirection", mNextDirection);
        jsonOut.writeObjectField("mLocation", mLocation);
        jsonOut.writeStringField("mRoadName", mRoadName);

        jsonOut.writeStringField("mNextRoadName", mNextRoadName);
        jsonOut.writeStringField("mRoadNumber", mRoadNumber);
        jsonOut.writeStringField("mNextRoadNumber", mNextRoadNumber);
        jsonOut.writeStringField("mFreewayExit", mFreewayExit);
        jsonOut.writeStringField("mSignPost", mSignPost);

        jsonOut.writeEnumField("mPTLineType", mPTLineType);
        jsonOut.writeStringField("mPTLineName", mPTLineName);
        jsonOut.writeStringField("mPTDestination", mPTDestination);
        jsonOut.writeDateField("mPTStartTime", mPTStartTime);
        jsonOut.writeNumberField("mPTWaitTime", mPTWaitTime);
        jsonOut.writeNumberField("mPTLineColor", mPTLineColor);
        jsonOut.writeArrayField("mPTStops", mPTStops);

        jsonOut.writeObjectField("mRouteStepGroup", mRouteStepGroup);

        jsonOut.writeEnumField("mRouteAction", mRouteAction);
        jsonOut.writeEnumField("mTransportMode", mTransportMode);

        jsonOut.writeSpannedField("mInstruction", mInstruction);

        jsonOut.writeObjectField("mBounds", mBounds);

        jsonOut.writeObjectField("mAlerts", mAlerts);

        jsonOut.writeCoordinateArrayField("mShapeWorld", mShapeWorld);
    }

    /**
     * Create a RouteStep from the JsonParser, reading the fields in the order written by toJson.
     */
    public RouteStep(final MapsJsonParser jsonIn) throws JsonParseException, IOException {

        // This must stay in the same sequence as toJson. mRouteTransportMode and mDelayLoader are
        // not stored and stay null after reading.
        mNextShapeIdx = jsonIn.getIntValue(true);
        mTravelTimeSeconds = jsonIn.readValueAs(Integer.class, true);
        mLengthToArrive = jsonIn.readValueAs(Integer.class, true);
        mLengthToFollow = jsonIn.readValueAs(Integer.class, true);
        mHeadingDegrees = jsonIn.readValueAs(Integer.class, true);
        mNextDirection = jsonIn.readValueAs(Double.class, true);
        mLocation = (GeoPoint) jsonIn.readJsonable(GeoPoint.class, true);
        mRoadName = jsonIn.getText(true);

        mNextRoadName = jsonIn.getText(true);
        mRoadNumber = jsonIn.getText(true);
        mNextRoadNumber = jsonIn.getText(true);
        mFreewayExit = jsonIn.getText(true);
        mSignPost = jsonIn.getText(true);

        mPTLineType = jsonIn.getEnumValue(PublicTransitLineType.class, true);
        mPTLineName = jsonIn.getText(true);
        mPTDestination = jsonIn.getText(true);
        mPTStartTime = jsonIn.getDateValue(true);
        mPTWaitTime = jsonIn.readValueAs(Integer.class, true);
        mPTLineColor = jsonIn.readValueAs(Integer.class, true);
        final Collection<PublicTransitStop> ptStopCollection =
            jsonIn.readJsonableArray(PublicTransitStop.JSON_CREATOR, true);
        // Going through setPTStops keeps the same null-or-ArrayList rule as for stops set
        // directly.
        setPTStops(ptStopCollection);

        mRouteStepGroup = (RouteStepGroup) jsonIn.readJsonable(RouteStepGroup.class, true);

        mRouteAction = jsonIn.getEnumValue(RouteAction.class, true);
        mTransportMode = jsonIn.getEnumValue(TransportationMode.class, true);

        mInstruction = jsonIn.getSpannedValue(true);

        mBounds = (BoundingBox) jsonIn.readJsonable(BoundingBox.class, true);

        mAlerts = (RouteAlertList) jsonIn.readJsonable(RouteAlertList.class, true);

        // The shape is read last because toJson writes it last.
        mShapeWorld = jsonIn.readCoordinateArray(true);
    }
}

package com.amazon.geo.client.maps.routing;

import android.text.TextUtils;

import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * This class represents the route data of a Public Transit route.
 */
public class PublicTransitRoute extends Route {

    public static final Jsonable.Creator<PublicTransitRoute> JSON_CREATOR =
            new Jsonable.Creator<PublicTransitRoute>() {
                @Override
                public PublicTransitRoute createFromJson(MapsJsonParser p)
                        throws JsonParseException, IOException {
                    return new PublicTransitRoute(p);
                }
            };

    private Date mEndTime;
    private int mTransferCount;
    /**
     * Read after the base fields in the JSON constructor, in the same order toJson writes them.
     */
    private final boolean mIsEstimated;
    private String mSourceAttribution;
    private List<PublicTransitRouteSection> mPTSections;

    // This member is used to cache the value of whether the route has custom colors
    private Boolean mHasCustomColors = null;

    /**
     * Constructs an instance of {@link PublicTransitRoute}.
     *
     * @param isEstimated if this route is based on estimated data.
     * @param sourceAttribution the source attribution string.
     */
    public PublicTransitRoute(RoutingEndpoint startContainer, RoutingEndpoint endContainer,
            TransportationMode transportationMode, List<RouteStep> routeSteps,
            boolean isEstimated, String sourceAttribution) {
        super(startContainer, endContainer, transportationMode, routeSteps);
        mIsEstimated = isEstimated;
        mSourceAttribution = sourceAttribution;
        init();
    }

    public PublicTransitRoute(MapsJsonParser p) throws JsonParseException, IOException {
        super(p);
        // Must stay in the order toJson writes these fields: the boolean first, then the string.
        mIsEstimated = p.getBooleanValue(true);
        mSourceAttribution = p.getText(true);
        // Runs after super so the steps exist when end time and transfer count are derived.
        init();
    }

    /**
     * Get the List of distinct public transit sections on this route
     * 
     * @return the List of distinct public transit sections on this route
     */
    public List<PublicTransitRouteSection> getPublicTransitRouteSections() {
        // Built on first use and cached; a route with no steps gives an empty list.
        if (mPTSections == null) {
            mPTSections = new ArrayList<PublicTransitRouteSection>();
            if (getStepCount() > 0) {
                int startIndex = 0;
                // A new section starts whenever a step's line name (null-safe) or line type
                // differs from the current section's first step. Names A, A, null, B give sections
                // [0,2), [2,3), [3,4).
                for (int i = 1; i < getStepCount(); i++) {
                    RouteStep step = getStep(i);
                    if (!TextUtils.equals(step.getPTLineName(), getStep(startIndex).getPTLineName())
                            || step.getPTLineType() != getStep(startIndex).getPTLineType()) {
                        mPTSections.add(new PublicTransitRouteSection(mSteps, startIndex, i));
                        startIndex = i;
                    }
                }
                mPTSections
                        .add(new PublicTransitRouteSection(mSteps, startIndex, getStepCount()));
            }
        }
        return mPTSections;
    }

    /**
     * Returns true if the first step of any section of this route has a line color set.
     * 
     * @return true if the first step of any section of this route has a line color set.
     */
    public boolean hasCustomColors() {
        if (mHasCustomColors == null) {
            mHasCustomColors = false;
            for (PublicTransitRouteSection section : this.getPublicTransitRouteSections()) {
                if (section.getFirstStep().isLineColorSet()) {
                    mHasCustomColors = true;
                    break;
                }
            }
        }
        return mHasCustomColors;
    }

    public Date getStartTime() {
        // Null when the route has no steps.
        return (getStepCount() > 0 ? getStep(0).getPTStartTime() : null);
    }

    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * Gets the number of transfers on this route
     * 
     * @return the number of transfers on this route
     */
    public int getTransferCount() {
        return mTransferCount;
    }

    public boolean isEstimated() {
        return mIsEstimated;
    }

    public String getSourceAttribution() {
        return mSourceAttribution;
    }

    public boolean isWalkingOnly() {
        // Ensures mPTSections is built before it is read directly.
        getPublicTransitRouteSections();
        // With no steps the list is empty and get(0) throws.
        return mPTSections.get(0).getTransportationMode() == TransportationMode.WALK
                && mPTSections.size() == 1;
    }

    private void init() {
        mEndTime = initEndTime();
        mTransferCount = initTransferCount();
    }

    private Date initEndTime() {
        if (getStepCount() > 0) {
            final RouteStep lastStep = getStep(getStepCount() - 1);
            Date startTime = lastStep.getPTStartTime();
            Integer stepDurationInSeconds = lastStep.getTravelTime();
            if (startTime != null && stepDurationInSeconds != null) {
                // End time is the last step's start plus its travel time: 300 s after 10:00:00
                // gives 10:05:00. The product is int arithmetic, so more than 2147483 seconds
                // overflows.
                return new Date(startTime.getTime() + (stepDurationInSeconds * 1000));
            }
        }
        return null;
    }

    private int initTransferCount() {
        // The first boarding is not a transfer, hence the count starts at -1.
        int transferCount = -1;
        int stepCount = getStepCount();
        for (int position = 0; position < stepCount; position++) {
            RouteStep step = getStep(position);
            if (step.getTransportMode() == TransportationMode.TRANSIT) {
                if (step.getRouteAction() == RouteAction.action_enter) {
                    // Three boardings give 2 transfers.
                    transferCount++;
                }

            }
        }
        // Routes with no boarding would leave -1, so the result is clamped to 0.
        return transferCount > 0 ? transferCount : 0;
    }

    @Override
    public void toJson(MapsJsonGenerator jg) throws JsonGenerationException, IOException {
        // Written after the base fields, in the order the JSON constructor reads them back.
        super.toJson(jg);
        jg.writeBooleanField("mIsEstimated", mIsEstimated);
        jg.writeStringField("mSourceAttribution", mSourceAttribution);
    }
}

package com.amazon.geo.client.maps.routing;

import android.text.Spanned;

import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * Mashup to hold the data from a group of route steps.
 */
public class RouteStepGroup implements Jsonable {
    // This object creates a new RouteStepGroup object from its JSON representation
    /** RouteStepGroup object creator. */
    public static final Creator<RouteStepGroup> JSON_CREATOR =
        new Creator<RouteStepGroup>() {
            @Override
            public RouteStepGroup createFromJson(final MapsJsonParser jsonIn) throws JsonParseException,
                    IOException {
                // This delegates to the JSON constructor, which expects the two descriptions in
                // the order toJson writes them.
                return new RouteStepGroup(jsonIn);
            }
        };

    /** Summary description of any route steps in this group. */
    private final Spanned mSummaryDescription;

    /** Arrival description of any route steps in this group. */
    private final Spanned mArrivalDescription;

    /**
     *
     * @param summaryDescription Summary description of any route steps in this group
     * @param arrivalDescription Arrival description of any route steps in this group
     */
    public RouteStepGroup(final Spanned summaryDescription, final Spanned arrivalDescription) {
        mSummaryDescription = summaryDescription;
        mArrivalDescription = arrivalDescription;
    }

    /**
     * Return the summary description for this route step group.
     * @return the summary description of group
     */
    public CharSequence getSummaryDescription() {
        // The stored Spanned is returned as a CharSequence, so any spans on it are kept.
        return mSummaryDescription;
    }

    /**
     * Return the arrival description for this route step group.
     * @return the arrival description for this route step group
     */
    public CharSequence getArrivalDescription() {
        return mArrivalDescription;
    }

    @Override
    public void toJson(final MapsJsonGenerator jsonOut) throws JsonGenerationException,
            IOException {
        // The summary must be written before the arrival text, because the JSON constructor reads
        // them in that order.
        jsonOut.writeSpannedField("mSummaryDescription", mSummaryDescription);
        jsonOut.writeSpannedField("mArrivalDescription", mArrivalDescription);
    }

    /**
     * Create a RouteStepGroup from the JsonParser, reading the fields in the order written by toJson.
     */
    public RouteStepGroup(final MapsJsonParser jsonIn) throws JsonParseException,
            IOException {
        // The fields are read in the same order toJson writes them; swapping these lines would
        // swap the two texts.
        mSummaryDescription = jsonIn.getSpannedValue(true);
        mArrivalDescription = jsonIn.getSpannedValue(true);
    }

}

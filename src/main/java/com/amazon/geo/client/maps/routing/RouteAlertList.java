/*
 * Collects a route's alerts in insertion order with no duplicates, and allows at most one toll
 * alert. A toll road alert is refused once any toll alert is held, while a toll booth alert evicts
 * a held toll road alert. Two flags record which toll alert is present, and add keeps them in step
 * with the set. For JSON, the flags and then the alerts are written, and the parser constructor
 * reads them back in that order.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * A custom set holding at most one toll alert; a toll booth alert replaces a toll road alert.
 */
public class RouteAlertList implements Jsonable {
    public static final Creator<RouteAlertList> JSON_CREATOR = new Creator<RouteAlertList>() {
        @Override
        public RouteAlertList createFromJson(final MapsJsonParser json) throws JsonParseException,
                IOException {
            return new RouteAlertList(json);
        }
    };

    /**
     * LinkedHashSet keeps insertion order for getAlerts and drops a second alert that is equal by
     * code and plain text.
     */
    private final Set<RouteAlert> mAlerts;
    /**
     * Together with mTollRoad, this records which toll alert the set holds; add never leaves both
     * true.
     */
    private boolean mTollBooth;
    private boolean mTollRoad;

    public RouteAlertList() {
        mAlerts = new LinkedHashSet<RouteAlert>();

        mTollBooth = false;
        mTollRoad = false;
    }

    /**
     * Returns true only when the alert was actually inserted; a null alert, a second toll booth, a
     * toll road after any toll alert, or a duplicate all return false.
     */
    public boolean add(final RouteAlert alert) {
        boolean result = false;
        if (alert != null) {
            switch (alert.getCode()) {
                case TOLL_BOOTH:
                    // A second toll booth alert is ignored even if its text differs from the
                    // first.
                    if (!mTollBooth) {
                        if (mTollRoad) {
                            // replace toll road with toll booth
                            removeAlertCode(RouteAlert.AlertCode.TOLL_ROAD);
                            mTollRoad = false;
                        }
                        mTollBooth = true;
                        result = mAlerts.add(alert);
                    }
                    break;
                case TOLL_ROAD:
                    if (!mTollRoad && !mTollBooth) {
                        mTollRoad = true;
                        result = mAlerts.add(alert);
                    }
                    break;
                default:
                    result = mAlerts.add(alert);
                    break;
            }
        }
        return result;
    }

    /**
     * A null array is ignored, and every element goes through add, so null skipping and the toll
     * rules apply to each one; the per-item results are dropped.
     */
    public void addAll(final RouteAlert[] alerts) {
        if (alerts != null) {
            for (final RouteAlert alert : alerts) {
                add(alert);
            }
        }
    }

    public RouteAlert[] getAlerts() {
        // Returns a new array in insertion order; an empty list gives an empty array.
        return mAlerts.toArray(new RouteAlert[0]);
    }

    /**
     * Removes only the first alert with the given code; if none matches, found stays null and the
     * remove leaves the set unchanged.
     */
    private void removeAlertCode(final RouteAlert.AlertCode alertCode) {
        RouteAlert found = null;
        for (final RouteAlert alert : mAlerts) {
            if (alert.getCode() == alertCode) {
                found = alert;
                break;
            }
        }
        mAlerts.remove(found);
    }

    @Override
    public void toJson(final MapsJsonGenerator json) throws JsonGenerationException, IOException {
        // The parser constructor reads these back by position, so the flags must come before the
        // array.
        json.writeBooleanField("mTollBooth", mTollBooth);
        json.writeBooleanField("mTollRoad", mTollRoad);
        json.writeArrayField("mAlerts", mAlerts);
    }

    /**
     * Restores the flags as stored instead of recomputing them from the alerts, and fills the set
     * directly, so add's toll rules are not reapplied.
     */
    public RouteAlertList(final MapsJsonParser json) throws JsonParseException, IOException {
        mTollBooth = json.getBooleanValue(true);
        mTollRoad = json.getBooleanValue(true);
        mAlerts = new LinkedHashSet<RouteAlert>();
        mAlerts.addAll(json.readJsonableArray(RouteAlert.JSON_CREATOR, true));
    }
}

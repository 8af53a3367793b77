/*
 * Represents one alert on a route: an AlertCode tied to a fixed severity tier, plus styled text.
 * Alerts sort most severe first, then by the text's plain string. Equality and hashing use the
 * code and the plain text, so two alerts whose spans differ but whose characters match count as
 * the same. An alert round-trips through JSON: toJson writes the code and then the text, and the
 * private parser constructor, reached through JSON_CREATOR, reads them back in that order.
 */
package com.amazon.geo.client.maps.routing;

import android.text.Spanned;

import com.amazon.geo.client.maps.util.CollapsibleListItem;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.maps.util.MissingArgumentException;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

public class RouteAlert implements Comparable<RouteAlert>, Jsonable, CollapsibleListItem {
    /**
     * Lower numbers mean more severe, and compareTo relies on this, so critical alerts sort ahead
     * of warnings and info.
     */
    public static final int SEVERITY_CRITICAL = 0;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_INFO = 2;

    /**
     * Factory that JSON readers such as RouteAlertList use to rebuild an alert through the private
     * parser constructor.
     */
    public static final Creator<RouteAlert> JSON_CREATOR = new Creator<RouteAlert>() {
        @Override
        public RouteAlert createFromJson(final MapsJsonParser json) throws JsonParseException,
                IOException {
            return new RouteAlert(json);
        }
    };

    /**
     * Each code carries one of the three severity constants, and getSeverity reads it, so moving a
     * code to another group changes where its alerts sort.
     */
    public enum AlertCode {
        // critical
        ACCIDENT(SEVERITY_CRITICAL),
        CLOSURE(SEVERITY_CRITICAL),
        ENTERING_COUNTRY(SEVERITY_CRITICAL),
        TIME_DEPENDENCY(SEVERITY_CRITICAL),
        TOLL_BOOTH(SEVERITY_CRITICAL),
        TOLL_ROAD(SEVERITY_CRITICAL),
        GATED_ACCESS(SEVERITY_CRITICAL),
        HOV_ROAD(SEVERITY_CRITICAL),
        // warning
        FERRY(SEVERITY_WARNING),
        RESTRICTED_TURN(SEVERITY_WARNING),
        SEASONAL_CLOSURE(SEVERITY_WARNING),
        SHARP_CURVE(SEVERITY_WARNING),
        UNPAVED_ROAD(SEVERITY_WARNING),
        // info
        PRIVATE_ROAD(SEVERITY_INFO),
        CONGESTION(SEVERITY_INFO),
        ENTERING_STATE(SEVERITY_INFO),
        PASSING_PLACE(SEVERITY_INFO),
        CONSTRUCTION(SEVERITY_INFO),
        TRAFFIC(SEVERITY_INFO);

        private final int mSeverity;

        AlertCode(final int severity) {
            mSeverity = severity;
        }
    }

    private final AlertCode mCode;
    private final Spanned mText;

    public RouteAlert(final AlertCode code, final Spanned text) {
        MissingArgumentException.validate("code", code);
        MissingArgumentException.validate("text", text);

        mCode = code;
        mText = text;
    }

    public AlertCode getCode() {
        return mCode;
    }

    public int getSeverity() {
        return mCode.mSeverity;
    }

    @Override
    public Spanned getText() {
        return mText;
    }

    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) {
            return true;
        }
        if (!(rhs instanceof RouteAlert)) {
            return false;
        }
        final RouteAlert other = (RouteAlert) rhs;
        // Text is compared by toString, so formatting spans are ignored; hashCode hashes the same
        // plain string, which keeps the two methods consistent.
        if (mCode != other.mCode || !mText.toString().equals(other.mText.toString())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the code's ordinal and the text's plain-string hash with the usual 17/31
        // scheme, over exactly the fields that equals compares.
        int result = 17;
        result = 31 * result + mCode.ordinal();
        result = 31 * result + mText.toString().hashCode();
        return result;
    }

    @Override
    public int compareTo(final RouteAlert o) {
        if (o == null) {
            throw new NullPointerException("o cannot be null");
        }

        final int mySev = getSeverity();
        final int otherSev = o.getSeverity();

        if (mySev != otherSev) {
            // Severities only range from 0 to 2, so the subtraction cannot overflow; for example,
            // critical (0) against info (2) gives -2, which puts the critical alert first.
            return mySev - otherSev;
        }

        // Within one severity, alerts fall back to lexicographic order of their plain text, so
        // same-tier alerts list alphabetically.
        return mText.toString().compareTo(o.mText.toString());
    }

    @Override
    public String toString() {
        return mText.toString();
    }

    @Override
    public void toJson(final MapsJsonGenerator json) throws JsonGenerationException, IOException {
        // The parser constructor reads these fields back by position, code first and then text, so
        // this order must not change.
        json.writeEnumField("mCode", mCode);
        json.writeSpannedField("mText", mText);
    }

    /**
     * Mirrors toJson, reading the enum value and then the spanned text in the same order they were
     * written.
     */
    private RouteAlert(final MapsJsonParser json) throws JsonParseException, IOException {
        mCode = json.getEnumValue(AlertCode.class, true);
        mText = json.getSpannedValue(true);
    }
}

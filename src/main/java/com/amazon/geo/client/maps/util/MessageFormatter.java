/*
 * Formats localized string resources with ICU MessageFormat and keeps one compiled MessageFormat
 * per resource id in a SparseArray cache. The cache, a shared output buffer and the current locale
 * are guarded by one instance lock. Every public format method ends in formatInner, which compiles
 * and caches a pattern on first use; the Spanned variants pass that text through Html.fromHtml. At
 * construction and after each locale change, a background task compiles a fixed set of patterns
 * into a private array and merges it only if the locale-change counter has not moved in the
 * meantime. Two nested helpers turn seconds into day/hour/minute fields and meters into a rounded
 * number with a unit keyword, and both are passed as pattern arguments.
 */
package com.amazon.geo.client.maps.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.BackgroundExecutor;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;

import java.text.Format;
import java.util.Date;
import java.util.Locale;

/**
 * Convenience wrapper for MessageFormat. Should be used for all formatting of localized
 * strings with arguments.
 */
@RegisteredComponent("comp.app.geo.messageformatter")
public class MessageFormatter extends ApplicationComponentAdapter {
    private static final String TAG = MapsLog.getTag(MessageFormatter.class);

    /**
     * Conversion factors between meters, feet, miles, kilometers and yards, used by DistanceFields
     * and the static meter converters.
     */
    public static final double FEET_PER_METER = 3.28084;
    public static final double METERS_PER_FOOT = (1 / FEET_PER_METER);
    public static final double MILES_PER_FOOT = (1.0 / 5280);
    public static final double KILOMETERS_PER_METER = 1.0 / 1000;
    public static final double YARDS_PER_FOOT = 1.0 / 3;
    
    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
    public static final long MILLIS_PER_WEEK = 7 * MILLIS_PER_DAY;
    /**
     * A month is counted as exactly 28 days (four weeks), so relative spans in months and the
     * 11-month cutoff of 308 days both rest on this value.
     */
    public static final long MILLIS_PER_MONTH = 28 * MILLIS_PER_DAY;
    /**
     * A year is a flat 365 days; leap days are ignored.
     */
    public static final long MILLIS_PER_YEAR = 365 * MILLIS_PER_DAY;
    
    /**
     * Multiplying a count of seconds by these gives fractional days, hours or minutes, which
     * DurationFields then truncates or rounds.
     */
    public static final double DAYS_PER_SECOND = 1.0 / (60 * 60 * 24);
    public static final double HOURS_PER_SECOND = 1.0 / (60 * 60);
    public static final double MINUTES_PER_SECOND = 1.0 / 60;
    
    /**
     * Unit keywords passed verbatim as the first argument of relative_date_pattern, so the
     * localized pattern receives these exact strings.
     */
    private static final String SECONDS = "seconds";
    private static final String MINUTES = "minutes";
    private static final String HOURS = "hours";
    private static final String DAYS = "days";
    private static final String WEEKS = "weeks";
    private static final String MONTHS = "months";
    private static final String YEARS = "years";
    
    /**
     * Passed as the last argument of relative_date_pattern to mark direction in time.
     */
    private static final String PAST_DATE = "past";
    private static final String FUTURE_DATE = "future";

    private static final long MINUTES_PER_HOUR = 60;
    private static final long HOURS_PER_DAY = 24;
    /**
     * From 10 days on, DurationFields drops hours and reports whole days only.
     */
    private static final int DAYS_ONLY_THRESHOLD  = 10; // use days only from this many days on
    
    private final Context mContext;
    /**
     * Guards mFormats, mBuffer and mRunningLocale, and every increment of mLocaleChangeCount.
     */
    private final Object mInstanceLock = new Object();
    private Locale mRunningLocale;
    /**
     * Volatile so that precache can read it without the lock when it starts. It only ever grows,
     * and changes only inside the lock in onConfigurationChanged.
     */
    private volatile long mLocaleChangeCount = 0;
    
    /**
     * Keyed by string resource id. It is cleared on a locale change so that no pattern compiled
     * from another language's string remains.
     */
    private final SparseArray<MessageFormat> mFormats = new SparseArray<MessageFormat>();
    /**
     * One buffer is reused by every formatInner call. It is touched only while holding
     * mInstanceLock, and its text is copied out before the lock is released.
     */
    private final StringBuffer mBuffer = new StringBuffer();

    public MessageFormatter(Context context) {
        this.mContext = context;
        // Baseline that onConfigurationChanged compares incoming locales against.
        mRunningLocale = Locale.getDefault();
        // Starts warming the cache right away so the first format calls need not parse patterns.
        updateCacheInBackground();
    }

    private void updateCacheInBackground() {
        // When no BackgroundExecutor is available (null), nothing is precached and each pattern is
        // compiled lazily on its first use in formatInner.
        BackgroundExecutor executor = Optional.from(mContext, BackgroundExecutor.class);
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    precache();
                }
            });
        }
    }

    /**
     * Public variant that precaches only the given ids, under the same executor rule; the ids
     * array is captured by the task.
     */
    public void updateCacheInBackground(final Integer ... formatIds) {
        BackgroundExecutor executor = Optional.from(mContext, BackgroundExecutor.class);
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    precache(formatIds);
                }
            });
        }
    }
    
    /**
     * Precaches a bunch of common strings.
     */
    @ThreadSafe
    public void precache() {
        // Adding an id here only moves its compile cost off the first format call; ids left out
        // are still compiled on demand.
        precache(
                // Route Distance
                R.string.route_distance_pattern,
                
                // Route Duration
                R.string.route_duration_pattern,
                R.string.route_duration_short_pattern,
                R.string.route_duration_pattern_traffic,
                
                // Route Summary
                R.string.route_summary_panel_text_format,
                R.string.route_pt_stop_and_time,
                R.string.route_depart_at_format,
                R.string.route_depart_at_format_24,
                R.string.route_start_end_time_format,
                R.string.route_start_end_time_format_24,
                R.string.route_pt_travel_time_detail,
                
                // CDS strings
                R.string.cd_search_result,
                R.string.cd_distance_detail,
                R.string.cd_distance_browse,
                R.string.rating_pattern,
                R.string.cd_distance_away,
                R.string.relative_date_pattern,
                R.string.cd_route_step_pattern,
                R.string.cd_route_description,
                R.string.cd_public_transit_selection_transit_step,
                R.string.cd_public_transit_selection_walking_step,
                R.string.cd_pt_maneuver_panel_text,
                
                // Generic
                R.string.time_format,
                R.string.time_format_24,
                R.string.cd_routing_panel_departure_stepcount,
                R.string.cd_routing_panel_maneuver,
                R.string.cd_routing_panel_maneuver_stepcount
        );
    }

    private void precache(final Integer ... formatIds) {
        final Timer t = new Timer(TAG, 0);
        
        // A variable which captures the number of times the locale has changed.
        // Before adding values to the cache, this variable is checked for equality in a synchronized clause.
        // If it is not equal, then the records return values are in the wrong language and thus are not added to the cache.
        // If the Strings have already been added to the cache in the correct language before the locale changes, they are cleared
        // in onConfigurationChanged when the locale change is detected.
        final SparseArray<MessageFormat> formats = new SparseArray<MessageFormat>();
        // Snapshot taken before compiling. The strings are read through mContext.getString in
        // whatever locale is active during this loop.
        final long checkedLocaleChangeCount = mLocaleChangeCount;
        for (int formatId : formatIds) {
            // Compiles into a local array without the lock, so format calls on other threads are
            // not blocked by the slow pattern parsing.
            addMessageFormat(formats, formatId);
        }
        t.step("preload MessageFormats");
        synchronized (mInstanceLock) {
            // If the locale changed after the snapshot, this batch may be in the old language, so
            // it is dropped. The cleared cache is refilled by the precache that
            // onConfigurationChanged schedules, or lazily.
            if (checkedLocaleChangeCount == mLocaleChangeCount) {
                MapsLog.debug(TAG, "Number of MessageFormats in cache before preloading: " + mFormats.size());
                
                for (int i = 0; i < formats.size(); ++i) {
                    final int key = formats.keyAt(i);
                    // put replaces any entry that formatInner compiled for the same id in the
                    // meantime.
                    mFormats.put(key, formats.get(key));
                }
            } else {
                MapsLog.warn(TAG, "Locale has changed while precaching, discarding results. Expected: " + checkedLocaleChangeCount + " Actual: " + mLocaleChangeCount);
            }
        }
    }

    /**
     * Writes straight into the shared cache, so the caller must already hold mInstanceLock.
     */
    private MessageFormat addMessageFormat(final int stringId) {
        return addMessageFormat(mFormats, stringId);
    }
    
    private MessageFormat addMessageFormat(final SparseArray<MessageFormat> cache, final int stringId) {
        MessageFormat format = new MessageFormat(mContext.getString(stringId));
        for (Format f : format.getFormats()) {
            // Every SimpleDateFormat sub-format is switched to GMT, so a Date argument prints its
            // GMT fields rather than those of the device zone; for example, an instant at 14:05
            // GMT prints as 14:05 everywhere.
            if (f instanceof SimpleDateFormat) {
                ((SimpleDateFormat) f).setTimeZone(TimeZone.GMT_ZONE);
            }
        }
        cache.put(stringId, format);
        return format;
    }

    private void clearBuffer() {
        mBuffer.setLength(0);
    }

    public String format(final int stringId, final Object... params) {
        return formatInner(stringId, params);
    }

    public Spanned formatSpanned(final int stringId, final Object... params) {
        return formatSpannedInner(stringId, params);
    }
    
    /**
     * Lookup, compile-on-miss and formatting all run under one lock, so two threads cannot
     * interleave their output in mBuffer or swap cache entries mid-call.
     */
    private String formatInner(final int stringId, final Object... params) {
        synchronized (mInstanceLock) {
            MessageFormat format = mFormats.get(stringId);
            if (format == null) {
                format = addMessageFormat(stringId);
            }
            // Without this reset, the previous call's output would be left in front of this one.
            clearBuffer();
            // toString copies the text, so the returned String is unaffected when the buffer is
            // reused later.
            return format.format(params, mBuffer, null).toString();
        }
    }

    private Spanned formatSpannedInner(final int stringId, final Object... params) {
        String formatted = format(stringId, params);
        // Html.fromHtml parses the whole formatted text, so any markup or entities inside the
        // arguments are interpreted too.
        return Html.fromHtml(formatted);
    }
    
    private Spanned formatSpannedCached(final int stringId, final Object... params) {
        String formatted = formatInner(stringId, params);
        return Html.fromHtml(formatted);
    }
    
    /**
     * Formats text for "{0} of {1} results" string
     */
    public String formatSearchResultPosition(final int searchResultIndex, final int searchResultCount) {
        return formatInner(R.string.cd_search_result, searchResultIndex, searchResultCount);
    }

    /**
     * Formats search slider instructions text.
     */
    public String formatSearchSliderInstructionsText(boolean isSliderMaximized, String placardDistance) {
        return formatInner(isSliderMaximized ? R.string.cd_distance_detail : R.string.cd_distance_browse, placardDistance);
    }

    /**
     * Format text for rating placard
     * @param rating
     * @return String containing placard text for the rating
     */
    public String formatRatings(float rating) {
    	return this.formatInner(R.string.rating_pattern, rating);
    }

    /**
     * Formats the time span between the given time and the current time.
     */
    public String getRelativeTimeSpanString(final long time) {
        // Uses the wall clock, so changing the device time shifts the result.
        final long now = System.currentTimeMillis();
        return getRelativeTimeSpanString(time, now);
    }

    /**
     * Formats the time span between the given time and now, in the largest fitting unit,
     * truncating to whole units.
     */
    public String getRelativeTimeSpanString(final long time, final long now) {
        // The magnitude picks the unit; the sign is kept separately in isInPast.
        long duration = Math.abs(now - time);

        // Equal times count as past.
        final boolean isInPast = now >= time;

        String unit;
        long units;
        // Picks the largest unit whose upper bound is not yet reached and truncates by integer
        // division. For example, a gap of 90,000 ms gives 1 minute; 10 days (864,000,000 ms) is at
        // least a week but under 28 days, so it gives 1 week.
        if (duration < MILLIS_PER_MINUTE) {
            unit = SECONDS;
            units = duration / MILLIS_PER_SECOND;
        } else if (duration < MILLIS_PER_HOUR) {
            unit = MINUTES;
            units = duration / MILLIS_PER_MINUTE;
        } else if (duration < MILLIS_PER_DAY) {
            unit = HOURS;
            units = duration / MILLIS_PER_HOUR;
        } else if (duration < MILLIS_PER_WEEK) {
            unit = DAYS;
            units = duration / MILLIS_PER_DAY;
        } else if (duration < MILLIS_PER_MONTH) {
            unit = WEEKS;
            units = duration / MILLIS_PER_WEEK;
        } else if (duration < (11 * MILLIS_PER_MONTH)) {
            unit = MONTHS;
            units = duration / MILLIS_PER_MONTH;
        } else {
            unit = YEARS;
            // Spans of 308 to 364 days divide to 0 years, so the count is raised to 1; for
            // example, 320 days gives "1 years".
            units = Math.max(1, duration / MILLIS_PER_YEAR);
        }

        return formatInner(R.string.relative_date_pattern, unit, units, (isInPast) ? PAST_DATE : FUTURE_DATE);
    }
    
    public String formatSearchListInstructionsText(final String distanceToBusinessAsString) {
        return formatInner(R.string.cd_distance_browse, distanceToBusinessAsString);
    }

    public String formatDistanceAway(final String distanceToBusinessAsString) {
        return formatInner(R.string.cd_distance_away, distanceToBusinessAsString);
    }

    /**
     * Returns the distance string based on metric system, 
     * Uses TransportationMode.WALK to estimate routing distance.
     */
    public String formatDistance(final double meters, final MetricSystem metricSystem) {
        // Walking mode means none of the driving-only feet rules in DistanceFields apply.
        return formatDistance(meters, metricSystem, TransportationMode.WALK);
    }
    
    /**
     * Returns the distance string based on metric system
     */
    public String formatDistance(final double meters, final MetricSystem metricSystem, final TransportationMode navMode) {
        final DistanceFields df = new DistanceFields(meters, metricSystem, navMode);
        // The pattern receives the unit keyword first and the rounded number second.
        return formatInner(R.string.route_distance_pattern, df.unit, df.distance);
        }

    /**
     * Returns the distance based on metric system, formatted with the given string resource
     */
    public Spanned formatDistance(final double meters, final MetricSystem metricSystem, final TransportationMode navMode, final int id) {
        final DistanceFields df = new DistanceFields(meters, metricSystem, navMode);
        // Same arguments as the String overload, but the caller picks the pattern resource and
        // gets Spanned text.
        return formatSpannedCached(id, df.unit, df.distance);
    }
    
    /**
     * Returns accessibility route distance step for {0} of {1}
     */
    public String formatAccessibilityRouteStep(final int currentStep, final int totalSteps) {
        return formatInner(R.string.cd_route_step_pattern, currentStep, totalSteps);
    }
    
    /**
     * Converts Duration in s to human readable hours / days; not producing large unbounded numbers of hours for longer trips
     * @return days, hours, and/or minutes
     * 
     * Examples:
     *  70s = {minutes}
     *  3700s = {hours : 1, minutes : 2} 
     *  169201s = {days : 1, hours : 23}
     */
    public Spanned formatDuration(final long durationInSeconds, final int id) {
        final DurationFields durf = new DurationFields(durationInSeconds);
        // Arguments are always unit, days, hours, minutes; fields that the unit does not use stay
        // 0.
        return formatSpannedCached(id, durf.unit, durf.days, durf.hours, durf.minutes);
    }

    public String formatDuration(final long durationInSeconds, final boolean isTraffic) {
        final DurationFields durf = new DurationFields(durationInSeconds);
        // The traffic flag is also passed as a fifth argument after the duration fields.
        return formatInner(
                isTraffic ? R.string.route_duration_pattern_traffic : R.string.route_duration_pattern,
                                              durf.unit, durf.days, durf.hours, durf.minutes, isTraffic);
    }

    public String formatShortDuration(final long seconds) {
        final DurationFields durf = new DurationFields(seconds);
        return formatInner(R.string.route_duration_short_pattern, durf.unit, durf.days, durf.hours, durf.minutes);
    }
    
    /**
     * Returns the duration and distance string based on metric system
     * Uses TransportationMode.WALK by default to estimate distance
     */
    public Spanned formatDurationAndDistance(final long elapsedSeconds, final boolean includesTraffic, final double meters, final MetricSystem metricSystem) {
        return formatDurationAndDistance(elapsedSeconds, includesTraffic, meters, metricSystem, TransportationMode.WALK, 0);
    }

    /**
     * Returns the duration and distance string based on metric system
     */
    public Spanned formatDurationAndDistance(final long elapsedSeconds, final boolean includesTraffic, final double meters, final MetricSystem metricSystem, final TransportationMode navMode, final int id) {
        // get id for format style
        final int suppliedId = (id == 0)?  R.string.route_summary_panel_text_format : id;
        // Duration and distance are each fully formatted, taking and releasing the lock, and are
        // then spliced as plain strings into the summary pattern.
        final String duration = formatDuration(elapsedSeconds, includesTraffic);
        final String distance = formatDistance(meters, metricSystem, navMode);
        return formatSpannedCached(suppliedId, duration, distance);
    }
    
    /**
     * @return stop count and duration
     */
    public Spanned formatTransitStopCountAndDuration(final int stopCount, final long elapsedSeconds) {
        final String duration = formatShortDuration(elapsedSeconds);
        return formatSpannedCached(R.string.route_pt_stop_and_time, stopCount, duration);
    }

    public Spanned formatStartEndTime(final Date startDate, final Date endDate) {
        // The 12/24-hour choice follows the device setting and is read again on each call.
        return (DateFormat.is24HourFormat(mContext)) ?
                (formatSpannedCached(R.string.route_start_end_time_format_24, startDate, endDate)) :
                (formatSpannedCached(R.string.route_start_end_time_format, startDate, endDate));
    }

    public String formatTime(final Date time) {
        return formatTime(time, R.string.time_format, R.string.time_format_24);
    }

    public String formatTime(final Date time, int formatId, int formatId24) {
        final int actualFormatId = DateFormat.is24HourFormat(mContext) ? formatId24 : formatId;
        return formatInner(actualFormatId, time);
    }

    /**
     * Formats the travel time and number of transfers of a public transit option.
     */
    public Spanned formatPTSelectionDetails(final int averageElapsedSeconds, final int numberOfTransfers) {
        // Under one day this yields whole hours and rounded minutes, e.g. 5400 s gives 1 h 30 min.
        // From one day on, minutes is 0 and hours holds only the part beyond whole days, and days
        // is not passed on.
        final DurationFields durationFields = new DurationFields(averageElapsedSeconds);
        final int averageHours = (int)durationFields.getHours();
        final int averageMinutes = (int)durationFields.getMinutes();
        return formatPTSelectionDetails(averageHours, averageMinutes, numberOfTransfers);
    }

    public Spanned formatPTSelectionDetails(final int averageHours, final int averageMinutes, final int numberOfTransfers) {
        return formatSpannedCached(R.string.route_pt_travel_time_detail, averageHours, averageMinutes, numberOfTransfers);
    }

    /**
     * Formats text for route description view.
     */
    public String formatRouteDescription(final int currentStep,
                                         final int stepCount,
                                         final String maneuverText,
                                         final String stepDistanceText) {
        return formatInner(R.string.cd_route_description, currentStep, stepCount, maneuverText, stepDistanceText);
    }

    /**
     * Formats text for accessibility string on click on transit step.
     */
    public String formatPTSelectionTransitStep(final String lineNumber) {
        return formatInner(R.string.cd_public_transit_selection_transit_step, lineNumber);
    }

    /**
     * Formats text for accessibility string on click on walking step.
     */
    public String formatPTSelectionWalkingStep(final String duration) {
        return formatInner(R.string.cd_public_transit_selection_walking_step, duration);
    }
    
    /**
     * Formats text for transit step description panel.
     */
    public String formatPTManeuverPanelText(final String currentStep,
            final String currentStepStopCount,
            final String currentStepDepartureTime,
            final String currentStepdepartureStopName,
            final int currentStepIndex, 
            final int stepcount) {
        return formatInner(R.string.cd_pt_maneuver_panel_text, currentStep, currentStepStopCount, currentStepDepartureTime, currentStepdepartureStopName, currentStepIndex, stepcount);
    }
    
    /**
     * Converts a meters value to miles
     */
    public static int metersToMiles(final double distanceInMeters) {
        // Rounds to whole feet, then to tenths of a mile, then the int cast truncates, e.g. 2000 m
        // gives 6562 ft, then 1.2 mi, then 1.
        final double feet = Math.round(distanceInMeters * FEET_PER_METER);
        return (int) (Math.round(feet * MILES_PER_FOOT * 10) * 0.1);
    }

    /**
     * Converts a meters value to kilometers
     * */
    public static int metersToKilometers(final double distanceInMeters) {
        // The cast truncates toward zero, so 1999 m gives 1.
        return (int) (distanceInMeters * KILOMETERS_PER_METER);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Checking and updating under the lock keeps formatInner from using a cache that mixes
        // languages.
        synchronized (mInstanceLock) { 
            if (!mRunningLocale.equals(newConfig.locale)) {
                mRunningLocale = newConfig.locale;
                // Bumping the counter makes any precache already in flight discard its batch,
                // because its snapshot no longer matches.
                mLocaleChangeCount++;
                // Drops every pattern compiled from the old locale's strings.
                mFormats.clear();
                updateCacheInBackground();
            }
        }
    }

    /**
     * Splits a duration in seconds into days, hours and minutes plus a unit keyword, using one of
     * three branches chosen by size.
     */
    public static class DurationFields {
        private long days;
        private long hours;
        private long minutes;
        private String unit;
        public DurationFields(final long durationInSeconds) {
            double durationInDays = durationInSeconds * MessageFormatter.DAYS_PER_SECOND;
            // At 10 days or more only rounded whole days are kept, e.g. 10.6 days becomes 11 and
            // hours stays 0.
            if (durationInDays >= DAYS_ONLY_THRESHOLD) {
                days = Math.round(durationInDays);
                unit = "daysOnly";
            } else if (durationInDays >= 1.0) {
                days = (long) durationInDays;
                // Hours are total hours minus the whole days, rounded. For 169201 s: 1.958 days
                // gives days 1, then 47.0003 h minus 24 rounds to 23, so the unit is daysAndHours.
                hours = Math.round(durationInSeconds * MessageFormatter.HOURS_PER_SECOND - (days * HOURS_PER_DAY));
                // Rounding can reach 24, e.g. 172700 s gives 23.97 h, which rounds to 24; this
                // rolls over to 2 days with 0 hours, so the unit is daysOnly.
                if (hours == HOURS_PER_DAY) {
                    hours = 0;
                    days++;
                }
                unit = (hours == 0) ? "daysOnly" : "daysAndHours";
            } else {
                // Under one day, hours are truncated and the leftover minutes are rounded; 3700 s
                // gives 1 h and round(61.67 - 60) = 2 min, so hoursAndMinutes.
                hours = (long) (durationInSeconds * MessageFormatter.HOURS_PER_SECOND);
                minutes = Math.round(durationInSeconds * MessageFormatter.MINUTES_PER_SECOND - hours * MINUTES_PER_HOUR);
                // 3599 s gives 0 h and round(59.98) = 60 min, which rolls over to 1 h 0 min and
                // the unit hoursOnly. Durations under 30 s round to 0 minutes with the unit
                // minutes.
                if (minutes == MINUTES_PER_HOUR) {
                    minutes = 0;
                    hours++;
                }
                unit = (hours == 0) ? MINUTES : ((minutes == 0) ? "hoursOnly" : "hoursAndMinutes");
            }
        }
         
        public long getDays() {
            return days;
        }
        
        public long getHours() {
            return hours;
        }
        
        public long getMinutes() {
            return minutes;
        }
        
        public String getUnit() {
            return unit;
        }
    }

    /**
     * Converts meters into a display number and a unit keyword. Imperial steps through feet,
     * tenths of a mile and whole miles, with extra rules for driving; metric steps through meters,
     * tenths of a km and km.
     */
    private static class DistanceFields {
        /** shown in imperial driving mode below this many feet */
        private static final int MINIMUM_FEET_THRESHOLD = 20;
        /**
         * Driving distances under 20 ft are shown as 0 ft.
         */
        private static final int MINIMUM_FEET_VALUE = 0;
        
        /** shown in imperial driving mode below this many feet */
        private static final int SECONDARY_FEET_THRESHOLD = 30;
        /**
         * Driving distances of 20 to 29 ft are shown as 20 ft.
         */
        private static final int SECONDARY_FEET_VALUE = 20;

        /** in metric mode, meters are rounded to the larger multiple from this many meters on */
        private static final int LARGE_METERS_THRESHOLD = 300;
        /**
         * Metric meters from 300 up to the tenths-of-km threshold round to multiples of 50.
         */
        private static final int LARGE_METERS_MULTIPLE = 50;

        /** in imperial mode, tenths of miles are shown from this many feet on */
        private static final int TENTHS_OF_MILES_THRESHOLD = 500;
        /**
         * Driving feet from 30 up to 499 round to multiples of 50; walking feet round to multiples
         * of 5.
         */
        private static final int ROUND_FEET_MULTIPLE_VEHICLE = 50;
        
        /** in imperial mode, whole miles are shown from this many feet on */
        private static final int WHOLE_MILES_THRESHOLD = 52536;
        private static final int ROUND_FEET_MULTIPLE = 5;

        /**
         * From 975 m, tenths rounding first reaches 1.0 km; from 9950 m it would reach 10.0 km,
         * where whole kilometers take over.
         */
        private static final int TENTHS_OF_KM_THRESHOLD = 975;
        private static final int WHOLE_KM_THRESHOLD = 9950;
        private static final int ROUND_METERS_MULTIPLE = 10;
        
        /** Distance unit without a number appended; can be kilometer, small_kilometer, mile, small_mile, meter, foot **/
        private final String unit;
        /**
         * The number shown in the unit named by unit.
         */
        private final double distance;
        
        public DistanceFields(final double meters, final MetricSystem metricSystem, final TransportationMode navMode) {
            if (metricSystem == MetricSystem.IMPERIAL) {
                final boolean isDriving = (navMode == TransportationMode.DRIVE);
                // Every imperial threshold below compares whole feet rounded from meters.
                final long feet = Math.round(meters * FEET_PER_METER);
                // Both low-feet rules need driving mode; in walking mode even 3 ft falls through
                // to 5-ft rounding.
                if (feet < MINIMUM_FEET_THRESHOLD && isDriving) {
                    distance = MINIMUM_FEET_VALUE;
                    unit = "foot";
                } else if (feet < SECONDARY_FEET_THRESHOLD && isDriving) {
                    distance = SECONDARY_FEET_VALUE;
                    unit = "foot";
                } else if (feet < TENTHS_OF_MILES_THRESHOLD) {
                    // MathUtils.round rounds halves up: 100 m is 328 ft, which becomes 330 when
                    // walking and 350 when driving.
                    distance = MathUtils.round(feet, isDriving ? ROUND_FEET_MULTIPLE_VEHICLE : ROUND_FEET_MULTIPLE);  
                    unit = "foot";
                } else if (feet < WHOLE_MILES_THRESHOLD) {
                    // Show miles with one decimal place
                    distance = Math.round(feet * MILES_PER_FOOT * 10) * 0.1;
                    unit = "small_mile";
                } else {
                    // At WHOLE_MILES_THRESHOLD and above we switch to rounding each mile
                    distance = Math.round(feet * MILES_PER_FOOT);
                    unit = "mile";
                }
            } else {
                if (meters < LARGE_METERS_THRESHOLD) {
                    // Halves round up: 254 m gives 250 and 255 m gives 260.
                    distance = MathUtils.round(meters, ROUND_METERS_MULTIPLE);
                    unit = "meter";
                } else if (meters < TENTHS_OF_KM_THRESHOLD) {
                    // 420 m gives 400 and 425 m gives 450.
                    distance = MathUtils.round(meters, LARGE_METERS_MULTIPLE);
                    unit = "meter";
                } else if (meters < WHOLE_KM_THRESHOLD) {
                    // 975 m is 9.75 tenths of a km, which rounds to 10 and gives 1.0 km.
                    distance = (Math.round(meters * KILOMETERS_PER_METER * 10) * 0.1);
                    unit = "small_kilometer";
                } else {
                    // From 9950 m the kilometer value is passed without rounding, e.g. 12345 m
                    // gives 12.345.
                    distance = (meters * KILOMETERS_PER_METER);
                    unit = "kilometer";
                }
            }
        }
    }
}

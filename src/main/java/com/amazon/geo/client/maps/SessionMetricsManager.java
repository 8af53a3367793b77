package com.amazon.geo.client.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MissingArgumentException;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.maps.versions.VersioningHelper;
import com.amazon.geo.client.renderer.location.GeoLocation;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Registered lifecycle component. At most one aggregated metric event (one session) is open at a
 * time, from the first activity start or resume until the app's UI is hidden.
 */
@RegisteredComponent("comp.app.geo.sessionManager")
public class SessionMetricsManager extends ApplicationComponentAdapter.ApplicationComponentActivityAdapter
{
    public static final String USER_SESSION_PREF_NAME = "UserSession";
    private static final String TAG = MapsLog.getTag(SessionMetricsManager.class);
    private static final String SESSION_MODULE_NAME = "UserSession";
    private static final String SESSION_TIMER_NAME = "SessionTime";
    private static final String FIRST_SESSION_TIMER_NAME = "FirstSession";
    private static final String DAYS_SINCE_COUNTER_NAME = "daysSinceFirstSession";
    private static final String FUZZY_LOCATION = "FuzzyLocation";
    private static final String FIRST_RUN_DATE_PREF_NAME = "first_run_date";
    private static final String TRAFFIC_SESSION_TIMER_NAME = "TrafficSessionTime";
    private static final String TRAFFIC_SESSIONS_COUNTER_NAME = "NumberOfTrafficSessions";
    private static final String TRAFFIC_INCIDENT_TAPPED_COUNTER_NAME = "IncidentsTapped";
    private static final String SYSTEM_INSTALLER_NAME = "SYSTEM";
    private static final String UNKNOWN_VALUE = "UNKNOWN";
    private final boolean DEBUG;

    private ApplicationMetricEvent metricEvent;
    private final MapsMetricFactory metricFactory;
    private final VersionInfo mVersionInfo;
    private final SharedPreferences mSessionPreferences;
    private final Context mContext;
    private GeoLocation.GeoLocationListener mLocationListener;
    private boolean mIsFirstSession = false;
    private boolean mInTrafficSession = false;

    public SessionMetricsManager(
            final MapsApplication application,
            final MapsMetricFactory metricFactory)
    {
        MissingArgumentException.validate("application", application);
        MissingArgumentException.validate("metricFactory", metricFactory);
        DEBUG = application.isDebug();
        mVersionInfo = Optional.from(application, VersionInfo.class);
        mContext = application;
        this.metricFactory = metricFactory;
        mSessionPreferences = application.getSharedPreferences(USER_SESSION_PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityStarted(final Activity activity)
    {
        // Safe to call on every start, because startSession does nothing while a session is
        // already open.
        startSession();
    }

    @Override
    public void onActivityResumed(final Activity activity)
    {
        // Start and resume both open a session, so whichever callback comes first begins it. The
        // location listener is registered once per resume.
        startSession();
        addLocationListener();
    }

    @Override
    public void onActivityPaused(final Activity activity)
    {
        // Pairs with the registration in onActivityResumed, so a paused activity receives no
        // location updates.
        removeLocationListener();
    }

    @Override
    public void onTrimMemory(final int level)
    {
        // Levels from TRIM_MEMORY_UI_HIDDEN upward all end the session. Moving between activities
        // therefore never splits a session.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        {
            stopSession();
        }
    }

    /**
     * Starts a timer with the passed a name associated with it.
     * @param timerName The name of the timer
     */
    public void startTimer(final String timerName)
    {
        // All metric helpers silently do nothing while no session is open, so values reported
        // between sessions are lost.
        if (metricEvent != null)
        {
            MetricEvent unWrappedMetricEvent = metricEvent.unwrapAs(MetricEvent.class);

            unWrappedMetricEvent.startTimer(timerName);
        }
    }

    /**
     * Stops a timer with the passed name that was previously started.
     * @param timerName the name of the timer
     */
    public void stopTimer(final String timerName)
    {
        if (metricEvent != null)
        {
            MetricEvent unWrappedMetricEvent = metricEvent.unwrapAs(MetricEvent.class);

            unWrappedMetricEvent.stopTimer(timerName);
        }
    }

    /**
     * Remove timers for the event. This helps to remove existing recorded timers that are not needed.
     * @param timerName The name of the timer
     */
    public void removeTimer(final String timerName)
    {
        if (metricEvent != null)
        {
            MetricEvent unWrappedMetricEvent = metricEvent.unwrapAs(MetricEvent.class);

            unWrappedMetricEvent.removeTimer(timerName);
        }
    }

    /**
     * Add timer data to the metrics event. This method will not record a start or stop time and instead adds a timer
     * counter. It can be used if duration is already known.
     * @param timerName The name of the timer
     * @param timeMilliseconds The duration of the event in milliseconds
     */
    public void addTimer(final String timerName, final double timeMilliseconds)
    {
        if (metricEvent != null)
        {
            MetricEvent unWrappedMetricEvent = metricEvent.unwrapAs(MetricEvent.class);

            unWrappedMetricEvent.addTimer(timerName, timeMilliseconds);
        }
    }

    /**
     * Values associated with a name and reported alongside the other data in a metrics event. The value
     * can be any real number.
     * @param counterName The name of the counter
     * @param counterValue The value associated with the passed name
     */
    public void addCounter(final String counterName, final double counterValue)
    {
        if (metricEvent != null)
        {
            MetricEvent unWrappedMetricEvent = metricEvent.unwrapAs(MetricEvent.class);

            unWrappedMetricEvent.addCounter(counterName, counterValue);
        }
    }

    /**
     * Add a value to the counter name passed. If no counter currently exists, a new counter will
     * be created.
     * @param counterName the name of the counter to add to
     * @param counterValue the value to add to the counter
     */
    public void incrementCounter(final String counterName, final double counterValue)
    {
        if (metricEvent != null)
        {
            MetricEvent unWrappedMetricEvent = metricEvent.unwrapAs(MetricEvent.class);

            unWrappedMetricEvent.incrementCounter(counterName, counterValue);
        }
    }

    /**
     * Return the number of days since the first application session
     * @return The number of days since the first session, or 0 if it is unknown
     */
    public long getDaysSinceFirstSession()
    {
        // A stored value of 0 means no first session has been recorded yet.
        long firstRunDateMillis = mSessionPreferences.getLong(FIRST_RUN_DATE_PREF_NAME, 0);
        long returnValue = 0;

        // Check whether a first run date has been stored
        if (firstRunDateMillis != 0)
        {
            long differenceInMillis = System.currentTimeMillis() - firstRunDateMillis;

            // Conversion truncates toward zero. For example, 36 hours (129,600,000 ms) gives 1
            // day. A clock set earlier than the stored date gives a negative difference.
            returnValue = TimeUnit.DAYS.convert(differenceInMillis, TimeUnit.MILLISECONDS);
        }

        return returnValue;
    }

    /**
     * Returns the current metrics event that is being recorded.
     * @return the current metrics event that is being recorded or null if no session is in progress
     */
    public ApplicationMetricEvent getMetricEvent()
    {
        return metricEvent;
    }

    /**
     * Starts a traffic session consideration. When the traffic session is started, a timer will start and a
     * counter will be incremented.
     */
    public void startTrafficSession()
    {
        if (metricEvent != null)
        {
            // Set only when a session exists, so stopTrafficSession never stops a timer that was
            // not started.
            mInTrafficSession = true;

            startTimer(TRAFFIC_SESSION_TIMER_NAME);
            incrementCounter(TRAFFIC_SESSIONS_COUNTER_NAME, 1.0f);
        }
    }

    /**
     * Stops a traffic session consideration. When the traffic session is stopped, a timer will stop.
     */
    public void stopTrafficSession()
    {
        // stopSession calls this unconditionally, and the flag keeps an idle traffic session from
        // stopping its timer.
        if (metricEvent != null && mInTrafficSession)
        {
            mInTrafficSession = false;
            stopTimer(TRAFFIC_SESSION_TIMER_NAME);
        }
    }

    /**
     * Increments the tapped incident counter by 1.
     */
    public void countIncidentTapped()
    {
        incrementCounter(TRAFFIC_INCIDENT_TAPPED_COUNTER_NAME, 1.0f);
    }

    /**
     * Called by onActivityStarted or onActivityResumed. Starts a new session if none is in progress.
     */
    protected void startSession()
    {
        if (metricEvent == null)
        {
            // One aggregating event collects every timer, counter and string for the whole session
            // until it is recorded in stopSession.
            metricEvent = metricFactory.createConcurrentMetricEvent(SESSION_MODULE_NAME,
                    MetricEventType.AGGREGATING, false);
            startTimer(SESSION_TIMER_NAME);
            // Read before the first-run date is written below, so the first session reports 0
            // days.
            addCounter(DAYS_SINCE_COUNTER_NAME, getDaysSinceFirstSession());
            mIsFirstSession = mSessionPreferences.getLong(FIRST_RUN_DATE_PREF_NAME, 0) == 0;

            // If this is the first session then time it and store the first run date.
            if (mIsFirstSession)
            {
                startTimer(FIRST_SESSION_TIMER_NAME);
                final SharedPreferences.Editor editor = mSessionPreferences.edit();
                editor.putLong(FIRST_RUN_DATE_PREF_NAME, System.currentTimeMillis());
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // hold the new date for later reads.
                editor.apply();
            }

            // Add traffic session counters
            addCounter(TRAFFIC_SESSIONS_COUNTER_NAME, 0.0f);
            addCounter(TRAFFIC_INCIDENT_TAPPED_COUNTER_NAME, 0.0f);

            // logs session start
            Clickstream.logAction(A9Actions.APP_OPEN);
            MapsLog.debug(TAG, DEBUG, "First Session: " + mIsFirstSession);
        }
    }

    /**
     * Called by onTrimMemory once the application is in the background. Records the current session.
     */
    protected void stopSession()
    {
        if (metricEvent != null)
        {
            // Timers are stopped and device info is added before the event is recorded. Anything
            // added after record() would not be reported.
            stopTimer(SESSION_TIMER_NAME);

            // If the first session is still running, stop the timer.
            if (mIsFirstSession)
            {
                stopTimer(FIRST_SESSION_TIMER_NAME);
                // Cleared so later sessions in the same process do not stop the first-session
                // timer. A new process derives the flag again from preferences.
                mIsFirstSession = false;
            }

            // Closes an open traffic session so its timer is included in this session's event.
            stopTrafficSession();
            addDeviceAndVersionInfo(metricEvent);

            if (DEBUG)
            {
                MetricEvent me = metricEvent.unwrapAs(MetricEvent.class);

                MapsLog.debug(TAG, DEBUG, "metrics: " + me);
            }

            metricFactory.record(metricEvent);
            // logs session close
            Clickstream.logAction(A9Actions.APP_CLOSE);
            // Cleared only after recording, so the next startSession creates a new event instead
            // of reusing this one.
            metricEvent = null;
        }

        // Runs even when no session was open, so the listener cannot outlive the session.
        if (mLocationListener != null)
        {
            // Ensure that location listeners are always cleaned up when stopping.
            removeLocationListener();
        }
    }

    private void addDeviceAndVersionInfo(final ApplicationMetricEvent metricEvent)
    {
        if (metricEvent == null)
        {
            return;
        }

        final MetricEvent unWrappedMetricEvent = metricEvent.unwrapAs(MetricEvent.class);

        if (unWrappedMetricEvent != null)
        {
            unWrappedMetricEvent.addString("android_os_Build_MANUFACTURER", Build.MANUFACTURER);
            unWrappedMetricEvent.addString("android_os_Build_MODEL", Build.MODEL);
            unWrappedMetricEvent.addString("android_os_Build_PRODUCT", Build.PRODUCT);
            unWrappedMetricEvent.addString("android_os_Build_HARDWARE", Build.HARDWARE);
            unWrappedMetricEvent.addString("android_os_Build_TYPE", Build.TYPE);
            unWrappedMetricEvent.addString("android_os_Build_DEVICE", Build.DEVICE);
            unWrappedMetricEvent.addString("android_os_Build_DISPLAY", Build.DISPLAY);
            unWrappedMetricEvent.addString("android_os_Build_BRAND", Build.BRAND);

            // Falls back to UNKNOWN when VersionInfo is absent or its name is null or empty.
            String applicationVersion = UNKNOWN_VALUE;

            if (mVersionInfo != null)
            {
                final String rawVersion = mVersionInfo.getName();

                if (!TextUtils.isEmpty(rawVersion))
                {
                    applicationVersion = rawVersion;
                }
            }

            unWrappedMetricEvent.addString("applicationVersion", applicationVersion);
            unWrappedMetricEvent.addString("debug", Boolean.toString(DEBUG));

            String packageInstaller = VersioningHelper.getInstallerPackage(mContext);

            // Null is resolved to SYSTEM or UNKNOWN so the field is always reported.
            if (packageInstaller == null) // can be null if installed as system
            {
                if (VersioningHelper.isSystemApp(mContext))
                {
                    packageInstaller = SYSTEM_INSTALLER_NAME;
                }
                else
                {
                    packageInstaller = UNKNOWN_VALUE;
                }
            }

            unWrappedMetricEvent.addString("applicationInstaller", packageInstaller);
        }
    }

    @SuppressLint("DefaultLocale")
    private boolean logLocation(final Location location)
    {
        // Returning false keeps the listener registered until a location arrives while a session
        // is open.
        if (metricEvent == null || location == null)
        {
            return false;
        }

        final MetricEvent unWrappedMetricEvent = metricEvent.unwrapAs(MetricEvent.class);
        // Two decimals coarsen the position. For example, (47.60621, -122.33207) becomes
        // "(47.61,-122.33)", about 1.1 km of latitude per step.
        String locString = String.format(Locale.US, "(%.2f,%.2f)", (location.getLatitude()), (location.getLongitude()));

        unWrappedMetricEvent.addString(FUZZY_LOCATION, locString);

        return true;
    }

    private void addLocationListener()
    {
        final GeoLocation geolocation = Optional.from(mContext, GeoLocation.class);

        // Without GeoLocation the session simply carries no FuzzyLocation.
        if (geolocation == null)
        {
            MapsLog.warn(TAG, "No Geolocation available for location metrics");
        }
        else
        {
            mLocationListener = new GeoLocation.GeoLocationListener()
            {
                @Override
                public void onLocationChanged(final android.location.Location location)
                {
                    // One location is logged per registration. After that the listener removes
                    // itself and clears the field so removeLocationListener has nothing left to
                    // do.
                    if (logLocation(location))
                    {
                        geolocation.removeLocationListener(this);
                        mLocationListener = null;
                    }
                }

                @Override
                public void onProviderStateChanged(final boolean network, final boolean gps)
                {
                }
            };
            geolocation.addLocationListener(mLocationListener);
        }
    }

    private void removeLocationListener()
    {
        if (mLocationListener != null)
        {
            // GeoLocation is looked up again here. The field is cleared even when it is no longer
            // available.
            final GeoLocation geolocation = Optional.from(mContext, GeoLocation.class);

            if (geolocation != null)
            {
                geolocation.removeLocationListener(mLocationListener);
            }

            mLocationListener = null;
        }
    }
}

package com.amazon.geo.client.maps.log;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.android.trapz.TLogger;
import com.amazon.android.trapz.TLoggerFactory;
import com.amazon.geo.client.maps.DebugUtils;

import java.lang.reflect.Method;

/**
 * This class is used to provide basic logging and tracing capabilities for collecting various
 * performance measurements of the application.
 */
public class KPILogger {
    /** Our category name for logging. */
    private static final String CATEGORY = "MapApp";

    /** Our tag name for Android logging. */
    private static final String TAG = "Maps-KPILogger";

    /** Trace identifier for a tick event. */
    private static final int STRACE_TICK = 111;

    /** Trace identifier for the start of a timer event. */
    private static final int STRACE_START = 127;

    /** End trace identifier. */
    private static final int STRACE_END = 126;

    /** Trace tag for application traces. */
    private static final long TRACE_TAG_VIEW = 8;

    /** Debug flag that controls whether we log verbose messages to logcat. */
    private static final boolean DEBUG = DebugUtils.isDebug();

    /** Event logger. */
    private static TLogger sLogger;

    /**
     * Initialized per-thread. This provides local storage so that each thread may call traceBegin
     * concurrently without messing up matched begin/end calls.
     */
    private static final ThreadLocal<ViewTrace> sTraceClassLocal = new ThreadLocal<ViewTrace>() {
        // Each thread gets its own ViewTrace, so the fail-once flags are per thread and need no
        // synchronization.
        @Override
        protected ViewTrace initialValue() {
            return new ViewTrace();
        }
    };

    /** The time at which the logger was initialized. */
    private static long mInitTime;

    /**
     * Get the time at which the application should be considered to have started for time
     * measurement purposes.
     *
     * @return The time in milliseconds since boot when the app started.
     */
    public static long getApplicationStartTime() {
        // Zero until initialize runs. It uses the elapsedRealtime clock, so it counts deep sleep
        // and ignores wall-clock changes.
        return mInitTime;
    }

    /**
     * Inject a logging event directly to the event log.
     *
     * @param message The message you wish to log
     */
    public static void logEvent(final String message) {
        logEvent(message, 0);
    }

    /**
     * Inject a logging event directly to the event log.
     *
     * @param message The message you wish to log
     * @param eventIdentifier The event identifier you wish to log
     */
    public static void logEvent(final String message, final int eventIdentifier) {
        // The id stays 0 when TRAPZ is unavailable, and the debug line then shows 0.
        int id = 0;
        if (sLogger != null) {
            id = sLogger.getTraceId(message);
            sLogger.l(id, eventIdentifier, 0, 0, 0);
        }

        if (DEBUG) {
            // The last field is ms since initialize. For example, an init at 10000 and a call at
            // 12500 print 2500. If initialize never ran, it is ms since boot.
            Log.v(TAG, String.format("%s, %d, %d, %d", message, id, eventIdentifier,
                    (SystemClock.elapsedRealtime() - mInitTime)));
        }
    }

    /**
     * Log an event with an event number rather than a string description.
     *
     * @param traceId The filter id to provide to the trace logging system
     * @param eventIdentifier The event identifier you wish to log
     */
    public static void logEvent(final int traceId, final int eventIdentifier) {
        if (sLogger != null) {
            sLogger.l(traceId, eventIdentifier, 0, 0, 0);
        }
        if (DEBUG) {
            Log.v(TAG, String.format("(unknown), %d, %d, %d", traceId, eventIdentifier,
                    (SystemClock.elapsedRealtime() - mInitTime)));
        }
    }

    /**
     * Log an event, but never print to logcat regardless of debug configuration.
     *
     * @param traceId The filter id to provide to the trace logging system
     * @param eventIdentifier The event identifier you wish to log
     */
    public static void logEventSilent(final int traceId, final int eventIdentifier) {
        if (sLogger != null) {
            // Goes through h rather than l and never writes to logcat, whatever DEBUG is.
            sLogger.h(traceId, eventIdentifier, 0, 0, 0);
        }
    }

    /**
     * Start a timer with some meaningful identifier.
     *
     * @param timerDescription The identifier to use for the timer
     */
    public static void timerStart(final String timerDescription) {
        // Start and end must use the same description so both resolve to the same trace id and the
        // trace system can pair them.
        logEvent(timerDescription, STRACE_START);
    }

    /**
     * End a timer with some meaningful identifier.
     *
     * @param timerDescription The identifier for the time to stop
     */
    public static void timerEnd(final String timerDescription) {
        logEvent(timerDescription, STRACE_END);
    }

    /**
     * Start a timer with some meaningful identifier.
     *
     * @param traceId The filter id to provide to the trace logging system
     */
    public static void timerStart(final int traceId) {
        logEvent(traceId, STRACE_START);
    }

    /**
     * End a timer with some meaningful identifier.
     *
     * @param traceId The filter id to provide to the trace logging system
     */
    public static void timerEnd(final int traceId) {
        logEvent(traceId, STRACE_END);
    }

    /**
     * Start a timer with some meaningful identifier. Never log start of method.
     *
     * @param traceId The filter id to provide to the trace logging system
     */
    public static void startSilent(final int traceId) {
        logEventSilent(traceId, STRACE_START);
    }

    /**
     * End a timer with some meaningful identifier. Never log end of method.
     *
     * @param traceId The filter id to provide to the trace logging system
     */
    public static void endSilent(final int traceId) {
        logEventSilent(traceId, STRACE_END);
    }

    /**
     * A logging event which represents a point in time which does not have a start or stop.
     *
     * @param traceId The filter id to provide to the trace logging system
     */
    public static void tick(final int traceId) {
        logEventSilent(traceId, STRACE_TICK);
    }

    /**
     * Obtain a unique integer identifier that may be used to identify a timer to logging systems.
     * This is less verbose than using a string parameter so it is faster for doing regular logging.
     *
     * @param traceName Human-parseable identifier that can be used in log postprocessing
     * @return Integer key that identifies this event
     */
    public static int getTraceId(final String traceName) {
        // Returns -1 when TRAPZ is unavailable or initialize has not run. Events logged with -1
        // then reach only the debug log.
        return sLogger == null ? -1 : sLogger.getTraceId(traceName);
    }

    /**
     * Writes a trace message to indicate that a given section of code has begun.
     *
     * @param name The name of the code section to appear in the trace.
     */
    public static void beginSection(final String name) {
        // Sections are written only in debug builds. Each begin must be ended on the same thread,
        // because system trace sections nest per thread.
        if (DEBUG) {
            sTraceClassLocal.get().traceBegin(name);
        }
    }

    /**
     * Writes a trace message to indicate that a given section of code has ended.
     */
    public static void endSection() {
        if (DEBUG) {
            sTraceClassLocal.get().traceEnd();
        }
    }

    /**
     * Initialize the KPI logger.
     *
     * @param context The context in which to initialize the KPI logger
     */
    public static void initialize(final Context context) {
        // The start time is set before the logger is created, so relative timings work even when
        // TRAPZ is missing.
        mInitTime = SystemClock.elapsedRealtime();
        try {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch. On
            // platforms without TRAPZ, sLogger stays null and every call skips it.
            sLogger = TLoggerFactory.getLogger(CATEGORY).enableLog(true).enableTrapz(true);
        } catch (NoClassDefFoundError noClassDefFoundErr) {
            Log.i(TAG,
                  "TRAPZ logging is not available in the com.amazon.android.trapz namespace"
                          + " on this platform.");
        }
    }

    /**
     * Helper class for implementing View systrace calls for legacy platforms that do not have
     * {@code android.os.Trace}. This allows applications to support legacy and newer platforms from
     * the same code base.
     */
    private static final class ViewTrace {
        /** Reference to the android.os.Trace.traceBegin() method. */
        private final Method mTraceBegin;

        /** Reference to the android.os.Trace.traceEnd() method. */
        private final Method mTraceEnd;

        /** Whether we have failed to begin a system trace once before. */
        private boolean mTraceBeginFailOnce;

        /** Whether we have failed to end a system trace once before. */
        private boolean mTraceEndFailOnce;

        /**
         * Initializes reflection members to call into android.os.Trace class methods. These are
         * guaranteed to be non-null unless an exception occurs in the present process, in which
         * case only a log message will be posted.
         */
        private ViewTrace() {
            Method traceBegin = null;
            Method traceEnd = null;
            try {
                // The class and methods are looked up by reflection, so this code runs on
                // platforms where they cannot be called directly. If the lookup fails, the fields
                // stay null and tracing does nothing.
                final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                final Class<?> traceClass = classLoader.loadClass("android.os.Trace");

                traceBegin = traceClass.getMethod("traceBegin", long.class, String.class);
                traceEnd = traceClass.getMethod("traceEnd", long.class);
            } catch (final Exception e) {
                Log.w(TAG, "Failed to enable legacy systrace logging.", e);
            }
            mTraceBegin = traceBegin;
            mTraceEnd = traceEnd;
        }

        /**
         * Writes a trace message to indicate that a given section of code has begun.
         *
         * @param name The name of the code section to appear in the trace.
         */
        public void traceBegin(final String name) {
            if (mTraceBegin != null) {
                try {
                    // The method is static, so the receiver is null. TRACE_TAG_VIEW is boxed to
                    // match the long parameter.
                    mTraceBegin.invoke(null, TRACE_TAG_VIEW, name);
                } catch (final Exception e) {
                    // The flag limits repeated failures to one warning per thread instead of one
                    // on every call.
                    if (!mTraceBeginFailOnce) {
                        mTraceBeginFailOnce = true;
                        Log.w(TAG, "Failed to begin legacy systrace. "
                                + "This failure will only be logged once per thread.", e);
                    }
                }
            }
        }

        /**
         * Writes a trace message to indicate that a given section of code has ended.
         */
        public void traceEnd() {
            if (mTraceEnd != null) {
                try {
                    mTraceEnd.invoke(null, TRACE_TAG_VIEW);
                } catch (final Exception e) {
                    if (!mTraceEndFailOnce) {
                        mTraceEndFailOnce = true;
                        Log.w(TAG, "Failed to end legacy systrace. "
                                + "This failure will only be logged once per thread.", e);
                    }
                }
            }
        }
    }
}

package com.amazon.geo.client.maps.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***********************************************************************************************
 * Standard logging class. This class implements different standard log calls and avoids
 * having to manage if statements for debug/error/info logs around these.
 ***********************************************************************************************/
public class MapsLog {

    /**
     * <p>Format of the date written in a logfile.</p>
     */
    public static final SimpleDateFormat FILE_DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.US);

    /**
     * Log files are named "yyyy-MM-dd" followed by this suffix.
     */
    private static final String BASE_FNAME = "_mapslog.txt";

    private static final String MAPS_PREFIX = "Maps-";

    // Number of writes to log file before flushing the output buffer.
    private static final int MAX_WRITES_BEFORE_FLUSH = 20;

    private static final String MAPS_LOG_TAG = getTag(MapsLog.class);

    /**
     * Read once when the class loads; later changes to the debug setting are not seen.
     */
    private static final boolean DEBUG_MASTER_SWITCH = DebugUtils.isDebug();

    // From the maps string set. If true, the logs will also write to a file.
    private static boolean sDebugFileSwitch;

    // Writer of the dated log file, opened on first use.
    private static BufferedWriter sFileWriter = null;

    // Writer of the simple log, set by initSimpleLog.
    private static FileWriter sSimpleWriter = null;

    // Enables the INFO logs.
    private static final boolean INFO_MASTER_SWITCH = true;

    /**
     * Lines written since the last flush. It is reset whenever a new file writer is opened.
     */
    private static int sFileWrites = 0;

    /**
     * <p>Format a log tag. This method prefixes the name with Maps-.</p>
     *
     * @param clazz the class to generate the tag for.
     * @return the log tag.
     */
    public static String getTag(Class<?> clazz) {
        // For example, MapsJsonParser gives "Maps-MapsJsonParser". Nested classes get only their
        // simple name.
        return String.format("%s%s", MAPS_PREFIX, clazz.getSimpleName());
    }

    /**
     * <p>Reads the application resources to set the debug flag.</p>
     *
     * @param res
     * 		the resources to be read from.
     */
    public static void readResources(MapsResources res) {
        // Until this runs, the file switch is false and the *File methods write only to logcat.
        sDebugFileSwitch = res.getBoolean(R.string.log_to_file);
    }

    public static void info(String TAG, String message, Throwable t) {
            Log.i(TAG, message, t);
    }

    public static void info(String TAG, String message) {
            Log.i(TAG, message);
    }

    /**
     * Simple info log with additional parameters that are all formatted in the log message.
     *
     * @param TAG
     * @param message
     * @param parameters Parameters expect to be in pairs. i.e. "CallID", "23"
     */
    public static void info(String TAG, String message, Object... parameters) {
        if (INFO_MASTER_SWITCH) {
            StringBuilder b = new StringBuilder(message).append(": ");
            Throwable t = parseParams(parameters, b);
            if (t == null) {
                Log.i(TAG, b.toString());
            } else {
                Log.i(TAG, b.toString(), t);
            }
        }
    }

    /**
     * Will also write to a file if debug is true.
     *
     * @param TAG
     * @param DEBUG boolean for the debug switch.
     * @param message the debug message.
     */
    public static void infoFile(String TAG, boolean DEBUG, String message) {
        // Gated by the caller's flag only, not by the debug build switch.
        if (DEBUG && INFO_MASTER_SWITCH) {
            Log.i(TAG, message);

            if (sDebugFileSwitch) {
                writeToFile("INFO", TAG, message, null);
            }
        }
    }

    public static void debug(String TAG, String message, Throwable t) {
        if (DEBUG_MASTER_SWITCH) {
            Log.d(TAG, message, t);
        }
    }

    public static void debug(String TAG, String message) {
        if (DEBUG_MASTER_SWITCH) {
            Log.d(TAG, message);
        }
    }

    /**
     * Simple debug log with additional parameters that are all formatted in the log message.
     *
     * @param TAG
     * @param message
     * @param parameters Parameters expect to be in pairs. i.e. "CallID", "23"
     */
    public static void debug(String TAG, String message, Object... parameters) {
        if (DEBUG_MASTER_SWITCH) {
            StringBuilder b = new StringBuilder(message).append(": ");
            Throwable t = parseParams(parameters, b);
            if (t == null) {
                Log.d(TAG, b.toString());
            } else {
                Log.d(TAG, b.toString(), t);
            }
        }
    }

    public static void debug(String TAG, boolean DEBUG, String message, Throwable t) {
        if (DEBUG_MASTER_SWITCH && DEBUG) {
            Log.d(TAG, message, t);
        }
    }

    public static void debug(String TAG, boolean DEBUG, String message) {
        if (DEBUG_MASTER_SWITCH && DEBUG) {
            Log.d(TAG, message);
        }
    }

    /**
     * Debug with additional properties. Properties are formatted in the string and passed to
     * the Log.d method.
     *
     * @param TAG
     * @param DEBUG
     * @param message
     * @param parameters
     */
    public static void debug(String TAG, boolean DEBUG, String message, Object... parameters) {
        if (DEBUG_MASTER_SWITCH && DEBUG) {
            StringBuilder b = new StringBuilder(message).append(": ");
            Throwable t = parseParams(parameters, b);
            if (t == null) {
                Log.d(TAG, b.toString());
            } else {
                Log.d(TAG, b.toString(), t);
            }
        }
    }

    /**
     * <p>Calls {@link String#format(String, Object...)} only when Debug switch is on (for
     * non release debug).</p>
     *
     * @param TAG
     *            the log tag.
     * @param format
     *            the message format.
     * @param args
     *            the arguments of the format.
     */
    public static void debugf(String TAG, String format, Object... args) {
        if (DEBUG_MASTER_SWITCH) {
            try {
                // If the format or its arguments fail, the raw format is logged with the exception
                // instead of throwing into the caller.
                Log.d(TAG, String.format(format, args));
            } catch (Exception e) {
                Log.d(TAG, format, e);
            }
        }
    }

    /**
     * <p>Calls {@link String#format(String, Object...)} only when Debug switch and the given parameter
     * DEBUG is true (for non release debug).</p>
     *
     * @param TAG
     *            the log tag.
     * @param DEBUG
     *            if true, the log will be written.
     * @param format
     *            the message format.
     * @param args
     *            the arguments of the format.
     */
    public static void debugf(String TAG, boolean DEBUG, String format, Object... args) {
        if (DEBUG_MASTER_SWITCH && DEBUG) {
            try {
                Log.d(TAG, String.format(format, args));
            } catch (Exception e) {
                Log.d(TAG, format, e);
            }
        }
    }

    /**
     * Will also write to a file if debug is true and  for the debug switch.
     *
     * @param TAG
     * @param DEBUG
     * @param message the debug message.
     */
    public static void debugFile(String TAG, boolean DEBUG, String message) {
        if (DEBUG_MASTER_SWITCH && DEBUG) {
            Log.d(TAG, message);
            if (sDebugFileSwitch) {
                writeToFile("DEBUG", TAG, message, null);
            }
        }
    }

    public static void warn(String TAG, String message, Exception e) {
        Log.w(TAG, message, e);
    }

    /**
     * <p>Warn log, only logged when debug is true.</p>
     *
     * @param TAG
     *            the log tag.
     * @param DEBUG
     *            the debug switch.
     * @param message
     *            the log message.
     */
    public static void warn(String TAG, boolean DEBUG, String message) {
        // Not gated by the debug build switch; warnFile and errorFile likewise depend on the
        // caller's flag alone.
        if (DEBUG) {
            Log.w(TAG, message);
        }
    }

    /**
     * <p>Warn log.</p>
     *
     * @param TAG
     *            the log tag.
     * @param message
     *            the log message.
     */
    public static void warn(String TAG, String message) {
        Log.w(TAG, message);
    }

    /**
     * Will also write to a file if debug is true.
     *
     * @param TAG
     * @param DEBUG
     * @param message the debug message.
     */
    public static void warnFile(String TAG, boolean DEBUG, String message) {
        if (DEBUG) {
            Log.w(TAG, message);
            if (sDebugFileSwitch) {
                writeToFile("WARN", TAG, message, null);
            }
        }
    }

    public static void error(String TAG, String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /**
     * Simple error log with additional parameters that are all formatted in the log message.
     *
     * @param TAG
     * @param message
     * @param parameters Parameters expect to be in pairs. i.e. "CallID", "23"
     */
    public static void error(String TAG, String message, Object... parameters) {
        StringBuilder b = new StringBuilder(message).append(": ");
        Throwable t = parseParams(parameters, b);
        if (t == null) {
            Log.e(TAG, b.toString());
        } else {
            Log.e(TAG, b.toString(), t);
        }
    }

    /**
     * Will also write to a file.
     *
     * @param TAG
     * @param DEBUG boolean for the debug switch.
     * @param message the debug message.
     */
    public static void errorFile(String TAG, boolean DEBUG, String message, Throwable e) {
        if (DEBUG) {
            Log.e(TAG, message, e);

            if (sDebugFileSwitch) {
                writeToFile("ERROR", TAG, message, e);
            }
        }
    }

    @ThreadRestricted("UI")
    public static void toast(String TAG, boolean DEBUG, String message, Context c, Throwable e) {
        if (DEBUG_MASTER_SWITCH && DEBUG) {
            // e must be non-null, since its message is read. Must run on the UI thread.
            Toast.makeText(c, message + " Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @ThreadRestricted("UI")
    public static void toast(String TAG, boolean DEBUG, String message, Context c) {
        if (DEBUG_MASTER_SWITCH && DEBUG) {
            Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * <p>Verbose log. Only logged if {@link DebugUtils#isDebug} is true.</p>
     *
     * @param TAG
     *            the log tag.
     * @param message
     *            the log message.
     */
    public static void verbose(String TAG, String message) {
        if (DEBUG_MASTER_SWITCH) {
            Log.v(TAG, message);
        }
    }

    /**
     * <p>Verbose log. Only logged if {@link DebugUtils#isDebug} is true.</p>
     *
     * @param TAG
     *            the log tag.
     * @param message
     *            the log message.
     * @param t
     *            the exception.
     */
    public static void verbose(String TAG, String message, Throwable t) {
        if (DEBUG_MASTER_SWITCH) {
            Log.v(TAG, message, t);
        }
    }

    /**
     * <p>Logs a "terrible failure". This will definitely be logged regardless of settings.</p>
     *
     * @param TAG The log tag.
     * @param message The indicated failure.
     * @param t The exception if any.
     */
    public static void wtf(String TAG, String message, Throwable t) {
            Log.wtf(TAG, message, t);
    }

    /**
     * <p>Logs a "terrible failure". This will definitely be logged regardless of settings.</p>
     *
     * @param TAG The log tag.
     * @param message The indicated failure.
     */
    public static void wtf(String TAG, String message) {
            Log.wtf(TAG, message);
    }

    /**
     * <p>Calls {@link Log#println} directly. The message is logged when the debug switch is on
     * or the priority is above {@link Log#DEBUG}.</p>
     *
     * @param priority
     *            the log priority.
     * @param tag
     *            the log tag.
     * @param string
     *            the log message.
     */
    public static void println(int priority, String tag, String string) {
        // With the debug switch off, VERBOSE and DEBUG are dropped and INFO and above still print.
        if (DEBUG_MASTER_SWITCH || priority > Log.DEBUG) {
            Log.println(priority, tag, string);
        }
    }

    static final void addKeyValue(StringBuilder b, String key, String value) {
        b.append(key).append(":");
        addValue(b, value);
    }

    static final void addValue(StringBuilder b, String value) {
        b.append(" [").append(value).append("]");
    }

    /**
     * Appends key/value pairs and returns a trailing Throwable to pass to Log. For example,
     * ("CallID", "23", "Zone", "4") appends "CallID: [23], Zone: [4]". For ("a", "1", "x"), the
     * odd last item appends ", [x]". For ("a", "1", ex), ex is returned and only "a: [1]" is
     * appended. Empty or null parameters return null.
     */
    static final Throwable parseParams(Object[] parameters, StringBuilder b) {
        if (parameters != null && parameters.length != 0) {
            Object lastParam = null;
            Throwable t = null;
            boolean addedValue = false;
            // The (i + 1) bound keeps the pair's second index in range; an odd last item is
            // handled below.
            for (int i = 0; (i + 1) < parameters.length; i = i + 2) {
                if (addedValue) {
                    b.append(", ");
                }
                addKeyValue(b, (parameters[i] != null) ? parameters[i].toString() : "null",
                        (parameters[i + 1] != null) ? parameters[i + 1].toString() : "null");
                addedValue = true;
            }
            // In an even-length list a Throwable in last place is printed as its pair's value and
            // also returned.
            lastParam = parameters[parameters.length - 1];
            if (lastParam != null) {
                if (lastParam instanceof Throwable) {
                    t = (Throwable)lastParam;
                } else if (parameters.length % 2 == 1) {
                    if (addedValue) {
                        b.append(", ");
                    }
                    addValue(b, lastParam.toString());
                }
            }
            return t;
        }
        return null;
    }

    /**
     * After this call, the log file will no longer be open,
     * to continue logging to the file call one of the write methods in this class.
     *
     */
    public static synchronized void closeLogFile() {
        // A later file write reopens a writer, naming the file by the date at that moment.
        if (sFileWriter != null) {
            try {
                sFileWriter.close();
            } catch (IOException e) {
            }
            sFileWriter = null;
        }
    }

    /**
     * Flush any buffered lines to the log file.
     * Helpful in the event the app was to close unexpectedly.
     */
    public static synchronized void flushLogFile() {
        if (sFileWriter != null) {
            try {
                sFileWriter.flush();
            } catch (IOException e) {
            }
        }
    }

    public static void initSimpleLog(String fname)
    {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File f = new File(sdCard, fname);
            f.createNewFile();
            // Opens in append mode. If this fails, sSimpleWriter is left as it was and
            // writeSimpleLog does nothing while it is null.
            sSimpleWriter = new FileWriter(f, true);
        } catch (IOException e) {
        }
    }

    public static void writeSimpleLog(String line)
    {
        if (sSimpleWriter != null) {
            try {
                sSimpleWriter.write(line);
                sSimpleWriter.write("\n");
                // Flushed on every line, so nothing here stays buffered.
                sSimpleWriter.flush();
            } catch (IOException e) {
            }
        }
    }

    private static synchronized void writeToFile(String type, String tag, String message, Throwable t) {
        BufferedWriter writer = getLogFileWriter();
        if (writer != null) {
            try {
                // Line format: "TYPE, yyyy-MM-dd HH:mm:ss:SS, tag, message", with any stack trace
                // on the lines after it.
                writer.write(type + ", " + FILE_DATE_FORMAT.format(Calendar.getInstance().getTime())
                        + ", " + tag + ", " + message);
                writer.newLine();

                if (t != null) {
                    t.printStackTrace(new PrintWriter(writer));
                }
                sFileWrites++;
                // Flushed every 20 lines, so up to 19 lines can sit in the buffer until
                // flushLogFile or closeLogFile.
                if (sFileWrites == MAX_WRITES_BEFORE_FLUSH) {
                    writer.flush();
                    sFileWrites = 0;
                }
            } catch (IOException e) {
                if (DEBUG_MASTER_SWITCH) {
                    Log.e(MAPS_LOG_TAG, "Error writing to log file", e);
                }
            }
        }
    }

    private static BufferedWriter getLogFileWriter() {
        // The name is fixed when the writer opens. A session that runs past midnight keeps writing
        // to the first day's file until closeLogFile.
        if (sFileWriter == null) {
            // The name of the file is the date.
            final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            final Date d = Calendar.getInstance().getTime();
            final String reportDate = df.format(d);

            final String fname = reportDate + BASE_FNAME;

            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File f = new File(sdCard, fname);
                if (!f.exists()) {
                    f.createNewFile();
                }

                sFileWrites = 0;
                sFileWriter = new BufferedWriter(new FileWriter(f, true));
            } catch (Exception e) {
                // On failure sFileWriter stays null, so every later write tries to open the file
                // again.
                if (DEBUG_MASTER_SWITCH) {
                    Log.e(MAPS_LOG_TAG, "Error creating log file", e);
                }
            }
        }
        return sFileWriter;
    }
}

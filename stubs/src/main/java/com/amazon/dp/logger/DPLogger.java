// Stand-in for the service-client logging library's DPLogger: writes "method: message k=v ..." to the
// Android log under the logger's name.
package com.amazon.dp.logger;

import android.util.Log;

public class DPLogger {
    private final String mName;

    public DPLogger(String name) {
        mName = name;
    }

    public void info(String method, String message, Object... keysAndValues) {
        Log.i(mName, format(method, message, keysAndValues));
    }

    public void warn(String method, String message, Object... keysAndValues) {
        Log.w(mName, format(method, message, keysAndValues));
    }

    private static String format(String method, String message, Object... keysAndValues) {
        final StringBuilder result = new StringBuilder(method).append(": ").append(message);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            result.append(' ').append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        return result.toString();
    }
}

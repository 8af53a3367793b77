// Stand-in for the platform logging library's Logger: writes to the Android log under the class's
// simple name.
package com.amazon.logging;

import android.util.Log;

public class Logger {
    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void v(String message) {
        Log.v(mTag, message);
    }

    public void w(String message) {
        Log.w(mTag, message);
    }
}

// Stand-in for the platform's TRAPZ trace library: hands out loggers for a category.
package com.amazon.android.trapz;

public final class TLoggerFactory {
    private TLoggerFactory() {
    }

    public static TLogger getLogger(String category) {
        return new TLogger(category);
    }
}

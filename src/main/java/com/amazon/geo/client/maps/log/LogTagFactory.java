package com.amazon.geo.client.maps.log;

public class LogTagFactory {

    private static final String prefix = "Maps-";

    /**
     * Returns a <code>String</code> containing {@link #prefix} with the {@link Class#getSimpleName()
     * name} of the given <code>Class</code>. This <code>String</code> is to be used as the "tag" in
     * Android log statements.
     * 
     * @return The tag that should be included in log statements within the specified class.
     */
    public static String getTag(Class<?> clazz) {
        // For example, getTag(KPILogger.class) gives "Maps-KPILogger". An anonymous class has an
        // empty simple name and gets just "Maps-".
        return prefix + clazz.getSimpleName();
    }
}

/*
 * Unchecked exception for missing required arguments, with static helpers that throw it: one for a
 * single named value that is null, and one for name/value pairs where at least one value must be
 * non-null.
 */
package com.amazon.geo.client.maps.util;

public class MissingArgumentException extends RuntimeException {
    private static final long serialVersionUID = 5801287518814422733L;

    public MissingArgumentException(String msg) {
        super(msg);
    }

    public MissingArgumentException(final Exception e) {
        super(e);
    }

    public MissingArgumentException(String msg, final Exception e) {
        super(msg, e);
    }

    /**
     * A call with a String name and one value resolves to this overload rather than the varargs
     * one.
     */
    public static void validate(final String argumentName, final Object value) throws MissingArgumentException {
        if (value == null) {
            fail(argumentName);
        }
    }

    public static void validate(final Object ... nameAndValues) throws MissingArgumentException {
    	if (nameAndValues.length % 2 != 0) {
    		throw new IllegalArgumentException("Must specify an even number of values: " + nameAndValues.length);
    	}
    	boolean validated = false;

        // Stops at the first non-null value, so ("a", null, "b", 5) passes while ("a", null, "b",
        // null) fails naming a and b. With no arguments at all, it fails with an empty name list.
        for (int i = 0; i < nameAndValues.length && !validated; i += 2) {
            final Object val = nameAndValues[i + 1];
            if (val != null) {
            	validated = true;
            }
        }
        if (!validated) {
    		final String[] names = new String[nameAndValues.length / 2];
    		for (int i = 0; i < nameAndValues.length; i += 2) {
    			names[i / 2] = nameAndValues[i].toString();
    		}
    		fail(names);
    	}
    }

    public static void fail(final String argumentName) throws MissingArgumentException {
        throw new MissingArgumentException(argumentName + " is a required argument.");
    }

    public static void fail(final String ... names) throws MissingArgumentException {
        StringBuilder msg = new StringBuilder("One of the followng arguments must be specified: ");
        for (int i = 0; i < names.length; i++) {
            if (i != 0) {
                msg.append(", ");
            }
            msg.append(names[i]);
        }
        throw new MissingArgumentException(msg.toString());
    }
}

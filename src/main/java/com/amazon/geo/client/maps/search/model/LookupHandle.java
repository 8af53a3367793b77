package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.StringWrapper;

/**
 * A handle into our service used for looking up more information {@link Place}s.
 * This handle is included in {@link Place} and can be used to look up additional place details.
 *<p>
 *Use {@link LookupHandle#of(String)} to create a new {@link LookupHandle}.
 *  
 * @see Place#getLookupHandle()
 * @see #of(String)
 */
public class LookupHandle extends StringWrapper {

    /**
     * Private so every instance comes from of() and always holds a non-empty, trimmed value.
     */
    private LookupHandle(String value) {
        super(value);
    }

    /**
     * Creates a {@link LookupHandle} from the provided string value.
     * @param value May be null.
     * @return the {@link LookupHandle} object, or {@code null} if value is {@code null}.
     * @throws IllegalArgumentException if value is an empty {@link String} or has only whitespace.
     */
    public static LookupHandle of(String value) throws IllegalArgumentException {
        // A null value yields null rather than an exception; only empty or blank strings are
        // rejected.
        LookupHandle returnValue = null;
        if (value != null) {
            // Empty input is checked before trimming so it gets its own message; whitespace-only
            // input fails the second check after trimming.
            Preconditions.checkArgument(!value.isEmpty(), "value cannot be empty");
            String trimmedValue = value.trim();
            Preconditions.checkArgument(!trimmedValue.isEmpty(), "value cannot be all whitespace");
            // The stored value is the trimmed one, e.g. "  ab " is stored as "ab".
            returnValue = new LookupHandle(trimmedValue);
        }
        return returnValue;
    }
    /**
     * Helper to get the handle string value for a given {@link LookupHandle}.
     * 
     * @param lookupHandle may be {@code null} or a valid {@link LookupHandle}
     * @return the underlying string value, or {@code null} if the input handle is {@code null}. 
     * @see #of(String)
     */
    public static String valueOf(LookupHandle lookupHandle) {
        String returnValue = null;
        if (lookupHandle != null) {
            returnValue = lookupHandle.getValue();
        }
        return returnValue;
    }
    
    /**
     * Helper to get the {@link LookupHandle} out of the {@link Place} object.
     * 
     * @param place may be {@code null} or a valid {@link Place}
     * @return the associated {@link LookupHandle}, or {@code null} if the input place is {@code null}. 
     */
    public static LookupHandle fromPlace(Place place) {
        LookupHandle returnValue = null;
        if (place != null) {
            returnValue = place.getLookupHandle();
        }
        return returnValue;
    }
}

/*
 * Answers whether a suggestion type string is one of ten fixed values. The set is filled once in
 * the static block and wrapped read-only, so isRoutable is a plain lookup that returns false for
 * any other string, including null.
 */
package com.amazon.geo.client.maps.search.suggest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SuggestionType {
    private static final Set<String> SUGGESTION_TYPES;
    
    static {
        Set<String> set = new HashSet<String>();
        set.add("near");
        set.add("street");
        set.add("address");
        set.add("neighborhood");
        set.add("city");
        set.add("county");
        set.add("state");
        set.add("country");
        set.add("category");
        set.add("poi");
        SUGGESTION_TYPES = Collections.unmodifiableSet(set);
    }

    public static boolean isRoutable(String type) {
        return SUGGESTION_TYPES.contains(type);
    }
}

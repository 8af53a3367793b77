package com.amazon.geo.client.maps.util;

import android.location.Address;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper around a pair of strings: the street number and the street name.
 * <p>
 * Offers a basic heuristic to split a thoroughfare (street) address into a
 * street number and a street name. Because there are numerous ways to
 * represent a street address (think French "3bis, rue quelque chose"), this
 * process can fail and should only be used as a last resort.
 */
public class StreetNumber {
    private final String streetNumber;
    private final String streetName;

    /**
     * Both parts are non-null, which is what the getters promise. The constructor is private, so
     * instances come only from from() and the splitters.
     */
    private StreetNumber(String streetNumber, String streetName) {
        Preconditions.checkArgument(streetNumber != null,
                "streetNumber cannot be null");
        Preconditions.checkArgument(streetName != null,
                "streetName cannot be null");
        this.streetNumber = streetNumber;
        this.streetName = streetName;
    }

    /**
     * @return The street number, never {@code null}.
     */
    public String getStreetNumber() {
        return streetNumber;
    }

    /**
     * @return The street name, never {@code null}.
     */
    public String getStreetName() {
        return streetName;
    }

    /**
     * @param address An address object
     * @return A wrapper around the thoroughfare (street) and subthoroughfare
     *         (street number) values in {@code address}, or {@code null} if
     *         at least one of these values is missing. If only the
     *         thoroughfare is specified, it will be <i>heuristically</i>
     *         split into the street number and its name.
     */
    public static StreetNumber from(Address address) {
        if (address == null) {
            return null;
        }

        // Blank or whitespace-only values count as missing, through clean().
        String thoroughfare = clean(address.getThoroughfare());

        if (thoroughfare == null) {
            return null;
        }

        String subthoroughfare = clean(address.getSubThoroughfare());

        // Splitting is tried only when the number is absent. Splitters run in array order and the
        // first match wins, so "12 Main Street 40" gives number "12" and name "Main Street 40".
        if (subthoroughfare == null) {
            // Probably not smart, but it's better than nothing
            for (Splitter splitter : DEFAULT_SPLITTERS) {
                StreetNumber sp = splitter.trySplit(thoroughfare);
                if (sp != null) {
                    return sp;
                }
            }

            // We were unable to split the thoroughfare
            return null;
        }

        // The subthoroughfare is the number and the thoroughfare is the name.
        return new StreetNumber(subthoroughfare, thoroughfare);
    }

    private static String clean(String string) {
        if (string == null) {
            return null;
        }
        string = string.trim();
        // Null, empty and whitespace-only input all become null, so callers need only one null
        // check.
        return string.isEmpty() ? null : string;
    }

    // ---------------------------------------------------- Private splitter

    private final static Splitter[] DEFAULT_SPLITTERS = {
            new Splitter("^(\\d+)\\s+(.+)$", 1, 2), // 40 some street
            new Splitter("^(.+)\\s+(\\d+)$", 2, 1) // some street 40
    };

    /**
     * Each pattern must have exactly groups 1 and 2; the indices say which group is the number and
     * which is the name.
     */
    private static class Splitter {
        private final Pattern regex;
        private final int streetNumberIndex;
        private final int streetNameIndex;

        public Splitter(String regexString, int streetNumberIndex,
                int streetNameIndex) {
            Preconditions.checkArgument(regexString != null,
                    "regexString cannot be null");
            Preconditions.checkArgument(streetNumberIndex != streetNameIndex,
                    "duplicate indices");
            Preconditions.checkArgument(
                    streetNumberIndex == 1 || streetNumberIndex == 2,
                    "illegal index");
            Preconditions.checkArgument(
                    streetNameIndex == 1 || streetNameIndex == 2,
                    "illegal index");
            regex = Pattern.compile(regexString);
            this.streetNumberIndex = streetNumberIndex;
            this.streetNameIndex = streetNameIndex;
        }

        public StreetNumber trySplit(String thoroughfare) {
            Preconditions.checkArgument(thoroughfare != null,
                    "thoroughfare cannot be null");

            Matcher matcher = regex.matcher(thoroughfare);

            // The patterns are anchored with ^ and $, so find() succeeds only when the whole
            // string matches.
            if (!matcher.find()) {
                return null;
            }

            // Groups are trimmed again because greedy .+ can keep a separator space, e.g. "Main
            // 40" captures "Main ".
            String streetNumber = clean(matcher.group(streetNumberIndex));

            if (streetNumber == null) {
                return null;
            }

            String streetName = clean(matcher.group(streetNameIndex));

            if (streetName == null) {
                return null;
            }

            return new StreetNumber(streetNumber, streetName);
        }
    }
}

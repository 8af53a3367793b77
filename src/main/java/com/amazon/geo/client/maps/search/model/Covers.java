package com.amazon.geo.client.maps.search.model;

import java.util.Map;

/**
 * Representation of covers field for a place object. It contains a place id
 * mapping from different providers that are representing the same place.
 */
public class Covers {

    /**
     * The type of places provider that covers the same place
     */
    public enum CoversSource {
        /**
         * These source names are the map keys, and declaration order sets the lookup priority in
         * getPlaceId().
         */
        NOKIA ("nokia"),
        YELP ("yelp");

        private String mName;

        private CoversSource(final String sourceName) {
            this.mName = sourceName;
        }

        /**
         * Returns the lower case source name
         *
         * @return source name
         */
        public String getSourceName() {
            return mName;
        }
    }

    /**
     * Map of place but from other providers that represents the same place, the
     * key is the name of the provider
     */
    private final Map<String, String> mCovers;

    /**
     * Only fromMap() calls this, so mCovers is never null or empty. The map is held as passed, not
     * copied, so later changes to the caller's map show through.
     */
    private Covers(final Map<String, String> covers) {
        mCovers = covers;
    }

    /**
     * Get the place id of the place from one of the providers that covers the
     * same place. Known sources are tried in order (Nokia, then Yelp); if none
     * of them is present, the first id found in the map is used.
     *
     * @return The place id of the place from another provider
     */
    public PlaceId getPlaceId() {
        // Known sources are tried in enum order, so NOKIA wins over YELP when both are present.
        for (CoversSource cover : CoversSource.values()) {
            String idValue = mCovers.get(cover.getSourceName());
            if (idValue != null) {
                return PlaceId.of(idValue);
            }
        }

        // The fallback takes the first entry in the map's iteration order, which depends on the
        // Map implementation given to fromMap().
        String idValue = null;
        for (final Map.Entry<String, String> cover : mCovers.entrySet()) {
            idValue = cover.getValue();
            break;
        }

        return PlaceId.of(idValue);
    }

    /**
     * Get the original place id if the place object has other covers. If there
     * is no other covers, generate a random place id as we don't generate a
     * place id for the place.
     *
     * @return original place id or random place id
     */
    public static PlaceId getPlaceId(final Covers covers) {
        if (covers == null) {
            // Each call with null covers makes a new random id, so two such calls do not return
            // the same id.
            return PlaceId.createRandom();
        }

        return covers.getPlaceId();
    }

    /**
     * Get place id from a source
     *
     * @param source
     *            The source the place id is from
     * @return The place id of that source
     */
    public PlaceId getIdFromSource(final CoversSource source) {
        if (source == null) {
            return null;
        }

        // A source missing from the map passes null on to PlaceId.of().
        return PlaceId.of(mCovers.get(source.getSourceName()));
    }

    /**
     * Get the place id of the place from a provider. Return null if the covers
     * don't exist
     *
     * @return The place id of the place from a provider
     */
    public static PlaceId getIdFromSource(final Covers covers, final CoversSource source) {
        if (covers == null) {
            return null;
        }

        return covers.getIdFromSource(source);
    }

    /**
     * Construct the covers from a map
     *
     * @param covers
     *            map of place id from different providers
     * @return covers map
     */
    public static Covers fromMap(final Map<String, String> covers) {
        // if the covers is null or empty, return null.
        return (covers == null || covers.isEmpty()) ? null : new Covers(covers);
    }

    /**
     * Get the covers map
     *
     * @param covers
     *            Covers object
     * @return covers map
     */
    public static Map<String, String> getMap(final Covers covers) {
        if (covers == null) {
            return null;
        }

        // Returns the internal map itself; changes made through it alter this Covers.
        return covers.getCoversMap();
    }

    /**
     * Covers is a map of place id from different providers
     *
     * @return covers map
     */
    private Map<String, String> getCoversMap() {
        return mCovers;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCovers == null) ? 0 : mCovers.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Covers other = (Covers) obj;
        if (mCovers == null) {
            if (other.mCovers != null) {
                return false;
            }
        } else if (!mCovers.equals(other.mCovers)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(mCovers);
    }
}

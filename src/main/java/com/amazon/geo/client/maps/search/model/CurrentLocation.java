package com.amazon.geo.client.maps.search.model;

/**
 * Current Location Object. It may or may not have a {@link Place} attached.
 */
public class CurrentLocation {

    /**
     * Place that can represent the Current Location.
     */
    private final Place mPlace;

    /**
     * Current location with a place attached.
     *
     * @param place is the place attached.
     */
    public CurrentLocation(final Place place) {
        this.mPlace = place;
    }

    /**
     * Current location with no place attached
     */
    public CurrentLocation() {
        this.mPlace = null;
    }

    /**
     * False both for the no-argument constructor and for an explicit null place.
     */
    public boolean isPlace() {
        return this.mPlace != null;
    }

    public Place getPlace() {
        return mPlace;
    }

    @Override
    public String toString() {
        if (this.mPlace == null) {
            return "Current Location, no place attached yet";
        } else {
            return this.mPlace.toString();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash and equality follow only the attached place, so any two instances without a place
        // are equal.
        result = prime * result + ((mPlace == null) ? 0 : mPlace.hashCode());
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
        CurrentLocation other = (CurrentLocation) obj;
        if (mPlace == null) {
            if (other.mPlace != null) {
                return false;
            }
        } else if (!mPlace.equals(other.mPlace)) {
            return false;
        }
        return true;
    }
}

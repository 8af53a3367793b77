/*
 * Collects the parts of a PlaceResultSet through chained setters and hands them to its constructor
 * in one build call. Each setter stores its value and returns the same builder, so calls can be
 * chained in any order. Only place accumulates: each call appends, while the other setters
 * overwrite the previous value.
 */
package com.amazon.geo.client.maps.search.transformer;

import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.renderer.math.BoundingBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder that simplifies creation of a PlaceResultSet.
 */
public class PlaceResultSetBuilder {

    /**
     * Places keep insertion order and duplicates; the capacity of 10 is only a starting size, and
     * the list grows past it.
     */
    private List<Place> mPlaces = new ArrayList<Place>(10);
    
    private BoundingBox mBoundingBox;
    
    private List<String> mWeblabs;
    
    /**
     * Stays 0 when coverage is never set, because an int field cannot be null.
     */
    private int mCoverage;
    
    private String mLoggingData;

    private String mRequestUrl;
    
    private Contact mContact;
    
    /**
     * Sets Bounding Box.
     */
    public PlaceResultSetBuilder boundingBox(BoundingBox value) {
        mBoundingBox = value;
        return this;
    }

    /**
     * Puts in a single place.
     */
    public PlaceResultSetBuilder place(Place value) {
        mPlaces.add(value);
        return this;
    }

    /**
     * Sets the weblabs.
     */
    public PlaceResultSetBuilder weblabs(List<String> value) {
        mWeblabs = value;
        return this;
    }
    
    /**
     * Sets the coverage.
     */
    public PlaceResultSetBuilder coverage(int value) {
        mCoverage = value;
        return this;
    }
    
    /**
     * Sets the logging data.
     */
    public PlaceResultSetBuilder loggingData(String value) {
        mLoggingData = value;
        return this;
    }
    
    /**
     * Sets the request URL.
     */
    public PlaceResultSetBuilder requestUrl(String value) {
        mRequestUrl = value;
        return this;
    }
    
    /**
     * Sets the contact.
     */
    public PlaceResultSetBuilder contact(Contact value) {
        mContact = value;
        return this;
    }

    /**
     * Builds a PlaceResultSet.
     */
    public PlaceResultSet build() {
        // Fields that were never set reach the constructor as null, coverage as 0 and places as an
        // empty list, so build can be called right after construction.
        return new PlaceResultSet(mPlaces, mBoundingBox, mWeblabs, mCoverage, mLoggingData, mRequestUrl, mContact);
    }

}

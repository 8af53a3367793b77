package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.renderer.math.BoundingBox;

import java.util.Collections;
import java.util.List;

/**
 * Holds information about a single search-request.
 *
 */
public class PlaceResultSet {
  /**
   * The places returned by the request.
   */
  private final List<Place> mPlaceResults;

  /**
   * Bounding box returned by the request.
   */
  private final BoundingBox mBoundingBox;
  
  /**
   * Camera height set through {@link #setCameraHeight(double)}.
   */
  private double mCameraHeight;
  /**
   * A boolean to detect whether camera needs to be repositioned or not.
   */
  private boolean isCameraHeightSet;

  /**
   * List of weblabs.
   */
  private final List<String> mWeblabs;

  /**
   * Integer value representing coverage.
   */
  private final int mCoverage;

  /**
   * Logging information about the request.
   */
  private final String mLoggingData;
  
  /**
   * The request-url. Useful for feedback at times.
   */
  private final String mRequestUrl;

  /**
   * Contact information from the service.
   */
  private final Contact mContact;
  

  /**
   * Both lists are wrapped, not copied, so changes the caller makes to the passed lists afterwards
   * still show through. A null list stays null.
   */
  public PlaceResultSet(final List<Place> placeResults,
      final BoundingBox boundingBox, final List<String> weblabs, final int coverage,
      final String loggingData, final String requestUrl, final Contact contact) {
    
    if (placeResults != null) {
      mPlaceResults = Collections.unmodifiableList(placeResults);
    } else {
      mPlaceResults = null;
    }

    mBoundingBox = boundingBox;
    
    if (weblabs != null) {
      mWeblabs = Collections.unmodifiableList(weblabs);
    } else {
      mWeblabs = null;
    }

    mCoverage = coverage;
    mLoggingData = loggingData;
    mRequestUrl = requestUrl;
    mContact = contact;
  }

  public List<Place> getPlaceResults() {
    return mPlaceResults;
  }

  public BoundingBox getBoundingBox() {
    return mBoundingBox;
  }

  /**
   * Unlike the other fields, the camera height can change after construction, and the flag records
   * that it was set at least once.
   */
  public void setCameraHeight(double cameraHeight){
      mCameraHeight = cameraHeight;
      isCameraHeightSet = true;
  }

  public boolean isCameraHeightSet(){
      return isCameraHeightSet;
  }

  /**
   * The value is 0.0 until setCameraHeight is called, so check isCameraHeightSet before using it.
   */
  public double getCameraHeight(){
      return mCameraHeight;
  }

  public List<String> getWeblabs() {
    return mWeblabs;
  }

  public int getCoverage() {
    return mCoverage;
  }

  public String getLoggingData() {
    return mLoggingData;
  }
   /**
     * Get the request URL.
     * @return the request URL stored when the request originated.
     */
    public String getRequestUrl(){
      return mRequestUrl;
    }
  
  public Contact getContact(){
    return mContact;
  }

}

package com.amazon.geo.client.maps.uri;

import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.maps.util.ZoomLevelUtils;

/**
 * Result of parsing a geo or amazon-maps uri. Built only through GeoIntentParamsBuilder and
 * immutable afterwards.
 */
public class GeoIntentParams {

  /**
   * Zoom level used for coordinates with no decimals; each extra decimal raises it.
   */
  private static final int MIN_ANDROID_DEPTH_LEVEL_NO_DECIMAL = 10;
  /**
   * Sentinel zoom meaning none was given; getZoomLevel returns it when zoom was derived from
   * precision.
   */
  public static final int DEPTH_NOT_SET = -1;
  public static final String SCHEME = "geo";

  private final double mLat;
  private final double mLon;
  private final String mQuery;
  private final int mZoom;
  private final double mMetersPerPixel;
  private final LookupHandle mQueryId;
  private final Hint mHint;
  private final Viewport mViewport;
  private final boolean mUseReverseGeocode;
  private final boolean mShowQuery;
  final boolean mUseCurrentLocation;

  /**
   * The label for the specified location.
   */
  private final String mLabel;

  private GeoIntentParams(GeoIntentParamsBuilder builder) {
    mLat = builder.mLatitude;
    mLon = builder.mLongitude;
    mQuery = builder.mQuery;
    mZoom = builder.mZoom;
    mMetersPerPixel = builder.mMetersPerPixel;
    mUseCurrentLocation = builder.mUseCurLocation;
    mQueryId = builder.mQueryId;
    mViewport = builder.mViewport;
    mHint = builder.mHint;
    mUseReverseGeocode = builder.mUseReverseGeocode;
    mShowQuery = builder.mShowQuery;
    mLabel = builder.mLabel;
  }

  public double getLat() {
    return mLat;
  }

  public double getLon() {
    return mLon;
  }

  public double getMetersPerPixel() {
    return mMetersPerPixel;
  }

  public int getZoomLevel() {
    return mZoom;
  }

  public String getQuery() {
    return mQuery;
  }

  public String getLabel() {
    return mLabel;
  }

  public LookupHandle getQueryId() {
    return mQueryId;
  }

  public Hint getHint() {
    return mHint;
  }

  public Viewport getViewport() {
    return mViewport;
  }

  public boolean useCurrentLocation() {
    return mUseCurrentLocation;
  }

  public boolean useReverseGeocode() {
    return mUseReverseGeocode;
  }

  public boolean showQuery() {
    return mShowQuery;
  }

  @Override
  public String toString() {
    return "GeoIntentParams [mLat=" + mLat + ", mLon=" + mLon + ", mZoom=" + mZoom
        + ", mMetersPerPixel=" + mMetersPerPixel + ", mQuery=" + mQuery + ", mQueryId=" + mQueryId
        + ", mHint=" + mHint + ", mUseCurrentLocation=" + mUseCurrentLocation + ", mViewport="
        + mViewport + ", mUseReverseGeocode=" + mUseReverseGeocode + ", mShowQuery=" + mShowQuery
        + "]";
  }

  public static GeoIntentParamsBuilder builder() {
    return new GeoIntentParamsBuilder();
  }

  /**
   * Query and query id are mutually exclusive: setting one clears the other.
   */
  public static class GeoIntentParamsBuilder {

    // lat,lng in decimal degrees of centre point
    private double mLatitude;
    private double mLongitude;
    private double mMetersPerPixel;
    private int mLongitudePrecision;
    private int mLatitudePrecision;
    /**
     * Stays DEPTH_NOT_SET unless setZoom is called, which makes build() derive the scale from
     * coordinate precision instead.
     */
    private int mZoom = DEPTH_NOT_SET;

    // name or other label for the specified location, to display in the callout
    private String mLabel;

    // String query to be resolved and, possibly, appeared on the callout
    // (see mShowQuery below)
    private String mQuery;

    private boolean mUseCurLocation;

    // The query ID used to look up the Poi.
    private LookupHandle mQueryId;

    // The hint used to look up the Poi.
    private Hint mHint;

    private Viewport mViewport;

    /**
     * if true, backfill the reverse geocoded address of the point in the case of a location point,
     * and use the query to show the result and appeared on the callout if mShowQuery is set to true
     * in the case of a query too
     */
    public boolean mUseReverseGeocode = true;

    /**
     * if true, the query is shown on the callout
     */
    public boolean mShowQuery = true;

    public GeoIntentParamsBuilder setLat(double lat) {
      this.mLatitude = lat;
      return this;
    }

    public GeoIntentParamsBuilder setLon(double lon) {
      mLongitude = lon;
      return this;
    }

    public GeoIntentParamsBuilder setLongitudePrecision(int longPrecision) {
      mLongitudePrecision = longPrecision;
      return this;
    }

    public GeoIntentParamsBuilder setLatitudePrecision(int latitudePrecision) {
      mLatitudePrecision = latitudePrecision;
      return this;
    }

    public GeoIntentParamsBuilder setQuery(String query) {
      mQuery = query;
      mQueryId = null;
      return this;
    }

    public GeoIntentParamsBuilder setLabel(String label) {
      mLabel = label;
      return this;
    }

    public GeoIntentParamsBuilder setQueryId(LookupHandle queryId) {
      mQueryId = queryId;
      mQuery = null;
      return this;
    }

    public GeoIntentParamsBuilder setHint(Hint hint) {
      mHint = hint;
      return this;
    }

    public GeoIntentParamsBuilder setUseCurrentLocation(boolean currentLocation) {
      mUseCurLocation = currentLocation;
      return this;
    }

    public GeoIntentParamsBuilder setViewport(Viewport vp) {
      mViewport = vp;
      return this;
    }

    public GeoIntentParamsBuilder setUseReverseGeocode(boolean useReverseGeocode) {
      mUseReverseGeocode = useReverseGeocode;
      return this;
    }

    public GeoIntentParamsBuilder setShowQuery(boolean showQuery) {
      mShowQuery = showQuery;
      return this;
    }

    /**
     * Meters per pixel is computed here, and build() keeps it because the zoom is no longer
     * DEPTH_NOT_SET.
     */
    public GeoIntentParamsBuilder setZoom(int zoom) {
      mZoom = zoom;
      mMetersPerPixel = ZoomLevelUtils.getMetersPerPixelResolution(mZoom);
      return this;
    }

    /**
     * Only meters per pixel is derived here; the stored zoom stays DEPTH_NOT_SET.
     */
    public GeoIntentParams build() {
      if (mZoom == DEPTH_NOT_SET) {
        // Without an explicit zoom, derive it from the number of decimals in the coordinates
        int max = Math.max(mLatitudePrecision, mLongitudePrecision);
        int internalAndroidZoomlevel;
        // The mapping is 0 decimals to 10, 1 to 13, 2 to 16, 3 to 20, and 4 or more to 22. For
        // example, "47.61,-122.3" has a max of 2, giving 16.
        switch (max) {
          case 1:
            internalAndroidZoomlevel = MIN_ANDROID_DEPTH_LEVEL_NO_DECIMAL + 3;
            break;
          case 2:
            internalAndroidZoomlevel = MIN_ANDROID_DEPTH_LEVEL_NO_DECIMAL + 6;
            break;
          case 3:
            internalAndroidZoomlevel = MIN_ANDROID_DEPTH_LEVEL_NO_DECIMAL + 10;
            break;
          default:
            internalAndroidZoomlevel = max >= 4 ? MIN_ANDROID_DEPTH_LEVEL_NO_DECIMAL + 12
                : MIN_ANDROID_DEPTH_LEVEL_NO_DECIMAL;
        }

        mMetersPerPixel = ZoomLevelUtils.getMetersPerPixelResolution(internalAndroidZoomlevel);
      }
      return new GeoIntentParams(this);
    }
  }
}

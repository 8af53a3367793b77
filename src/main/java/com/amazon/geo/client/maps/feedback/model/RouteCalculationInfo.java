/*
 * Captures a calculated route for feedback as a start point plus a list of per-step RouteStepInfo
 * objects, built from a live Route, from a Parcel or from JSON. The Route constructor walks the
 * steps by index and takes the start point from the first step's location. Instances compare by
 * value on these two fields. The parcel form and the JSON form each write and read the same two
 * fields in the same order, and each has a static creator, CREATOR or JSON_CREATOR, that rebuilds
 * an instance.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.renderer.location.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class RouteCalculationInfo implements Parcelable, Jsonable {

  private final GeoPoint mStartGeo;
  private final List<RouteStepInfo> mSteps;

  /**
   * Step i of the route becomes element i of mSteps; for a route reporting 3 steps, the list gets
   * capacity 3 and three RouteStepInfo entries in index order 0, 1, 2.
   */
  public RouteCalculationInfo(Route route) {
    int numSteps = route.getStepCount();

    mSteps = new ArrayList<RouteStepInfo>(numSteps);

    for (int stepIndex = 0; stepIndex < numSteps; ++stepIndex) {
      RouteStep step = route.getStep(stepIndex);
      mSteps.add(new RouteStepInfo(step));
    }

    // A route with no first step, or whose first step has a null location, gives a null start
    // point; otherwise a new GeoPoint is made from the location's latitude and longitude instead
    // of keeping the step's own object.
    GeoPoint startPoint;
    final RouteStep firstStep = route.getFirstStep();
    if (firstStep == null){
      startPoint = null;
    } else {
      startPoint = firstStep.getLocation();
    }
    mStartGeo = (startPoint == null) ? null : new GeoPoint(
        startPoint.getLatitude(),
        startPoint.getLongitude());
  }

  public GeoPoint getStartPoint() { return mStartGeo; }
  public List<RouteStepInfo> getSteps() { return mSteps; }

  @Override
  public int hashCode() {
    // Combines the two fields with multiplier 31, counting null as 0; with both fields null the
    // result is 31 * (31 * 1 + 0) + 0 = 961.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mStartGeo == null) ? 0 : mStartGeo.hashCode());
    result = prime * result + ((mSteps == null) ? 0 : mSteps.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // The instanceof test also rejects null and accepts subclasses.
    if (!(obj instanceof RouteCalculationInfo))
      return false;
    RouteCalculationInfo other = (RouteCalculationInfo) obj;
    if (mStartGeo == null) {
      if (other.mStartGeo != null)
        return false;
    } else if (!mStartGeo.equals(other.mStartGeo))
      return false;
    // List equality compares the steps pairwise in order, so it depends on RouteStepInfo.equals.
    if (mSteps == null) {
      if (other.mSteps != null)
        return false;
    } else if (!mSteps.equals(other.mSteps))
      return false;
    return true;
  }

  /* Parcelable implementation */

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The start point goes first, with its class name, and may be null; the Parcel constructor
    // below must read it first as well.
    dest.writeParcelable(mStartGeo, flags);
    dest.writeList(mSteps);
  }

  @SuppressWarnings("unchecked")
  private RouteCalculationInfo(Parcel in) {
    mStartGeo = in.readParcelable(GeoPoint.class.getClassLoader());
    mSteps = new ArrayList<RouteStepInfo>();
    // readList appends to a fresh ArrayList and uses RouteStepInfo's class loader to resolve each
    // element's class.
    in.readList(mSteps, RouteStepInfo.class.getClassLoader());
  }

  public static final Parcelable.Creator<RouteCalculationInfo> CREATOR = new Parcelable.Creator<RouteCalculationInfo>() {
    @Override
    public RouteCalculationInfo createFromParcel(Parcel in) {
      return new RouteCalculationInfo(in);
    }

    @Override
    public RouteCalculationInfo[] newArray(int size) {
      return new RouteCalculationInfo[size];
    }
  };

  /* Jsonable implementation */

  @Override
  public void toJson(MapsJsonGenerator json) throws JsonGenerationException, IOException {
    // Writes the start point under the key startGeo and the steps as an array under the key steps.
    json.writeObjectField("startGeo", mStartGeo);
    json.writeArrayField("steps", mSteps);
  }

  /**
   * Reads the start point and then the step array, the order toJson writes them in; each step is
   * built through RouteStepInfo.JSON_CREATOR.
   */
  public RouteCalculationInfo(MapsJsonParser json) throws JsonParseException, IOException {
    mStartGeo = json.readJsonable(GeoPoint.class, true);
    mSteps = json.readJsonableArray(RouteStepInfo.JSON_CREATOR, true);
  }

  /**
   * Factory that builds an instance from a parser, used the same way this class uses
   * RouteStepInfo.JSON_CREATOR for its steps.
   */
  public static final Jsonable.Creator<RouteCalculationInfo> JSON_CREATOR = new Jsonable.Creator<RouteCalculationInfo>() {
    @Override
    public RouteCalculationInfo createFromJson(MapsJsonParser json) throws JsonParseException, IOException {
      return new RouteCalculationInfo(json);
    }
  };
}

/*
 * Records the app's state for feedback: tile and app versions, intent, locale and time. It is
 * built through MapAppStateBuilder, and the builder's values are copied into final fields. The
 * locale is not a builder input; it is taken from the JVM default when build() runs. Construction
 * performs no checks, so callers call validate() separately. Parcel writes and reads follow one
 * fixed field order.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class MapAppState implements Parcelable {

    private final String mMapTileVersion;
    private final String mMapAppVersion;
    private final String mAppIntent;
    private final String mLocale;
    private final String mAppTime;


    /**
     * Only the two version fields have getters here, and nothing sets a locale.
     */
    public static final class MapAppStateBuilder {
        private String mapTileVersion;
        private String mapAppVersion;
        private String appIntent;
        private String appTime;

        public MapAppStateBuilder() {
        }

        public String getMapTileVersion() {
            return this.mapTileVersion;
        }

        public MapAppStateBuilder setMapTileVersion(String mapTileVersion) {
            this.mapTileVersion = mapTileVersion;
            return this;
        }

        public String getMapAppVersion() {
            return this.mapAppVersion;
        }

        public MapAppStateBuilder setMapAppVersion(String mapAppVersion) {
            this.mapAppVersion = mapAppVersion;
            return this;
        }

        public MapAppStateBuilder setMapAppIntent(String appIntent) {
            this.appIntent = appIntent;
            return this;
        }

        public MapAppStateBuilder setAppTime(String appTime) {
            this.appTime = appTime;
            return this;
        }

        /**
         * build() does not validate; call validate() on the result to enforce the required fields.
         */
        public MapAppState build() {
            return new MapAppState(this);
        }
    }


    private MapAppState(final MapAppStateBuilder builder) {
        this.mMapAppVersion = builder.mapAppVersion;
        this.mMapTileVersion = builder.mapTileVersion;
        this.mAppIntent = builder.appIntent;
        // Locale.toString gives a form such as "en_US". The value is fixed when build() runs, so
        // later changes to the default locale do not affect this object.
        this.mLocale = Locale.getDefault().toString();
        this.mAppTime = builder.appTime;
    }

    // getters
    public String getMapTileVersion() { return mMapTileVersion; }
    public String getMapAppVersion() { return mMapAppVersion; }
    public String getAppIntent() { return mAppIntent; }
    public String getLocale() { return mLocale; }
    public String getAppTime() { return mAppTime; }

    /**
     * Throws AssertionError when the app version or the app time is null; the tile version and
     * intent may be null.
     */
    public void validate() throws AssertionError{
        if (null == mMapAppVersion || null == mAppTime) {
            throw new AssertionError("MapAppState: mMapTileVersion and mAppTime can not be null");
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match MapAppState(Parcel), which reads the same five strings back.
        dest.writeString(mMapTileVersion);
        dest.writeString(mMapAppVersion);
        dest.writeString(mAppIntent);
        dest.writeString(mLocale);
        dest.writeString(mAppTime);
    }

    public static final Parcelable.Creator<MapAppState> CREATOR = new Parcelable.Creator<MapAppState>() {
        public MapAppState createFromParcel(final Parcel in) {
            return new MapAppState(in);
        }

        public MapAppState[] newArray(final int size) {
            return new MapAppState[size];
        }
    };

    /**
     * The locale is read from the Parcel rather than from the current default, so the receiver
     * keeps the sender's locale.
     */
    private MapAppState(final Parcel parcel) {
        mMapTileVersion = parcel.readString();
        mMapAppVersion = parcel.readString();
        mAppIntent = parcel.readString();
        mLocale = parcel.readString();
        mAppTime = parcel.readString();
    }
}

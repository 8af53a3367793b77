package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.presentation.PlacePresenter;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Class to wrap the search information for feedback.
 */
@JsonSerialize
public class SearchFeedbackInfo implements Parcelable, Jsonable {

    public static final int VERSION = 3;

    /**
     * Creates instances of this class from a Parcel.
     */
    public static final Parcelable.Creator<SearchFeedbackInfo> CREATOR = new Parcelable.Creator<SearchFeedbackInfo>() {
        @Override
        public SearchFeedbackInfo createFromParcel(final Parcel source) {
            return new SearchFeedbackInfo(source);
        }

        @Override
        public SearchFeedbackInfo[] newArray(final int size) {
            return new SearchFeedbackInfo[size];
        }
    };

    /**
     * Creates instances of this class from Json.
     */
    public static final Jsonable.Creator<SearchFeedbackInfo> JSON_CREATOR = new Jsonable.Creator<SearchFeedbackInfo>() {
        @Override
        public SearchFeedbackInfo createFromJson(final MapsJsonParser parser) throws JsonParseException, IOException {
            return new SearchFeedbackInfo(parser);
        }
    };

    private final String mReadableQuery;
    private final String mOriginalSearchQuery;

    /**
     * Never null. When there is no input, the constructors use an empty list.
     */
    private final List<PlaceFeedbackInfo> mPlaces;

    private final String mError;

    /**
     * Construct from place presenters.
     * @param readableQuery The Readable query
     * @param originalSearchQuery The original search query
     * @param presenters The place presenters
     */
    public SearchFeedbackInfo(final String readableQuery, final String originalSearchQuery, final List<PlacePresenter> presenters) {
        this.mReadableQuery = readableQuery;
        this.mOriginalSearchQuery = originalSearchQuery;

        // A null presenter list yields Collections.emptyList, which throws
        // UnsupportedOperationException if anything is added to it.
        if (presenters != null) {
            this.mPlaces = new ArrayList<PlaceFeedbackInfo>(presenters.size());
            for (final PlacePresenter presenter : presenters) {
                // Only each presenter's place is kept.
                final PlaceFeedbackInfo info = new PlaceFeedbackInfo(presenter.getPlace());
                this.mPlaces.add(info);
            }
        } else {
            this.mPlaces = Collections.emptyList();
        }

        // Success results always carry a null error. Only the error constructor sets one.
        this.mError = null;
    }

    /**
     * Construct from places.
     * @param places The places from a search
     * @param readableQuery The Readable query
     * @param originalSearchQuery The original search query
     */
    public SearchFeedbackInfo(final List<Place> places, final String readableQuery, final String originalSearchQuery) {
        this.mReadableQuery = readableQuery;
        this.mOriginalSearchQuery = originalSearchQuery;

        // Same handling as the presenter constructor: null input gives an immutable empty list.
        if (places != null) {
            this.mPlaces = new ArrayList<PlaceFeedbackInfo>(places.size());
            for (final Place place : places) {
                final PlaceFeedbackInfo info = new PlaceFeedbackInfo(place);
                this.mPlaces.add(info);
            }
        } else {
            this.mPlaces = Collections.emptyList();
        }

        this.mError = null;
    }

    /**
     * Construct from error state.
     * @param readableQuery The Readable query
     * @param originalSearchQuery The original search query
     * @param error The Error
     */
    public SearchFeedbackInfo(final String readableQuery, final String originalSearchQuery, final String error) {
        this.mReadableQuery = readableQuery;
        this.mOriginalSearchQuery = originalSearchQuery;

        // An error result carries no places.
        this.mPlaces = Collections.emptyList();

        this.mError = error;
    }

    /**
     * Get the Readable query.
     * @return The Readable query
     */
    public String getReadableQuery() {
        return mReadableQuery;
    }

    /**
     * Get the Original search query.
     * @return The Original search query
     */
    public String getOriginalSearchQuery() {
        return mOriginalSearchQuery;
    }

    /**
     * Get the places.
     * @return The places
     */
    public List<PlaceFeedbackInfo> getPlaces() {
        return mPlaces;
    }

    /**
     * Get the error if any.
     * @return The error
     */
    public String getError() {
        return mError;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.mReadableQuery);
        dest.writeString(this.mOriginalSearchQuery);

        // The list is written with writeList. The Parcel constructor rebuilds it into a mutable
        // ArrayList, even when the source was the immutable empty list.
        dest.writeList(this.mPlaces);
        dest.writeString(this.mError);
    }

    /**
     * Reads in the order writeToParcel writes: both queries, the places, then the error.
     */
    private SearchFeedbackInfo(final Parcel in) {
        this.mReadableQuery = in.readString();
        this.mOriginalSearchQuery = in.readString();

        // readList appends into the given list, so it starts as a new empty ArrayList.
        this.mPlaces = new ArrayList<PlaceFeedbackInfo>();
        in.readList(this.mPlaces, PlaceFeedbackInfo.class.getClassLoader());

        this.mError = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void toJson(final MapsJsonGenerator generator) throws JsonGenerationException, IOException {
        // The JSON key for the original query is "originalQuery", not the field name. The write
        // order must match the parser constructor.
        generator.writeStringField("readableQuery", mReadableQuery);
        generator.writeStringField("originalQuery", mOriginalSearchQuery);

        generator.writeArrayField("places", mPlaces);
        generator.writeStringField("error", mError);
    }

    /**
     * Constructs a SearchFeedbackInfo object from a MapsJsonParser object.
     * @param parser The MapsJsonParser object.
     * @throws JsonParseException If a problem occurs while parsing.
     * @throws IOException If a problem occurs while decoding.
     */
    public SearchFeedbackInfo(final MapsJsonParser parser) throws JsonParseException, IOException {
        // Reads values in the order toJson writes them.
        this.mReadableQuery = parser.getText(true);
        this.mOriginalSearchQuery = parser.getText(true);

        this.mPlaces = parser.readJsonableArray(PlaceFeedbackInfo.JSON_CREATOR, true);

        this.mError = parser.getText(true);
    }
}

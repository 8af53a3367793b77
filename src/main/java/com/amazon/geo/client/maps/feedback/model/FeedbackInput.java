/*
 * Holds one immutable feedback request. FeedbackInputBuilder collects the fields and build()
 * passes the builder to the private constructor. The constructor copies every field and throws
 * AssertionError when the type or the maps data is null, or when the type/subtype pair is not one
 * that FeedbackTypes.isValid accepts. The directed id and marketplace id are never checked and may
 * be null.
 */
package com.amazon.geo.client.maps.feedback.model;

import com.amazon.geo.client.maps.annotations.Immutable;

@Immutable
public class FeedbackInput {

    private final String mType;
    private final String mSubType;
    private final MapsFeedbackData mMapsFeedbackData;
    private final String mDirectedId;
    private final String mMarketplaceId;

    /**
     * FeedbackInputBuilder
     * Validate type and sub type before return data object.
     */
    public static final class FeedbackInputBuilder {
        /**
         * All builder fields start as null; setters may be called in any order or repeatedly, and
         * the last value wins.
         */
        private String mType;
        private String mSubType;
        private MapsFeedbackData mMapsFeedbackData;
        private String mDirectedId;
        private String mMarketplaceId;


        public FeedbackInputBuilder setType(String type) {
            this.mType = type;
            return this;
        }

        public FeedbackInputBuilder setSubType(String subType) {
            this.mSubType = subType;
            return this;
        }

        public FeedbackInputBuilder setMapsFeedbackData(MapsFeedbackData mapsFeedbackData) {
            this.mMapsFeedbackData = mapsFeedbackData;
            return this;
        }

        public FeedbackInputBuilder setDirectedId(String directedId) {
            this.mDirectedId = directedId;
            return this;
        }

        public FeedbackInputBuilder setMarketplaceId(String marketplaceId) {
            this.mMarketplaceId = marketplaceId;
            return this;
        }

        /**
         * Can throw AssertionError from the constructor; the builder is left unchanged, so it can
         * be adjusted and built again.
         */
        public FeedbackInput build() {
            return new FeedbackInput(this);
        }

    }

    private FeedbackInput(FeedbackInputBuilder builder) {
        this.mType = builder.mType;
        this.mSubType = builder.mSubType;
        this.mMapsFeedbackData = builder.mMapsFeedbackData;
        this.mDirectedId = builder.mDirectedId;
        this.mMarketplaceId = builder.mMarketplaceId;

        // These are explicit throws rather than assert statements, so the checks run whether or
        // not JVM assertions are enabled.
        if (null == mType) {
            throw new AssertionError("FeedbackInput: mType can not be null");
        }
        if (null == mMapsFeedbackData) {
            throw new AssertionError("FeedbackInput: mMapsFeedbackData can not be null");
        }

        // The pair must match one registered in FeedbackTypes exactly. For example,
        // "CartoFeedback" with a null subType passes, but "SearchFeedback" with a null subType
        // fails, because its registered subtype "SearchResultsFeedback" does not equal null.
        if (FeedbackTypes.isValid(mType, mSubType) != true) {
            throw new AssertionError("FeedbackInput: feedback type (" +
                    mType + "), subType (" + mSubType + ") combination not valid");
        }
    }

    public String getType() {
        return mType;
    }

    public String getSubType() {
        return mSubType;
    }

    public MapsFeedbackData getMapsFeedbackData() {
        return mMapsFeedbackData;
    }

    public String getDirectedId() {
        return mDirectedId;
    }

    public String getMarketplaceId() {
        return mMarketplaceId;
    }
}

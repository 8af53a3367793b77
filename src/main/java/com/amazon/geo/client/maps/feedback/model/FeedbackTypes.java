package com.amazon.geo.client.maps.feedback.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FeedbackTypes
 * Contain all supported feedback types and subtypes.
 */
public class FeedbackTypes {

    public static final String CARTO_FEEDBACK_TYPE = "CartoFeedback";
    public static final String SEARCH_FEEDBACK_TYPE = "SearchFeedback";
    public static final String ROUTE_FEEDBACK_TYPE = "RouteFeedback";
    public static final String POI_FEEDBACK_TYPE = "PoiFeedback";
    public static final String RATE_YOUR_EXPERIENCE_FEEDBACK_TYPE = "RateYourExperienceFeedback";
    public static final String GENERAL_FEEDBACK_TYPE = "GeneralFeedback";
    public static final String INTEGRATION_TEST_FEEDBACK_TYPE = "IntegrationTestFeedback";
    public static final String NAVIGATION_FEEDBACK_TYPE = "NavigationFeedback";

    public static final String SEARCH_RESULTS_FEEDBACK_SUB_TYPE = "SearchResultsFeedback";
    public static final String ROUTE_RESULTS_FEEDBACK_SUB_TYPE = "RouteResultsFeedback";
    public static final String INTEGRATION_TEST_FEEDBACK_SUB_TYPE = "IntegrationTestSubFeedback";

    /**
     * Each entry is one allowed type/subtype pair. A type listed with a null subtype must be sent
     * without a subtype.
     */
    private static final List<FeedbackTypeSubType> validFeedbackTypeSubTypes =
            Collections.unmodifiableList(new ArrayList<FeedbackTypeSubType>() {{
                add(new FeedbackTypeSubType(CARTO_FEEDBACK_TYPE, null));
                add(new FeedbackTypeSubType(SEARCH_FEEDBACK_TYPE, SEARCH_RESULTS_FEEDBACK_SUB_TYPE));
                add(new FeedbackTypeSubType(ROUTE_FEEDBACK_TYPE, ROUTE_RESULTS_FEEDBACK_SUB_TYPE));
                add(new FeedbackTypeSubType(POI_FEEDBACK_TYPE, null));
                add(new FeedbackTypeSubType(RATE_YOUR_EXPERIENCE_FEEDBACK_TYPE, null));
                add(new FeedbackTypeSubType(GENERAL_FEEDBACK_TYPE, null));
                add(new FeedbackTypeSubType(INTEGRATION_TEST_FEEDBACK_TYPE, INTEGRATION_TEST_FEEDBACK_SUB_TYPE));
                add(new FeedbackTypeSubType(NAVIGATION_FEEDBACK_TYPE, null));
            }});

    /**
     * Check if type and sub type is valid. Refer to validFeedbackTypeSubTypes for list
     * of valid combinations.
     *
     * @param type Feedback type
     * @param subType Feedback subtype
     * @return true iff feedback type is valid
     */
    public static boolean isValid(String type, String subType) {
        // ArrayList.contains calls this pair's equals against each entry. The lookup is therefore
        // only as correct as equals below.
        FeedbackTypeSubType typeSubType = new FeedbackTypeSubType(type, subType);
        return validFeedbackTypeSubTypes.contains(typeSubType);
    }

    /**
     * Only equals is overridden here, so instances are meant for list lookups like isValid.
     */
    public static class FeedbackTypeSubType {
        protected String type;
        protected String subtype;

        /**
         * @param type Feedback Type
         * @param subType Feedback subtype
         */
        public FeedbackTypeSubType(String type, String subType) {
            this.type = type;
            this.subtype = subType;
        }

        /**
         * Override the default implementation of equals
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof FeedbackTypeSubType)) {
                return false;
            }

            FeedbackTypeSubType f = (FeedbackTypeSubType) o;

            // A pair with both fields null matches no other pair, so isValid(null, null) returns
            // false.
            if (this.type==null && this.subtype == null && f.type==null && f.subtype==null)
            {
              return false;
            }

            // are type and subtype equivalent
            if (this.type!=null && ! this.type.equals(f.type))
            {
                return false;
            }
            if (this.subtype!=null && ! this.subtype.equals(f.subtype))
            {
                return false;
            }
            // in case f has either null or not equivalent values while this has non-null and and equivalent values
            if (f.type!=null && ! f.type.equals(this.type))
            {
                return false;
            }
            if (f.subtype!=null && ! f.subtype.equals(this.subtype))
            {
                return false;
            }
            return true;
        }
    }
}

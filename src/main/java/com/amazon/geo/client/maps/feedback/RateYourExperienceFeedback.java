/*
 * Feedback that holds one numeric rating. The constructor registers a single float problem, and
 * addFeedbackData copies its value into a RateYourExperienceFeedbackInfo attached to the base
 * payload. The rating problem is written after the base state in the parcel and is registered
 * again when the object is rebuilt from it.
 */
package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.model.MapsFeedbackData;
import com.amazon.geo.client.maps.feedback.model.RateYourExperienceFeedbackInfo;

public class RateYourExperienceFeedback extends Feedback {

    public static final String TYPE = "RateYourExperienceFeedback";

    public static final String SUB_TYPE = null;

    public static final Parcelable.Creator<RateYourExperienceFeedback> CREATOR
            = new Parcelable.Creator<RateYourExperienceFeedback>() {
        public RateYourExperienceFeedback createFromParcel(Parcel in) {
            return new RateYourExperienceFeedback(in);
        }

        public RateYourExperienceFeedback[] newArray(int size) {
            return new RateYourExperienceFeedback[size];
        }
    };

    // Problem for rating the experience.
    private final FloatProblem mRating;

    public RateYourExperienceFeedback(String appversion, String tileversion) {
        super(R.id.bind_feedback_rye, appversion, tileversion);

        mRating = new FloatProblem(R.id.bind_feedback_rye_rating);
        addProblem(mRating);
    }

    /**
     * Creates rating feedback with null app and tile versions.
     */
    public RateYourExperienceFeedback() {
        this(null, null);
    }

    @Override
    public int getInstructionId() {
        // Gives the menu feedback string as the instruction text.
        return R.string.menu_feedback;
    }

    @Override
    protected String getFeedbackType() {
        return TYPE;
    }

    @Override
    protected String getFeedbackSubType() {
        return SUB_TYPE;
    }

    @Override
    protected MapsFeedbackData.MapsFeedbackDataBuilder addFeedbackData(MapsFeedbackData.MapsFeedbackDataBuilder builder) {
        final RateYourExperienceFeedbackInfo info = new RateYourExperienceFeedbackInfo();
        // The rating is copied as the problem currently holds it, with no check that it was ever
        // set.
        info.setRating(mRating.getValue());
        return super.addFeedbackData(builder).setRateYourExperienceFeedbackInfo(info);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mRating, flags);
    }

    private RateYourExperienceFeedback(Parcel in) {
        super(in);

        // FloatProblem's class loader is used so the parcelled rating problem can be found and
        // created.
        final ClassLoader cl = FloatProblem.class.getClassLoader();
        
        mRating = in.readParcelable(cl);

        // The rating must be registered again after unparcelling so it is shown and submitted with
        // the rest of the feedback.
        if (mRating != null) {
            addProblem(mRating);
        }
    }
}

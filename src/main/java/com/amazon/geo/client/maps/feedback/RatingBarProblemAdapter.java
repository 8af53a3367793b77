package com.amazon.geo.client.maps.feedback;

import com.amazon.client.framework.mvcp.view.IllegalBindingException;
import com.amazon.geo.client.maps.util.widget.BaseRatingBarView;

/**
 * Adapter for mapping {@link BaseRatingBarView} with a {@link FloatProblem}.
 * 
 */
public class RatingBarProblemAdapter {
    private final FloatProblem mProblem;

    private final BaseRatingBarView mRatingControl;

    // The init and set methods of the Problem object require update to the UI
    // which this adapter is attached to. We create a listener to respond to the
    // UI change to invoke a call on the correct problem object.

    private BaseRatingBarView.OnRatingBarChangeListener mRatingChangeListener = new BaseRatingBarView.OnRatingBarChangeListener() {
        @Override
        public void onRatingBarRatingChanged(BaseRatingBarView ratingBar, float rating) {
            mProblem.setValue(rating);
            // A rating of 0 leaves the problem not ready; any positive rating makes it ready.
            mProblem.setReadyForSubmit(rating > 0);
        }
    };

    /**
     * Constructor.
     * 
     * @param problem
     *            The problem to adapter state from.
     * @param ratingControl
     *            The UI widget to update.
     */
    public RatingBarProblemAdapter(Problem problem, BaseRatingBarView ratingControl) {
        if (problem == null) {
            throw new IllegalArgumentException("problem cannot be null");
        }

        // Only a FloatProblem can back a rating bar; any other type fails binding.
        if (!(problem instanceof FloatProblem)) {
            throw new IllegalBindingException(String.format(
                    "Unable to bind RatingBar to Problem of type %s", problem.getClass()
                            .getName()));
        }

        mProblem = (FloatProblem) problem;
        mRatingControl = ratingControl;
    }

    /**
     * Binds the problem to the rating bar control.
     */
    public void bind() {
        // The stored value is shown before the listener is attached, so this initial value never
        // passes through the listener.
        mRatingControl.setRating(mProblem.getValue());

        mRatingControl.setOnRatingBarChangeListener(mRatingChangeListener);
    }
}

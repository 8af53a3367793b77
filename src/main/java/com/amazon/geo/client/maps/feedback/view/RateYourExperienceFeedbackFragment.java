/*
 * Shows the rate-your-experience feedback screen with a generic Feedback presenter read from the
 * fragment arguments in onAttach. Its layout is the default feedback_rye unless the theme
 * attribute supplies another. Every submission from this screen is reported as not a first RAP
 * submission.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;

/**
 * Fragment for Rate Your Experience Feedback
 */
public class RateYourExperienceFeedbackFragment extends FeedbackFragment {
	
	/** The presenter */
	private Feedback mFeedbackPresenter;
	
	/**
	 * Constructor.
	 */
	public RateYourExperienceFeedbackFragment() {
		super(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The presenter must be present under this key before the base class asks getPresenter for
		// it.
		mFeedbackPresenter = getArguments().getParcelable("com.amazon.geo.client.maps.arg.presentation");
	}

	@Override
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		TypedValue tv = new TypedValue();
	    int feedBackpRYELayout = R.layout.feedback_rye;
	    if (getActivity().getTheme().resolveAttribute(R.attr.feedback_rye_layout, tv, true)) {
	        feedBackpRYELayout = tv.resourceId;
	    }
		return inflater.inflate(feedBackpRYELayout, null);
	}
	
	@Override
	protected Feedback getPresenter() {
		return mFeedbackPresenter;
	}
	
	@Override
	protected boolean isFirstRapSubmission() {
		return false;
	}
}

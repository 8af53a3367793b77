/*
 * Shows a general feedback screen. The Feedback presenter is read from the fragment arguments when
 * the fragment attaches, and the FeedbackFragment base gets it through getPresenter. The layout
 * comes from a theme attribute if one is defined, otherwise from the default. The soft keyboard is
 * toggled whenever the fragment starts.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;

/**
 * A {@link android.app.Fragment} subclass that controls general purpose user feedback.
 */
public class GeneralFeedbackFragment extends FeedbackFragment {
    private Feedback mFeedbackPresenter;

    public GeneralFeedbackFragment() {
        super(true);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        final Bundle arguments = getArguments();
        // The argument key must match the one used by the code that builds this fragment's
        // arguments; if the key is absent, the presenter is null.
        mFeedbackPresenter = (Feedback) arguments
                .getParcelable("com.amazon.geo.client.maps.arg.presentation");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final TypedValue tv = new TypedValue();
        int resource = R.layout.feedback_general;

        // resolveAttribute returns false when the theme does not define the attribute, and the
        // default layout is kept in that case.
        if (getActivity().getTheme().resolveAttribute(R.attr.feedback_general_layout, tv, true)) {
            resource = tv.resourceId;
        }

        return inflater.inflate(resource, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // open keyboard
        Required.from(getActivity(), InputMethodManager.class).toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected Feedback getPresenter() {
        return mFeedbackPresenter;
    }
}

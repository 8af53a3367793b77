package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.ThemeUtils;

public class FeedbackAboutFragment extends Fragment {

    /**
     * addRemoveFragment uses this tag to find the fragment and decide whether it is open.
     */
    static final String FRAGMENT_TAG = "AboutRAP";
    private static final int DEFAULT_FONT_SIZE = 12;

    /**
     * Opens or closes the "About RAP" fragment. Nothing is done if the fragment
     * is already open or already closed, so repeated calls to open or close do not
     * create multiple open or close actions.
     *
     * @param show true causes the fragment to open, false causes the fragment to close.
     */
    static void addRemoveFragment(final Activity activity, final boolean show) {
        FragmentManager fm = activity.getFragmentManager();

        Fragment existingFragment = fm.findFragmentByTag(FRAGMENT_TAG);
        // instanceof is also false for null, so an absent fragment counts as not shown.
        boolean fragmentShown = existingFragment instanceof FeedbackAboutFragment;

        if (show && !fragmentShown) {
            FeedbackAboutFragment fragment = new FeedbackAboutFragment();
            // The fragment is added without a back stack entry, so it is closed by calling this
            // method with show false.
            fm.beginTransaction().add(R.id.fragment_frame, fragment, FRAGMENT_TAG).commit();
        } else if (!show && fragmentShown) {
            fm.beginTransaction().remove(existingFragment).commit();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // A theme can override the layout through about_feedback_layout. Otherwise
        // R.layout.about_feedback is used.
        int layoutId = ThemeUtils.getOptionalResourceId(
                this.getActivity(), R.attr.about_feedback_layout, R.layout.about_feedback);
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {

        WebView aboutTextView = MissingViewException.findViewByIdOrThrow(v, R.id.about_feedback_text,
                WebView.class);

        WebSettings webSettings = aboutTextView.getSettings();
        webSettings.setDefaultFontSize(DEFAULT_FONT_SIZE);

        String textData = getResources().getString(R.string.about_rap_content);
        // The resource string is rendered as UTF-8 HTML, with empty base and history URLs.
        aboutTextView.loadDataWithBaseURL("", textData, "text/html", "UTF-8", "");

        // Nearly transparent background.
        aboutTextView.setBackgroundColor(Color.argb(1, 0, 0, 0));
    }
}

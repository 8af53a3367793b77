package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Turns a feedback intent into a FeedbackFragment attached to the activity's overlay container.
 */
public class FeedbackIntentHandler {

    public static final String TAG = MapsLog.getTag(FeedbackIntentHandler.class);

    private static final String FRAGMENT_TAG = "feedback";

    /**
     * Finds or creates the feedback fragment for a feedback intent.
     * 
     * @param activity
     *            the activity to which the intent was directed
     * @param startingIntent
     *            the intent that was used to start the activity
     * @return the FeedbackFragment for the intent, or null if none applies
     */
    public FeedbackFragment handleFeedbackIntent(Activity activity,
            Intent startingIntent) {
        final String action = startingIntent.getAction();

        FeedbackFragment ff = null;
        // Any other action yields null and attaches nothing.
        if (Intent.ACTION_BUG_REPORT.equals(action)) {

            // look for an existing feedback fragment that we may have attached
            ff = (FeedbackFragment) activity.getFragmentManager()
                    .findFragmentByTag(FRAGMENT_TAG);

            // Reusing the fragment found by tag keeps an activity that is recreated or handles the
            // intent again from stacking a second form.
            if (ff == null) {

                ff = createFragmentForIntent(activity, startingIntent);

                if (ff != null) {
                    activity.getFragmentManager().beginTransaction()
                            .add(R.id.container_overlay, ff, FRAGMENT_TAG)
                            .commit();
                }
            }
        }

        return ff;
    }

    /**
     * Returns null when there are no extras, when the id maps to no class name, or when creating
     * the fragment fails. Every RuntimeException is logged rather than thrown.
     */
    public FeedbackFragment createFragmentForIntent(Activity a,
            final Intent startingIntent) {
        FeedbackFragment ff = null;
        final Bundle extras = startingIntent.getExtras();
        if (extras != null) {
            try {
                // pick the fragment class based on
                // what type of feedback we are asking for.
                final int bindIdentifier = extras.getInt(
                        FeedbackIntentBuilder.ARGUMENT_KEY_PRESENTATION_ID, 0);

                final String feedbackFragmentClassName = getFragmentClassNameForBindingFromTheme(
                        a, bindIdentifier);

                if (feedbackFragmentClassName != null) {
                    try {
                        // The whole extras bundle becomes the fragment's arguments, so it can read
                        // the same presentation id and parcelable.
                        ff = (FeedbackFragment) Fragment.instantiate(a,
                                feedbackFragmentClassName, extras);
                    } catch (Fragment.InstantiationException e) {
                        MapsLog.error(
                                TAG,
                                String.format(
                                        "Failed to instatiate fragment \"%s\" when handling intent.",
                                        feedbackFragmentClassName), e);
                    }
                }
            } catch (RuntimeException e) {
                // log and drop any unexpected failure when trying to handle
                // feedback.
                MapsLog.error(
                        TAG,
                        "Unknown failure trying to create a fragment to handle a feedback intent.",
                        e);
            }
        }

        return ff;
    }

    /**
     * The fragment class name comes from a theme attribute, so each theme can choose the form for
     * a bind id. The numbers are indices into the Theme styleable array. Returns null for an
     * unknown id or an unset attribute.
     */
    public static String getFragmentClassNameForBindingFromTheme(Context theme,
            int bindIdentifier) {

        final TypedArray a = theme.getTheme().obtainStyledAttributes(
                R.styleable.Theme);

        try {

            if (bindIdentifier == R.id.bind_feedback_poi) {
                return a.getString(23);
            } else if (bindIdentifier == R.id.bind_feedback_general) {
                return a.getString(24);
            } else if (bindIdentifier == R.id.bind_feedback_rye) {
                return a.getString(25);
            } else if (bindIdentifier == R.id.bind_feedback_navigation) {
                return a
                        .getString(26);
            }

            return null;
        } finally {
            // Runs even after an early return, so the TypedArray is always recycled.
            a.recycle();
        }
    }

    /**
     * Determines the title of the activity from just the intent. Only the rye
     * form has its own title; everything else uses the generic form title.
     * 
     * @param startingIntent
     *            the intent that was used to start the activity
     * @return the title to show for that intent
     */
    public static int getTitleId(Intent startingIntent) {

        // Without extras, or for any id but the rye one, the generic form title is used.
        final Bundle extras = startingIntent.getExtras();
        if (extras != null) {
            final int bindIdentifier = extras.getInt(
                    FeedbackIntentBuilder.ARGUMENT_KEY_PRESENTATION_ID, 0);
            if (bindIdentifier == R.id.bind_feedback_rye) {
                return R.string.feedback_rye_title;
            }
        }

        return R.string.feedback_form_title;
    }
}

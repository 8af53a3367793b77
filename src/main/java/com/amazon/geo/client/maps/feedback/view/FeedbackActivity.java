/*
 * Hosts the feedback screen. On create it applies theme and orientation overrides, loads the
 * layout and registers the action bar fragment as a service, then builds the feedback fragment
 * from the launching intent; if none results, it shows an error alert and finishes. Back and up
 * navigation first unwind the fragment back stack, and only when it is empty end the flow with
 * RESULT_BACK_PRESSED.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.client.framework.acf.activity.ActivityComponentManager;
import com.amazon.client.framework.acf.activity.ComponentisedActivity;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.DefaultAlertProvider;
import com.amazon.geo.client.maps.MapsAppHandlerFactory;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.ActivityScreenOrientationConfiguration;
import com.amazon.geo.client.maps.util.ActivityThemeOverrideHelper;

public class FeedbackActivity extends ComponentisedActivity {

    /**
     * RESULT_FIRST_USER keeps this code apart from RESULT_OK and RESULT_CANCELED, so controllers
     * can tell a back press from a cancel.
     */
    public static final int RESULT_BACK_PRESSED = RESULT_FIRST_USER;

    private ActionBar mActionBar;
    private FeedbackFragment mFeedbackFragment;

    public FeedbackActivity() {
        super("FeedbackActivity", new MapsAppHandlerFactory("FeedbackActivity"));
    }

    @Override
    protected final void onLocalCreate(final ActivityComponentManager adapter, final Bundle bundle) {
        Required.from(this, ActivityThemeOverrideHelper.class).applyThemeOverrideOnCreate(this);
        Required.from(this, ActivityScreenOrientationConfiguration.class).setActivityOrientation(this);

        TypedValue tv = new TypedValue();
        // Only a theme attribute that resolves to a resource reference becomes the window
        // background; a missing attribute or an inline value leaves the default background.
        if (getTheme().resolveAttribute(R.attr.theme_fullscreen_bg, tv, false) && (tv.type == TypedValue.TYPE_REFERENCE)) {
            getWindow().setBackgroundDrawableResource(tv.data);
        }

        setContentView(R.layout.feedback_main);

        mActionBar = MissingViewException.findFragmentByIdOrThrow(this, R.id.actionbar_fragment, ActionBar.class);
        // Registered so that components looking up ActionBar through this activity's service
        // registry get this fragment.
        ServiceRegistryUtil.register(adapter, ActionBar.class, mActionBar);

        MissingViewException.findViewByIdOrThrow(this, R.id.relativeMainLayout, View.class).requestLayout();

        mFeedbackFragment = new FeedbackIntentHandler().handleFeedbackIntent(this, getIntent());
        // A null fragment means the intent could not be handled, so the activity shows a generic
        // error and closes.
        if (mFeedbackFragment == null) {
            final AlertProvider manager = new DefaultAlertProvider(getManager(), Optional.from(this, SessionMetricsManager.class));
            manager.showAlert(R.string.err_unknown_error_title, R.string.err_unknown_error_message);
            finish();
        }

        // Passing the same no-op animation for enter and exit suppresses the transition.
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    @ThreadRestricted("UI")
    @Override
    public final void onLocalDestroy() {
        mFeedbackFragment = null;
        mActionBar = null;
    }

    /**
     * Pops the fragment back stack, or finishes the feedback with RESULT_BACK_PRESSED
     * if there is nothing to pop.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // popBackStackImmediate returns false when the stack is empty, which is the only case that
        // ends the feedback flow.
        if (!fm.popBackStackImmediate()) {
            mFeedbackFragment.finishFeedback(RESULT_BACK_PRESSED);
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Up is handled exactly like back; returning true reports the navigation as consumed.
        onBackPressed();
        return true;
    }

}

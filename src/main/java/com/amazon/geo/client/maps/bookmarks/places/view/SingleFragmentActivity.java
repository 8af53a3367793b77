/*
 * Hosts one content fragment under a shared action bar fragment in a common container layout. On
 * creation it applies the theme and orientation overrides, pins the theme's full-screen background
 * to the window, inflates the layout and registers the action bar as a service with the component
 * manager. It then reuses the fragment the FragmentManager already holds in the overlay container,
 * or asks the subclass for a new one. If neither gives a fragment, it shows a generic error alert
 * and finishes. Up navigation acts as back, and destroy drops both fragment references.
 */
package com.amazon.geo.client.maps.bookmarks.places.view;

import android.app.Fragment;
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

/**
 * The most boiler plate code of the fragment at hand.
 */
public abstract class SingleFragmentActivity extends ComponentisedActivity {

    /**
     * Action bar fragment declared in fragment_container and registered as the ActionBar service;
     * cleared on destroy.
     */
    private ActionBar mActionBar;

    /**
     * Content fragment in the overlay container, either restored by the FragmentManager or built
     * by createFragment.
     */
    private Fragment mGenericFragment;

    /**
     * Constructor.
     * @param className The class name of the activity.
     */
    public SingleFragmentActivity(String className) {
        // The same class name goes to both the parent and the handler factory.
        super(className, new MapsAppHandlerFactory(className));
    }

    @Override
    protected void onLocalCreate(final ActivityComponentManager adapter,
            final Bundle savedInstanceState) {

        // Runs before the theme attribute lookup and the layout inflation below, so both see any
        // override.
        Required.from(this, ActivityThemeOverrideHelper.class).applyThemeOverrideOnCreate(this);
        Required.from(this,ActivityScreenOrientationConfiguration.class).setActivityOrientation(this);

        // Pin the full screen background drawable of the theme to the window.
        TypedValue attribute = new TypedValue();
        // With resolveRefs false the attribute stays a reference, and only TYPE_REFERENCE is
        // accepted, so attribute.data is a resource id that setBackgroundDrawableResource can
        // take.
        if (getTheme().resolveAttribute(R.attr.theme_fullscreen_bg, attribute, false) && attribute.type == TypedValue.TYPE_REFERENCE) {
            getWindow().setBackgroundDrawableResource(attribute.data);
        }

        setContentView(R.layout.fragment_container);

        mActionBar = MissingViewException.findFragmentByIdOrThrow(this, R.id.actionbar_fragment, ActionBar.class);
        ServiceRegistryUtil.register(adapter, ActionBar.class, mActionBar);

        MissingViewException.findViewByIdOrThrow(this, R.id.relativeMainLayout, View.class).requestLayout();

        FragmentManager fragmentManager = getFragmentManager();
        // After a configuration change the FragmentManager restores the fragment it added before,
        // so it is looked up first to avoid adding a second copy.
        mGenericFragment = fragmentManager.findFragmentById(R.id.container_overlay);
        if (mGenericFragment == null) {
            mGenericFragment = createFragment();
            // createFragment may return null; that case falls to the error path below.
            if (mGenericFragment != null) {
                fragmentManager.beginTransaction().add(R.id.container_overlay, mGenericFragment).commit();
            }
        }

        // Reached only when no fragment was restored or created; the activity cannot show
        // anything, so it alerts and closes.
        if (mGenericFragment == null) {
            AlertProvider alertProvider = new DefaultAlertProvider(getManager(), Optional.from(this, SessionMetricsManager.class));
            alertProvider.showAlert(R.string.err_unknown_error_title, R.string.err_unknown_error_message);
            finish(); //force the activity to close due to fatal error
        }

        // Suppresses the transition animation for this activity.
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    /**
     * Subclasses are required to override with fragment creation logic.
     * @return Fragment
     */
    protected abstract Fragment createFragment();

    /**
     * Returning true reports the up action as handled after delegating to back.
     */
    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    @ThreadRestricted("UI")
    public final void onLocalDestroy() {
        mGenericFragment = null;
        mActionBar = null;
    }
}

package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;

/**
 * A {@link FrameLayout} container layout which inflates a different layout depending on the
 * orientation of the screen.
 * Note: This class actually destroys and recreates child views when the orientation changes. The
 * view hierarchy state (e.g. the text of an EditText) is preserved, but further
 * operations on these views may need to be delayed via {@link View#post(Runnable)}
 */
public class OrientationResponsiveLayout extends FrameLayout {

    /**
     * Interface to implement and pass to {@link #setLayoutInitializer(int, View, boolean, LayoutInitializer)} to
     * handle the case when the layout needs to be recreated at runtime.
     */
    public static interface LayoutInitializer {
        /**
         * Initialize all the child views again once the new layout is set.
         */
        public void initialize();
    }

    /**
     * The last known orientation of this view
     */
    private int mOrientation;

    /**
     * Resource of the layout to switch in local variable.
     */
    private int mLayoutId;

    /**
     * Optional listener to implement for performing runtime initialization again.
     */
    private LayoutInitializer mLayoutInitializer;

    public OrientationResponsiveLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // keep the original orientation to be able to detect when we need to toggle
        mOrientation = context.getResources().getConfiguration().orientation;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OrientationResponsiveLayout);
        try {
            // Defaults to 0 when the attribute is absent, so the XML must supply a layout.
            mLayoutId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        // The same id is inflated in both orientations. The resource system chooses the
        // orientation-specific variant.
        if (mLayoutId != 0) {
            LayoutInflater.from(getContext()).inflate(mLayoutId, this, true);
        }
    }

    public OrientationResponsiveLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrientationResponsiveLayout(final Context context) {
        this(context, null, 0);
    }

    /**
     * Helper method to get the current OrientationResponsiveLayout and set a layout initializer for it.
     * 
     * @param responseLayoutId
     *            the id of the OrientationResponsiveLayout in the Layout.
     * @param root
     *            the root from which to get the OrientationResponsiveLayout.
     * @param required
     *            true if the OrientationResponsiveLayout must exist or false otherwise.
     * @param initializer
     *            the initializer to call if the device rotate
     */
    public static void setLayoutInitializer(final int responseLayoutId, final View root,
            final boolean required, final LayoutInitializer initializer) {
        View view = null;
        // Note: If required is false, no need to use MissingViewException.findViewByIdOrThrow but rather
        // use default findViewById since this is the more efficient.
        if (required) {
            // With required set, a missing view throws. Otherwise a missing view, or one of
            // another type, is silently ignored.
            view = MissingViewException.findViewByIdOrThrow(root, responseLayoutId,
                    View.class);
        } else {
            view = root.findViewById(responseLayoutId);
        }
        if ((view != null) && (view instanceof OrientationResponsiveLayout)) {
            ((OrientationResponsiveLayout) view).setLayoutInitializer(initializer);
        }
    }

    /**
     * Set a layout initializer to this {@link OrientationResponsiveLayout}
     * 
     * @param initializer
     *            to set
     */
    private void setLayoutInitializer(final LayoutInitializer initializer) {
        mLayoutInitializer = initializer;
    }

    /**
     * Called only when the hosting activity handles orientation itself via android:configChanges.
     * Otherwise the whole activity is recreated.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final int ori = newConfig.orientation;
        // Other configuration changes keep the existing children.
        if (mOrientation != ori) {
            mOrientation = ori;

            // Save state
            final SparseArray<Parcelable> states = new SparseArray<Parcelable>();
            // State is keyed by view id, so views without ids are not restored.
            saveHierarchyState(states);

            // get the focused view (could be the EditText in focus)
            int focusId = 0;
            // Focus is captured before the children are removed and lost.
            Object focusTag = null;
            View focusView = findFocus();
            if (focusView != null) {
                focusId = focusView.getId();
                focusTag = focusView.getTag();
            }

            // Remove all child, and inflate the relevant layout for current orientation
            removeAllViews();
            // The children are new instances; references held elsewhere to the old ones are stale.
            // That is why the initializer runs below.
            LayoutInflater.from(getContext()).inflate(mLayoutId, this, true);

            // Restore state
            restoreHierarchyState(states);

            // Set focus to the relevant view, either by tag (authoritative)
            // or by id
            if (focusTag != null) {
                focusView = findViewWithTag(focusTag);
            } else if (focusId != 0) {
                focusView = findViewById(focusId);
            }
            if (focusView != null) {
                focusView.requestFocus();
            }
            // Then let the initializer set up the new child views
            if (mLayoutInitializer != null) {
                // Runs last, so it sees the restored state and focus.
                mLayoutInitializer.initialize();
            }
        }
    }

}

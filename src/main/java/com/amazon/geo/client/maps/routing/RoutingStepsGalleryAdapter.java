package com.amazon.geo.client.maps.routing;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.view.PanelView;
import com.amazon.geo.client.maps.routing.view.PanelView.PanelType;
import com.amazon.geo.client.maps.routing.view.RoutingPanelFactory;
import com.amazon.geo.client.maps.util.DeviceUtils;

/**
 * Vends {@link PanelView}s for individual {@link RouteStep}s for utilization by the gallery view.
 */
public class RoutingStepsGalleryAdapter extends RouteAdapter {
    /**
     * Horizontal margin kept clear on each side of a panel; it falls back to 1 pixel when the
     * theme leaves the attribute unset.
     */
    private final int mPixelOffset;

    private final int mMaxWidth;

    /**
     * @param panelFactory A panel factory capable of creating PanelView objects for the different
     *            types of directions.
     * @see PanelView.PanelType
     */
    public RoutingStepsGalleryAdapter(RoutingPanelFactory panelFactory, Context context) {
        super(panelFactory);

        TypedArray a = context.obtainStyledAttributes(new int[] { R.attr.galleryPanel_offset });
        try {
            mPixelOffset = a.getDimensionPixelSize(0, 1);
        } finally {
            // Recycled in finally so the shared TypedArray is returned even if reading the
            // dimension throws.
            a.recycle();
        }

        // Upper bound for panel width, so panels never grow wider than the screen on wide parents.
        mMaxWidth = DeviceUtils.getScreenWidth(context);
    }

    @Override
    PanelType getPanelType(int position) {
        PanelType type;

        if (position == 0) {
            // The first element of a directions gallery is always a departure panel. That is for both driving
            // and transit trips.
            type = PanelType.DEPARTURE;
        } else {
            Route currentRoute = getCurrentRoute();
            if (currentRoute == null) {
                throw new IllegalStateException("Method called before routes were set.");
            }

            // Transit steps show PT icons; a walk following a transit step gets a departure panel, everything
            // else a maneuver panel.

            RouteStep curStep = currentRoute.getStep(toStepIndex(position));
            // Safe because position 0 was handled above, so position - 1 is at least 0.
            RouteStep prevStep = currentRoute.getStep(toStepIndex(position - 1));
            if (curStep.getTransportMode() == TransportationMode.TRANSIT) {
                type = PanelType.PTMANEUVER;
            } else if (prevStep.getTransportMode() == TransportationMode.TRANSIT
                    && curStep.getTransportMode() == TransportationMode.WALK) {
                type = PanelType.DEPARTURE;
            } else {
                type = PanelType.MANEUVER;
            }

        }

        return type;
    }

    @Override
    public Object getItem(int position) {
        Route currentRoute = getCurrentRoute();
        // Unlike getPanelType, this returns null rather than throwing when no route is set yet.
        return currentRoute != null ? currentRoute.getStep(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct PanelTypes getPanelType can return: DEPARTURE,
        // MANEUVER and PTMANEUVER.
        return 3;
    }

    /**
     * The gallery view has 1:1 mapping between positions in the list and the step indexes, so we can return what
     * was given.
     * 
     * {@inheritDoc}
     */
    @Override
    public int toStepIndex(int position) {
        return position;
    }

    /**
     * The gallery view has 1:1 mapping between positions in the list and the step indexes, so we can return what
     * was given.
     * 
     * {@inheritDoc}
     */
    @Override
    public int toListPosition(int stepIdx) {
        return stepIdx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Example: a 1080 px parent with a 24 px offset gives 1032 px, then capped at screen
        // width. Layout is requested only when the width actually changes, so recycled views of
        // the right size cause no extra pass.
        int width = Math.min(parent.getWidth() - 2 * mPixelOffset, mMaxWidth);
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        if (layout.width != width) {
            layout.width = width;
            view.requestLayout();
        }

        return view;
    }

}

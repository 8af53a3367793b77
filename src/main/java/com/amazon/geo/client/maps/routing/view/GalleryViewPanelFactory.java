/*
 * Supplies layout ids and per-panel hooks for routing panels shown in a gallery. The constructor
 * resolves three layout ids once. getPanelLayoutId maps the DEPARTURE, MANEUVER and PTMANEUVER
 * panel types to them. Highlighting does nothing, and setPanelIndex passes each panel its position
 * so that its content description can include the step count.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.PanelEventListener;
import com.amazon.geo.client.maps.util.ThemeUtils;

/**
 * A routing panel factory for gallery views. See {@link PanelView.PanelType} for available panel types.
 *
 */
public class GalleryViewPanelFactory extends RoutingPanelFactory {

    private final int mDepartureId;
    private final int mManeuverId;
    private final int mPtManeuverId;

    public GalleryViewPanelFactory(Context context, LayoutInflater layoutInflater,
                                   PanelEventListener panelEventListener) {
        super(layoutInflater, panelEventListener);
        // Each id comes from ThemeUtils with a theme attribute and a default gallery layout. It
        // then stays fixed for the life of this factory.
        mDepartureId =
            ThemeUtils.getOptionalResourceId(context, R.attr.routing_gallery_departure_layout,
                                             R.layout.routing_gallery_departure);
        mManeuverId =
            ThemeUtils.getOptionalResourceId(context, R.attr.routing_gallery_maneuver_layout,
                                             R.layout.routing_gallery_maneuver);
        mPtManeuverId =
            ThemeUtils.getOptionalResourceId(context, R.attr.routing_gallery_pt_maneuver_layout,
                                             R.layout.routing_gallery_pt_maneuver);
    }

    @Override
    protected int getPanelLayoutId(PanelView.PanelType type) {
        switch (type) {
        case DEPARTURE:
            return mDepartureId;
        case MANEUVER:
            return mManeuverId;
        case PTMANEUVER:
            return mPtManeuverId;
        default:
            // Any other PanelType has no gallery layout, so asking for one fails at once.
            throw new IllegalArgumentException("The panelType " + type.name()
                                               + " is not supported.");
        }
    }

    @Override
    protected void highlightPanel(View panel, boolean highlight) {
    }

    @Override
    protected void setPanelIndex(PanelView v, int index, int size) {
        // The index and size feed the step-count text that PanelView subclasses build in
        // refreshContentDescription.
        v.setStepIndex(index, size);
    }
}

package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.geo.client.maps.util.widget.GalleryView;

/**
 * A route panel view for gallery view.
 * 
 * Maneuver panel for gallery views, which will collapse any expanded alert list when it is
 * deselected.
 */
public class GalleryManeuverPanel extends AlertingManeuverPanelView implements GalleryView.OnSelectedListener {

    public GalleryManeuverPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GalleryManeuverPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryManeuverPanel(Context context) {
        super(context);
    }

	@Override
	public void onDeselected() {
		super.onDeselected();
		
		// Collapsing on deselect means the panel shows its closed alert header when it is selected
		// again.
		getAlertList().collapse();
		
	}
}

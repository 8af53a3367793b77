/*
 * Shows a route endpoint Place as a name, an optional address line and an icon. Only the
 * two-argument constructor reads the PanelView styleable for the endpoint icon and an optional
 * current-location icon; the other constructors leave both at 0. onFinishInflate finds the views
 * and sets the endpoint icon. refresh, which needs inflation first, fills the text from the Place
 * and picks the icon.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.widget.BaseImageView;

/**
 * A panel view for a route endpoint.
 *
 */
public class EndpointPanelView extends PanelView {
	private static final String TAG = MapsLog.getTag(EndpointPanelView.class);
	/**
	 * Drawable for ordinary endpoints. When it is read from attributes it defaults to
	 * routing_listview_end.
	 */
	private int mEndPointIconRes;
	/**
	 * A value of -1 means no current-location icon is configured, so refresh uses the endpoint
	 * icon even for the current location.
	 */
	private int mIconCurrentLocationRes;
    private BaseImageView mIconView;
    private TextView mPlaceName;
    private TextView mAddress;

    public EndpointPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public EndpointPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Parse the custom XML attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelView);
        try {
            mEndPointIconRes = a.getResourceId(0, R.drawable.routing_listview_end);
            // The -1 default acts as the "not configured" value that refresh checks.
            mIconCurrentLocationRes = a.getResourceId(1, -1);
        } finally {
            a.recycle();
        }
    }

    public EndpointPanelView(Context context) {
        super(context);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mIconView = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_icon, BaseImageView.class);
        // Setting the icon at inflation shows it before the first refresh, which sets it again.
        mIconView.setImageResource(mEndPointIconRes);
        mPlaceName = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_placeName, TextView.class);
        mAddress = MissingViewException.findViewByIdOrThrow(this, R.id.routing_panel_address, TextView.class);
    }

    @Override
    protected void refresh() {
        super.refresh();
        // mIconView is assigned earlier in onFinishInflate than these two fields, so once they are
        // set it is set too.
        if (mPlaceName == null || mAddress == null) {
            throw new IllegalStateException("View not inflated");
        }

		Place endpoint = (Place)getContent();
		if (endpoint.getPlaceType() == Place.PlaceType.ADDRESS) {
			mPlaceName.setText(endpoint.getAddress().getAddressLine(0));
			setAddress(endpoint.getAddress().getAddressLine(1));
		} else {
			mPlaceName.setText(PlaceUtils.getDisplayName(getContext(), endpoint));
			setAddress(PlaceUtils.getDetailString(getContext(), endpoint, false));
		}
		
        // If no current-location icon is configured (-1), or if the place is not the current
        // location, the endpoint icon is used. Only a configured icon combined with the current
        // location switches to mIconCurrentLocationRes.
        if(mIconCurrentLocationRes == -1 || !endpoint.isCurrentLocation()) {
        	mIconView.setImageResource(mEndPointIconRes);
        } else {
        	mIconView.setImageResource(mIconCurrentLocationRes);
        }
    }

    /**
     * Sets the address text view. If the address is null,
     * set the visibility to GONE and make the TextView occupy no space.
     *
     * @param text The text to show in the supplied view.
     */
    private void setAddress(String text) {
        // GONE rather than INVISIBLE lets the address view take up no space in the layout.
        if (text == null) {
            // hide the address from the user
            mAddress.setVisibility(GONE);
        } else {
            // show the address to the user, and set the text
            mAddress.setVisibility(VISIBLE);
            mAddress.setText(text);
        }
    }

}

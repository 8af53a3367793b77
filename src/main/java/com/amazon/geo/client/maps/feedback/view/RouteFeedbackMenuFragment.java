/*
 * Lists recent route feedback entries for the persistent-feedback menu base class. The class
 * supplies the info type, one empty RouteFeedback as the default, a resource-defined item limit,
 * and a per-entry override taken from the optional provider. createPanel builds or reuses a row
 * showing destination, origin, creation time and transport-mode icon. getEndpointText picks each
 * endpoint's label and loads two resource strings lazily into fields.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.PersistentFeedback;
import com.amazon.geo.client.maps.feedback.PersistentFeedbackDataSource;
import com.amazon.geo.client.maps.feedback.RouteFeedback;
import com.amazon.geo.client.maps.feedback.RouteFeedbackProvider;
import com.amazon.geo.client.maps.feedback.model.PlaceFeedbackInfo;
import com.amazon.geo.client.maps.feedback.model.RouteFeedbackInfo;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.TextUtils;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.BaseImageView;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.maps.util.widget.ViewHolder;

import java.text.DateFormat;

public class RouteFeedbackMenuFragment extends PersistentFeedbackMenuFragment<RouteFeedbackInfo> {
	
	/** Default presentation for the feedback object (empty). */
	@SuppressWarnings("javadoc")
	private final RouteFeedback mDefaultFeedback = new RouteFeedback();
	
	/** Layout inflater for view creation */
	private LayoutInflater mInflater;
	
	/** References to Strings. */
	private String mDroppedPin;
	private String mCurrentLocation;
	
	/** The feedback provider, may be null. */
	private final RouteFeedbackProvider mFeedbackProvider;
	
	/**
	 * Constructor.
	 */
	public RouteFeedbackMenuFragment() {
		this(null);
	}
	
	/**
	 * Constructor.
	 * @param feedbackProvider The feedback provider.
	 */
	public RouteFeedbackMenuFragment(RouteFeedbackProvider feedbackProvider) {
		mFeedbackProvider = feedbackProvider;
	}
	
	@Override
	public Class<? extends RouteFeedbackInfo> getFeedbackInfoClass() {
		return RouteFeedbackInfo.class;
	}

	@Override
	public PersistentFeedback<RouteFeedbackInfo> getDefaultFeedback() {
		return mDefaultFeedback;
	}
	
	@Override
	public PersistentFeedback<RouteFeedbackInfo> getFeedbackOverride(long persistedId) {
		// A zero id or a missing provider gives null. For example, id 5 with a provider asks the
		// provider for route 5.
		return (persistedId != 0 && mFeedbackProvider != null) ? 
				mFeedbackProvider.getRouteFeedback(persistedId) : null;
	}
	
	@Override
	public int getLimit() {
		return getMapsResources().getInteger(R.string.feedback_route_max_recent);
	}

	@Override
	public View createPanel(View convertView, ViewGroup parent,
			PersistentFeedbackDataSource.RecentFeedback<RouteFeedbackInfo> item) {
		
		final Context context = getActivity();
		
		// The inflater is created from the activity on the first row and reused for later rows.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		ViewHolder viewHolder;
		
		// A new row is inflated from the theme-optional layout and given a ViewHolder stored on
		// it. A recycled row reuses its stored holder.
		if (convertView == null) {
			int layoutId = ThemeUtils.getOptionalResourceId(getActivity(),
			        R.attr.feedback_menu_route_item_layout,
			        R.layout.feedback_menu_route_item);
			convertView = mInflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder(convertView);
			ViewHelper.setViewHolder(convertView, viewHolder);
		} else {
			viewHolder = ViewHelper.getViewHolder(convertView, ViewHolder.class);
		}
		
		
		//To:
		String to = getEndpointText(item.info.getEnd(), item.info.getEndQuery());

		TextView toView = viewHolder.findViewOrThrow(R.id.route_to, TextView.class);
		// The formatter is looked up from the context each time a row is built.
		MessageFormatter formatter = Required.from(context, com.amazon.geo.client.maps.util.MessageFormatter.class);
		toView.setText(formatter.format(R.string.feedback_menu_route_item_to_format, to));
		
		//From:
		String from = getEndpointText(item.info.getStart(), item.info.getStartQuery());
		TextView fromView = viewHolder.findViewOrThrow(R.id.route_from, TextView.class);
		fromView.setText(formatter.format(R.string.feedback_menu_route_item_from_format, from));
		
		//timestamp
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		// The creation time is shown with a medium date and a short time in the default locale.
		String timestamp = df.format(item.timeCreated);
		TextView timestampView = viewHolder.findViewOrThrow(R.id.timestamp, TextView.class);
		
		timestampView.setText(timestamp);
		//transportation mode
		TransportationMode mode = item.info.getMode();
		// A missing mode falls back to DRIVE, so an icon and a description always resolve.
		if (mode == null) {
			mode = TransportationMode.DRIVE;
		}
		BaseImageView modeView = viewHolder.findViewOrThrow(R.id.transit_mode_icon, BaseImageView.class);
		modeView.setImageResource(mode.getDarkImageId());
		modeView.setContentDescription(context.getString(mode.getContentDescriptionId()));
		return convertView;
	}
	
	/**
	 * Get endpoint text. Guards against possible null input.
	 * @param endpoint The endpoint.
	 * @param endpointQuery The endpoint query.
	 * @return The endpoint text.
	 */
	private String getEndpointText(PlaceFeedbackInfo endpoint, String endpointQuery) {
		// An endpoint named blank or matching the dropped-pin string shows its address. The name
		// "current_location" shows the localized current-location string. Any other name is shown
		// as is. For example, a dropped pin with a blank address and the query "coffee" yields
		// "coffee".
		String to = "";
		if (endpoint != null) {
			if (mDroppedPin == null) {
				mDroppedPin = getResources().getString(R.string.dropped_pin);
			}
			if (TextUtils.isBlank(endpoint.getName()) || mDroppedPin.equals(endpoint.getName())) {
				if (TextUtils.isBlank(endpoint.getAddress())) {
					// Clearing the endpoint sends it to the query fallback below.
					endpoint = null;
				} else {
					to = endpoint.getAddress();
				}
			} else if ("current_location".equals(endpoint.getName())) {
				if (mCurrentLocation == null) {
					mCurrentLocation = getResources().getString(R.string.current_location);
				}
				to = mCurrentLocation;
			} else {
				to = endpoint.getName();
			}
		}
		
		if (endpoint == null) {
			// A null query becomes an empty string, so the formatter always receives text.
			to = endpointQuery != null ? endpointQuery : "";
		}
		return to;
	}
}

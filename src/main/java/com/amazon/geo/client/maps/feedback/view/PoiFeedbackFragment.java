/*
 * Shows the feedback screen for one place. onAttach takes the PoiFeedback presenter from the
 * fragment arguments. onCreateView inflates a layout that the activity theme may replace.
 * onViewCreated fills the title from the presenter's place before passing the view to the base
 * class. getPresenter returns that same presenter, so onAttach must run before the view is built.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.PoiFeedback;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceUtils;

/**
 * Fragment for PoI Feedback
 */
public class PoiFeedbackFragment extends FeedbackFragment {
	
	private static final String TITLE_LINE_SEPARATOR = "\n";
	
	/** The presenter */
	private PoiFeedback mFeedbackPresentation;
	
	/**
	 * Constructor.
	 */
	public PoiFeedbackFragment() {
		super(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the arguments hold nothing under this key, the field stays null and onViewCreated
		// throws when it reads the place.
		mFeedbackPresentation = getArguments().getParcelable("com.amazon.geo.client.maps.arg.presentation");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		int feedBackPoiLayout = R.layout.feedback_poi;
		TypedValue tv = new TypedValue();
		// The theme attribute, when defined, supplies the layout resource id; otherwise the
		// default feedback_poi layout is kept.
		if (getActivity().getTheme().resolveAttribute(R.attr.feedback_poi_layout, tv, true)) {
			feedBackPoiLayout = tv.resourceId;
		}        
		return inflater.inflate(feedBackPoiLayout, null);
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		TextView titleNameView = MissingViewException.findViewByIdOrThrow(view, R.id.feedback_title_name, TextView.class);
		TextView titleAddressView = MissingViewException.findViewByIdOrThrow(view, R.id.feedback_title_address, TextView.class);
		
		Place place = mFeedbackPresentation.getPlace();
		
		//init with address
		CharSequence displayAddress = FormattedAddress.valueOf(
				PlaceUtils.getDisplayAddress(place, TITLE_LINE_SEPARATOR, getResources(), true));
		
		// The name line appears only for a POI-type place that has a name; any other place hides
		// it and shows only the address.
		String placeName = place.getName();
		//set name if poi
		if (place.getPlaceType() == Place.PlaceType.POI && placeName != null) {
			titleNameView.setText(placeName);
		} else{ //hide name if not
			titleNameView.setVisibility(View.GONE);
		}
			
		//format phone number if there is one
		PlaceAddress address = place.getAddress();
		// A present phone number is formatted and appended on its own line, e.g. address lines,
		// then a newline, then the number.
		if (address != null && address.getPhone() != null) {
			displayAddress = TextUtils.concat(displayAddress, TITLE_LINE_SEPARATOR,  
					PhoneNumberUtils.formatNumber(address.getPhone()));
        }

		titleAddressView.setText(displayAddress);
		super.onViewCreated(view, savedInstanceState);
		
		//give focus to the scroller
		View scrollView = view.findViewById(R.id.feedback_poi_scroller);
		// A themed layout may lack the scroller, so focus is requested only when it is found.
		if (scrollView != null) {
			scrollView.requestFocus();
		}
	}
	
	@Override
	protected Feedback getPresenter() {
		return mFeedbackPresentation;
	}
}

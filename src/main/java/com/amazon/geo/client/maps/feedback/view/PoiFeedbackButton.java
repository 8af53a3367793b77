package com.amazon.geo.client.maps.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.feedback.FeedbackSource;
import com.amazon.geo.client.maps.feedback.PoiFeedback;
import com.amazon.geo.client.maps.search.model.Place;

/**
 * PoI feedback button on property sheet.
 */
@ThreadRestricted("UI")
public class PoiFeedbackButton extends RelativeLayout {
	
	/**
	 * PoI presenter for getting the PoI from the view model.
	 */
	private final PoiFeedback mPoiPresenter;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param attrs Attributes.
	 */
	public PoiFeedbackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPoiPresenter = new PoiFeedback(context);
		setOnClickListener(new FeedbackOnClickListener(mPoiPresenter, FeedbackSource.PROPERTY_SHEET));
		// Starts disabled; setPlace enables it only when a non-null place is given.
		setEnabled(false);
	}
	
	/**
	 * Set the PoI.
	 * @param place The place
	 */
	public void setPlace(Place place){
		// A null place disables the button but is still handed to the presenter, replacing any
		// earlier place.
		setEnabled(place!=null);
		mPoiPresenter.setPlace(place, getResources());
	}

}

/*
 * Builds a styled label for a place field: a fixed qualifier string from resources, coloured with
 * a theme-resolved colour for the enabled state, followed by the place's display string. That
 * display string gets a separate colour when the place is the current location. The constructor
 * resolves the qualifier and both colours once, choosing the inverse theme attribute when
 * isInverted is set, so each format call only builds text and spans.
 */
package com.amazon.geo.client.maps.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceUtils;

public class PlaceFormFieldFormatter {

	public static int DEFAULT_CURRENTLOCATION_TEXT_COLOR_ID = R.color.amazon_encasement_fg;

	private static final int[] qualifierTextColourAttrs = new int[] { R.attr.qualifier_text_color };
	private static final int[] qualifierTextColourAttrsInverse = new int[] { R.attr.qualifier_text_color_inverse };
	/**
	 * format looks up the qualifier colour for this single fixed state rather than a live view
	 * state; if the list has no entry for it, the list's default colour is used.
	 */
	private static final int[] assumedViewState = new int[] { android.R.attr.state_enabled };

	private final Context mContext;
	private final String mQualifier;
	private final ColorStateList mQualiferColours;
	private final int mCurrentLocationColour;

	public PlaceFormFieldFormatter(final Context context, final int qualifierResource, final boolean isInverted) {
		if (context == null) {
			throw new IllegalArgumentException("Required context argument was null.");
		}
		mContext = context;

		final Resources res = context.getResources();
		mQualifier = res.getString(qualifierResource);

		mQualiferColours = getABSecondaryColours(context, isInverted ? qualifierTextColourAttrsInverse
				: qualifierTextColourAttrs);
		mCurrentLocationColour = res.getColor(DEFAULT_CURRENTLOCATION_TEXT_COLOR_ID);
	}

	public CharSequence format(final Place place) {

		final SpannableStringBuilder s = new SpannableStringBuilder(mQualifier);
		final int textColorSecondary = mQualiferColours.getColorForState(assumedViewState,
				mQualiferColours.getDefaultColor());
		s.setSpan(
				new ForegroundColorSpan(textColorSecondary),
				0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Records where the qualifier ends so the current-location span covers only the appended
		// place text; for example, a 5-character qualifier and a 10-character place give a span
		// from 5 to 15.
		final int endLocation = s.length();
		s.append(PlaceUtils.getDisplayString(mContext, place, true));

		if (place.isCurrentLocation()) {
			s.setSpan(new ForegroundColorSpan(mCurrentLocationColour), endLocation, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return s;
	}

	private static ColorStateList getABSecondaryColours(final Context context, final int[] colourAttr) {
		// Get the right resource
		final TypedValue textColorSecondaryAttr = new TypedValue();
		// Throws if the theme does not define the attribute. Otherwise the resolved value's data
		// is passed to obtainStyledAttributes as a style resource, and the same attribute is read
		// from it.
		if (!context.getTheme().resolveAttribute(
				colourAttr[0], textColorSecondaryAttr, true)) {
			throw new Resources.NotFoundException("qualifer text colour attribute"
					+ " could not be resolved for this context.");
		}

		// Get its value
		final TypedArray textColorSecondaryValue = context.obtainStyledAttributes(
				textColorSecondaryAttr.data, colourAttr);
		try {
			return textColorSecondaryValue.getColorStateList(0);
		} finally {
			// Recycling in finally returns the TypedArray even when reading the colour list
			// throws.
			textColorSecondaryValue.recycle();
		}
	}
}

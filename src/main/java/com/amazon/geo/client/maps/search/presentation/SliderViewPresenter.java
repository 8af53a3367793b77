/*
 * Binds a place's summary property sheet inside a slider and routes its button clicks to the
 * owning PlacePresenter. The constructor fixes a default title once, taken from the contact, the
 * original bookmark name or the place display name. Both bindDetails and bindError go through
 * bindCommonDetails, which inflates the scroll view stub on first use, fills the address, phone,
 * category/price, hours and homepage rows, and wires the share, feedback and bookmark buttons.
 * onDetachView, enableBookmarkButton and setBookmarked first check whether the scrollView slot
 * still holds a ViewStub, so listeners and bookmark state are only touched once the full sheet
 * exists. Clicks from the share, homepage, bookmark, add-friends and phone views arrive at the one
 * onClick, which dispatches on view id.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.animation.LayoutTransition;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarkButton;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.demo.RetailDemoManager;
import com.amazon.geo.client.maps.feedback.view.PoiFeedbackButton;
import com.amazon.geo.client.maps.places.PlaceDetailsRowFactory;
import com.amazon.geo.client.maps.search.SearchResultSipManager;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceAttributes;
import com.amazon.geo.client.maps.search.model.PlaceDetails;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.CollapsibleListItem;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.SlidingDrawer;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.maps.util.widget.ViewHolder;
import com.amazon.geo.client.renderer.location.CountryLocation;

import java.util.Locale;

/**
 * Super class of the initial View to be shown when a search
 * result comes back.
 */
public abstract class SliderViewPresenter extends ViewPresenter implements View.OnClickListener {
	private static final String TAG = MapsLog.getTag(SliderViewPresenter.class);

	protected PlaceDetailsRowFactory mRowFactory;
	/**
	 * Optional dependency that may be null; makeSippable checks for null before registering views
	 * with it.
	 */
	private final SearchResultSipManager mSipManager;

	/**
	 * URI scheme that onClick prepends to the displayed phone text before handing the Uri to
	 * callPhoneNumber.
	 */
	private static final String CALL_INTENT = "tel:";

	/** The default title: the contact name, the original bookmark name or the place's display name. */
	private final String mDefaultTitle;

	/**
	 * Non-null when the search result is a contact; it then decides the default title and supplies
	 * the address and phone shown in the info rows.
	 */
	private final Contact mContact;

	public SliderViewPresenter(PlacePresenter presenter, Bundle savedInstanceState, OptionalUIComponentController optionalUiController) {
		super(presenter, savedInstanceState, optionalUiController);
		final Context context = presenter.getContext();
		mRowFactory = new PlaceDetailsRowFactory(context);
		mContact = mPlacePresenter.getContact();
		mSipManager = Optional.from(context, SearchResultSipManager.class);
		// The precedence is contact, then bookmark, then place name, and it is evaluated only
		// once; later bookmark changes never alter it, and setBookmarked swaps between the
		// bookmark name and this default.
		if (mContact != null) {
			mDefaultTitle = mContact.getTypedDisplayName();
		} else if (mPlacePresenter.isBookmarked()) {
			mDefaultTitle = mPlacePresenter.getOriginalBookmarkName();
		} else {
			mDefaultTitle = PlaceUtils.getDisplayName(context, mPlacePresenter.getPlace());
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>For this presenter, view holders contain the property sheet scrollview.
	 */
	@Override
	public void onDetachView() {
		final ViewHolder viewHolder = getViewHolder();
		//Only remove listeners if full view was ever attached.
		if (!(viewHolder.findViewOrThrow(R.id.scrollView, View.class) instanceof ViewStub)) {
			// The inflated sheet exists, so these views can be looked up with findViewOrThrow
			// without failing; before inflation they would not be present.
			viewHolder.findViewOrThrow(R.id.sharePlaceButton, View.class).setOnClickListener(null);
			viewHolder.findViewOrThrow(R.id.placeHomePageText, View.class).setOnClickListener(null);
			viewHolder.findViewOrThrow(R.id.bookmark_btn, View.class).setOnClickListener(null);
		}
		// Listeners are cleared before the superclass detaches, while the view holder is still
		// available.
		super.onDetachView();
	}

	@Override
	public void bindDetails() {
		final ViewHolder viewHolder = getViewHolder();
		// Must run before setBookmarked, because bindCommonDetails replaces the ViewStub; with the
		// stub still in place setBookmarked would silently do nothing.
		bindCommonDetails(viewHolder);
		setBookmarked(mPlacePresenter.isBookmarked());
		viewHolder.findViewOrThrow(R.id.content, ViewSwitcher.class).setDisplayedChild(1);
	}

	@Override
	public void bindError() {
		final ViewHolder viewHolder = getViewHolder();
		// Uses the same row binding as bindDetails but does not call setBookmarked, so the
		// bookmark button and title keep their previous state.
		bindCommonDetails(viewHolder);
		viewHolder.findViewOrThrow(R.id.place_photo_tab_id, ViewGroup.class).setVisibility(View.GONE);
		viewHolder.findViewOrThrow(R.id.place_review_tab, ViewGroup.class).setVisibility(View.GONE);
		viewHolder.findViewOrThrow(R.id.content, ViewSwitcher.class).setDisplayedChild(1);
	}

	/**
	 * Binds details specific to a place's summary view.
	 */
	private void bindCommonDetails(ViewHolder viewHolder) {
		assert viewHolder != null;
		final Place place = mPlacePresenter.getPlace();
		// May be null when the inflated layout root is not a ScrollView, in which case the drawer
		// receives null as its inner scroll view.
		ScrollView scrollView = inflateScrollView(viewHolder);
		if (mView instanceof SlidingDrawer) {
			((SlidingDrawer) mView).setInnerScrollView(scrollView);
		}
		viewHolder.findViewOrThrow(R.id.placeClosedText, View.class).setVisibility(
				isPermanentlyClosedPlace(mPlacePresenter) ? View.VISIBLE : View.GONE);

		// Reads its view holder through ViewHelper from mView rather than taking the holder passed
		// in here.
		addInfoRowsToView();
		enableShareButton(viewHolder);
		enableFeedbackButton(place, viewHolder);
		enableBookmarkButton(viewHolder);
		registerOptionalUiViews(viewHolder);
	}

	/**
	 * The first call replaces the stub with the themed layout and does the one-time SIP
	 * registration and focus listener setup; later calls find the inflated view and skip all of
	 * that.
	 */
	private ScrollView inflateScrollView(ViewHolder viewHolder) {
		// Inflate the ScrollView, if necessary
		View view = viewHolder.findViewOrThrow(R.id.scrollView, View.class);
		if (view instanceof ViewStub) {
			final ViewStub viewStub = (ViewStub) view;
			// The layout comes from the theme attribute when it is set, falling back to the
			// default property sheet layout.
			final int scrollViewId = ThemeUtils.getOptionalResourceId(mView.getContext(), R.attr.property_sheet_scroll_view, R.layout.ps_scroll_view);
			viewStub.setLayoutResource(scrollViewId);
			view = viewStub.inflate();
			// Storing the inflated view under the same id makes later lookups return it instead of
			// the detached stub, which is what the ViewStub checks elsewhere depend on.
			viewHolder.setView(R.id.scrollView, view);
			makeSippable(viewHolder, R.id.place_info_tab_id);
			setFocusChangeListener(viewHolder,
					R.id.placeAddress,
					R.id.placeCategories, R.id.placePrice, R.id.placeHoursTextList,
					R.id.placeHomePageText,
					R.id.placePhoneNumber);
		}

		// Callers receive null rather than a ClassCastException if the layout root is some other
		// view type.
		return view instanceof ScrollView ? (ScrollView) view : null;
	}

	/**
	 * Sets the initial view state where the title consists of the default display name, the directions button is
	 * optionally visible, and the sub titles are hidden.
	 */
	protected void setInitialSummaryView(boolean showDirectionsButton, boolean toggleLayoutChangeAnim) {
		final ViewHolder viewHolder = getViewHolder();
		// Set default title
		final TextView nameText = viewHolder.findView(R.id.nameText, TextView.class);
		if (nameText != null) {
			nameText.setText(mDefaultTitle);
		}

		// Disable all heading transitions except for APPEARING and optionally toggle back on the
		// APPEARING transition to animate when re-entering the view.

		final ViewGroup headingContainer = viewHolder.findView(R.id.headingContainer, ViewGroup.class);
		// The heading container and its transition are both optional, so a missing container
		// simply skips the animation setup.
		final LayoutTransition showSubTitleTransition = headingContainer == null ? null : headingContainer.getLayoutTransition();
		if (showSubTitleTransition != null) {
			// Only APPEARING can animate, which lets sub titles fade in without the rest of the
			// heading sliding around.
			showSubTitleTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
			showSubTitleTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
			showSubTitleTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
			showSubTitleTransition.disableTransitionType(LayoutTransition.CHANGING);
			
			if (toggleLayoutChangeAnim) {
				showSubTitleTransition.enableTransitionType(LayoutTransition.APPEARING);
			} else {
				showSubTitleTransition.disableTransitionType(LayoutTransition.APPEARING);
			}
		}

		// Hide all sub title views
		viewHolder.findView(R.id.sub_title_group).setVisibility(View.INVISIBLE);

		// Show or hide the directions button.
		final View directionsButtonContainer = viewHolder.findViewOrThrow(R.id.directionsButton, View.class);

		// INVISIBLE rather than GONE in the other branch keeps the button's layout space, so the
		// heading does not shift when the button is hidden.
		if (showDirectionsButton) {
			directionsButtonContainer.setVisibility(View.VISIBLE);
			directionsButtonContainer.setOnClickListener(mPlacePresenter.getDirectionsListener());
			setDistanceText(viewHolder.findViewOrThrow(R.id.directionsButtonText, TextView.class));
			setRouteButtonAccessibilityText(directionsButtonContainer);
		} else {
			directionsButtonContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the default accessibility label on the route button.
	 *
	 * @param view
	 *            The view to set as the route button.
	 */
	private static void setRouteButtonAccessibilityText(View view) {
		// Null is tolerated here even though the caller currently obtains the view via
		// findViewOrThrow.
		if (view != null) {
			final Context context = view.getContext();
			view.setContentDescription(context.getString(R.string.cd_route_button));
		}
	}

	protected void enableShareButton(ViewHolder viewHolder) {
		View share = viewHolder.findViewOrThrow(R.id.sharePlaceButton, View.class);
		// RetailDemoManager is optional; when it is absent the button is treated as not in demo
		// mode and stays visible.
		final RetailDemoManager retailDemoManager = Optional.from(share.getContext(), RetailDemoManager.class);
		if ((retailDemoManager != null) && retailDemoManager.isDemoMode()) {
			share.setVisibility(View.GONE);
		} else {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(this);
		}
	}

	/**
	 * A layout without the feedback button is accepted, but a view with that id of any other type
	 * throws IllegalStateException.
	 */
	protected void enableFeedbackButton(Place place, ViewHolder viewHolder) {
		final View feedbackButton = viewHolder.findView(R.id.feedback_poi_button_open, View.class);
		if (feedbackButton instanceof PoiFeedbackButton) {
			((PoiFeedbackButton) feedbackButton).setPlace(place);
		} else if (feedbackButton != null) {
			throw new IllegalStateException("View using identifier R.id.feedback_poi_button_open was"
					+ " not of type PoiFeedbackButton.");
		}
	}

	/**
	 * The bookmark listener is registered only after inflation; before that the button is not in
	 * the layout.
	 */
	protected void enableBookmarkButton(ViewHolder viewHolder) {
		//Only register handlers for view elements if full view was ever attached.
		if (!(viewHolder.findViewOrThrow(R.id.scrollView, View.class) instanceof ViewStub)) {
			viewHolder.findViewOrThrow(R.id.bookmark_btn, BookmarkButton.class).setOnClickListener(this);
		}
	}

	protected void registerOptionalUiViews(ViewHolder viewHolder) {
		// findView results are passed through as they are, including when a text view is absent
		// from the current layout.
		addOptionalUiView(viewHolder.findView(R.id.sharePlaceButtonTextView));
		addOptionalUiView(viewHolder.findView(R.id.addFriendsButtonTextView));
		addOptionalUiView(viewHolder.findView(R.id.bookmark_btn_textview));
	}

	public void setHoursRowVisibility(int visibility) {
		final ViewHolder viewHolder = getViewHolder();
		// The hours text view is required, while the divider is optional and skipped when missing.
		viewHolder.findViewOrThrow(R.id.placeHoursTextList, TextView.class).setVisibility(visibility);
		setVisbilityIfExist(viewHolder.findView(R.id.placeHoursDivider, View.class), visibility);
	}
	
	private void setCatPriceRowVisibility(int visibility) {
        final ViewHolder viewHolder = getViewHolder();
        // When a combined container exists only it is toggled and the category and price views
        // keep their own visibility; addInfoRowsToView then sets the price view separately.
        View catPriceContainer = viewHolder.findView(R.id.placeCatPriceContainer);
        if (catPriceContainer != null) {
        	catPriceContainer.setVisibility(visibility);
        	return;
        }
        viewHolder.findViewOrThrow(R.id.placeCategories, TextView.class).setVisibility(visibility);
        viewHolder.findViewOrThrow(R.id.placePrice, TextView.class).setVisibility(visibility);
    }
	
	/**
	 * Updates the accessibility (headset) instructions text. This includes the text for the Get
	 * Directions button.
	 *
	 * <p>This only needs to be called when the <code>SearchResultView</code> is maximized / minimized.
	 */
	public void updateAccessibilityInstructionsText(boolean maximized) {
		// No-op before a view is attached; the text combines the maximized state with the
		// presenter's distance text.
		if (mView != null) {
			final View directionsCdButton = mView.findViewById(R.id.directionsButtonCd);
			if (directionsCdButton != null) {
				final Context context = mView.getContext();
				final MessageFormatter formatter = Required.from(context, MessageFormatter.class);
				final String distanceText = mPlacePresenter.getDistanceAwayText();
				directionsCdButton.setContentDescription(formatter
						.formatSearchSliderInstructionsText(maximized, distanceText));
			}
		}
	}

	private void addInfoRowsToView() {
		final Place place = mPlacePresenter.getPlace();
		final ViewHolder viewHolder = ViewHelper.getViewHolder(mView, ViewHolder.class);
		final View homepageDividerView = viewHolder.findView(R.id.placeHomePageDivider, View.class);
		final View addFriendsLayout = viewHolder.findView(R.id.addFriends, View.class);
		final TextView phoneNumberView = viewHolder.findView(R.id.placePhoneNumber, TextView.class);

		// Both listeners are attached only when the views exist in the current layout.
		if (phoneNumberView != null) {
			phoneNumberView.setOnClickListener(this);
		}

		if (addFriendsLayout != null) {
			addFriendsLayout.setOnClickListener(this);
		}

		String phone = null;
		final PlaceAddress address = place.getAddress();
		// A contact supplies both address and phone, while the place supplies its display address
		// and the phone from its PlaceAddress.
		if (mContact != null) { // Search result is a contact
			viewHolder.findViewOrThrow(R.id.placeAddress, TextView.class).setText(mContact.getFormattedAddress());
			phone = mContact.getPhoneNumber();
		} else {
			String displayedAddress = FormattedAddress.valueOf(PlaceUtils.getDisplayAddress(place, mView.getResources(), false));
			viewHolder.findViewOrThrow(R.id.placeAddress, TextView.class).setText(displayedAddress);
			phone = address.getPhone();
		}

		if (phone != null) {
			// Formatting uses the place address country code even when the number came from a
			// contact, with the current country from CountryLocation and the device locale as
			// fallback.
			final CountryLocation countryLoc = Required.from(mView.getContext(), CountryLocation.class);
			// get current country
			String country = countryLoc.getCurrentCountry();
			if (country == null) {
				country = Locale.getDefault().getCountry();
			}
			phone = PlaceUtils.formatPhoneNumber(phone, address.getCountryCode(), country);
		}

		// The phone row is hidden when either the number or its view is missing.
		if ((phone != null) && (phoneNumberView != null)) {
			setVisbilityIfExist(phoneNumberView, View.VISIBLE);
			phoneNumberView.setText(phone);
		} else {
			setVisbilityIfExist(phoneNumberView, View.GONE);
		}

		final PlaceDetails details = place.getDetails();
		if (details != null) {
			final PlaceAttributes attrs = details.getAttributes();
			final String categories = PlaceUtils.getDisplayCategories(place);

			if (categories != null) {
				setCatPriceRowVisibility(View.VISIBLE);
				final TextView categoriesView = viewHolder.findViewOrThrow(R.id.placeCategories, TextView.class);
				final TextView priceView = viewHolder.findViewOrThrow(R.id.placePrice, TextView.class);
				// Price stays hidden unless an expense type exists. Example: categories "Cafe"
				// with an expense type show "Cafe -" followed by the price view; without one the
				// row reads "Cafe" and the price is hidden.
				int visibility = View.GONE;
				String displayedCategoriesAndPrice = categories;
				if (attrs != null) {
					final PlaceAttributes.ExpenseType expenseType = attrs.getExpenseType();
					if (expenseType != null) {
						visibility = View.VISIBLE;
						displayedCategoriesAndPrice += " -";
						priceView.setText(PlaceUtils.getDisplayPrice(expenseType, mView.getContext()));
						priceView.setContentDescription(PlaceUtils.getDescriptionPrice(expenseType, mView.getContext()));
					}
				}
				priceView.setVisibility(visibility);
				categoriesView.setText(displayedCategoriesAndPrice);
				categoriesView.setVisibility(View.VISIBLE);
			} else {
				setCatPriceRowVisibility(View.GONE);
			}

			// The permanently closed text takes precedence over any opening hours and reuses the
			// hours row to show it.
			if (isPermanentlyClosedPlace(mPlacePresenter)) {
				viewHolder.findViewOrThrow(R.id.placeHoursTextList, TextView.class).setText(R.string.permanently_closed_description);
				setHoursRowVisibility(View.VISIBLE);
			} else if ((attrs != null) && (attrs.getHoursOfOperation() != null) &&
					(attrs.getHoursOfOperation().size() != 0)) {
				// Each item is followed by a newline, and the trailing newline is removed by trim;
				// with two items "Mon 9-5" and "Tue 9-5" the row shows two lines.
				final CollapsibleListItem[] hoursArray = PlaceUtils.getDisplayableHoursList(place, mView.getContext());
				final StringBuilder multipleListItem = new StringBuilder();
				for (CollapsibleListItem currentArrayItem : hoursArray) {
					multipleListItem.append(currentArrayItem.getText()).append("\n");
				}
				viewHolder.findViewOrThrow(R.id.placeHoursTextList, TextView.class).setText(multipleListItem.toString().trim());
				setHoursRowVisibility(View.VISIBLE);
			} else {
				setHoursRowVisibility(View.GONE);
			}
		} else {
			// Without details, both the hours row and the category/price row are hidden.
			setHoursRowVisibility(View.GONE);
			setCatPriceRowVisibility(View.GONE);
		}

		String url = address.getUrl();
		final TextView homepageTextView = viewHolder.findViewOrThrow(R.id.placeHomePageText, TextView.class);
		if (url != null) {
			// Show the URL without its scheme and trailing slash.
			url = url.trim().replaceFirst("http(s)*://", "");
			if (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			homepageTextView.setText(url);
			homepageTextView.setOnClickListener(this);
			homepageTextView.setVisibility(View.VISIBLE);
			setVisbilityIfExist(homepageDividerView, View.VISIBLE);
		} else {
			homepageTextView.setVisibility(View.GONE);
			setVisbilityIfExist(homepageDividerView, View.GONE);
		}
	}

	private static void setVisbilityIfExist(View view, int visbility) {
		if (view != null) {
			view.setVisibility(visbility);
		}
	}

	/**
	 * Runs only after the sheet is inflated; with a bookmark the title becomes the bookmark name,
	 * and a null name falls back to the default in updateTitle.
	 */
	public void setBookmarked(boolean isBookmarked) {
		final ViewHolder viewHolder = ViewHelper.getViewHolder(mView, ViewHolder.class);
		//Only set bookmarked state if full view was ever attached.
		if (!(viewHolder.findViewOrThrow(R.id.scrollView, View.class) instanceof ViewStub)) {
			viewHolder.findViewOrThrow(R.id.bookmark_btn, BookmarkButton.class).setBookmarked(isBookmarked);
			final String bookmarkName = mPlacePresenter.getBookmarkName();
			if (isBookmarked) {
				updateTitle(bookmarkName);
			} else {
				updateTitle(mDefaultTitle);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving after detach are ignored.
		if (mView == null) {
			return;
		}

		final int id = v.getId();
		if (id == R.id.sharePlaceButton) {
			mPlacePresenter.shareLocation();
		} else if (id == R.id.placeHomePageText) {
			mPlacePresenter.openWebsite();
		} else if (id == R.id.bookmark_btn) {
			mPlacePresenter.onBookmarkClick();
		} else if (id == R.id.addFriends) {
			final ViewHolder viewHolder = ViewHelper.getViewHolder(mView, ViewHolder.class);
			final TextView phoneNumberView = viewHolder.findView(R.id.placePhoneNumber, TextView.class);
			String phoneNumber = null;
			// A hidden phone row passes null, so a number that is not shown is never added to the
			// contact.
			if (phoneNumberView.getVisibility() == View.VISIBLE) {
				phoneNumber = phoneNumberView.getText().toString();
			}
			mPlacePresenter.addToContacts(mPlacePresenter.getPlace(), phoneNumber);
		} else if ((id == R.id.phoneNumberLayout) || (id == R.id.placePhoneNumber)) {
			final ViewHolder viewHolder = ViewHelper.getViewHolder(mView, ViewHolder.class);
			final String number = viewHolder.findView(R.id.placePhoneNumber, TextView.class).getText().toString();
			if (number != null) {
				// The displayed, already formatted number is used, e.g. "tel:" followed by that
				// text.
				final Uri phoneIntent = Uri.parse(CALL_INTENT + number);
				mPlacePresenter.callPhoneNumber(phoneIntent);
			}
		}
	}

	/**
	 * @param title
	 *            the text to show as the search view title
	 */
	public void updateTitle(String title) {
		// A null title falls back to the default; if the default is also null and the place is a
		// COORDINATES type, the localized dropped pin string is used, and any other type keeps
		// null.
		final ViewHolder viewHolder = ViewHelper.getViewHolder(mView, ViewHolder.class);
		final Place.PlaceType placeType = mPlacePresenter.getPlace().getPlaceType();
		// If the title is null and this place is a dropped pin, then set the text to dropped pin
		// in each language.
		title = (title != null) ? title : mDefaultTitle;
		title = (placeType == Place.PlaceType.COORDINATES) && (title == null) ? mView.getResources()
				.getString(R.string.dropped_pin) : title;

		viewHolder.findViewOrThrow(R.id.nameText, TextView.class).setText(title);
	}

	/**
	 * Registers a search result view for the context menu. It will be accessible with SIP.
	 *
	 * @param viewHolder
	 *            The view holder containing the view to make SIP accessible.
	 * @param viewId
	 *            The SIP accessible view ID. It identifies the tab.
	 */
	private void makeSippable(ViewHolder viewHolder, int viewId) {
		// Does nothing when the SIP manager is unavailable or the view is absent.
		if (mSipManager != null) {
			final View sippableView = viewHolder.findView(viewId);
			if (sippableView != null) {
				mSipManager.setSippable(sippableView);
				mSipManager.registerForContextMenu(sippableView);
			}
		}
	}

	private void setFocusChangeListener(ViewHolder viewHolder, int... viewIds) {
		// One listener instance is shared by all listed views; ids that are missing or not
		// TextViews are skipped.
		final View.OnFocusChangeListener listener = new TextViewFocusChangeListener();
		for (int viewId : viewIds) {
			View view = viewHolder.findView(viewId);
			if (view instanceof TextView) {
				view.setOnFocusChangeListener(listener);
			}
		}
	}

	/**
	 * On gaining focus, swaps the background depending on touch mode; losing focus leaves the
	 * background unchanged.
	 */
	private static class TextViewFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (v.isInTouchMode()) {
					v.setBackgroundResource(R.drawable.transparent);
				} else {
					v.setBackgroundResource(R.drawable.transparent_focusable);
				}
			}
		}
	}

	@Override
	public void notifyBookmarkChange() {
		// Ignored before the view is attached, since setBookmarked looks up views through mView.
		if (mView != null) {
			setBookmarked(mPlacePresenter.isBookmarked());
		}
	}

	/**
	 * A null presenter, details or attributes each give false, so missing data is treated as open.
	 */
	private static boolean isPermanentlyClosedPlace(PlacePresenter presenter) {
		boolean isClosed = false;
		if (presenter != null) {
			final Place place = presenter.getPlace();
			final PlaceDetails placeDetails = place.getDetails();
			if (placeDetails != null) {
				final PlaceAttributes attributes = placeDetails.getAttributes();
				if (attributes != null) {
					isClosed = attributes.isPermanentlyClosed();
				}
			}
		}
		return isClosed;
	}
}

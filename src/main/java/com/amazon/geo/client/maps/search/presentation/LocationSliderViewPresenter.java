/*
 * Slider card presenter for a dropped location. bindSummary sets up the slider and resets the
 * title of a place that is not bookmarked. It then writes the display name and address into the
 * handle, with the rating hidden. bindDetails reuses the base detail binding but hides the photo
 * and review tabs. A bookmark change sets the title to the bookmark name, or to the dropped-pin
 * title read once at construction.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.widget.BaseRatingBarView;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.maps.util.widget.ViewHolder;

/**
 * A view presenter controller for slider for the location card.
 */
public class LocationSliderViewPresenter extends SliderViewPresenter {

    /**
     * The dropped-pin text, read once in the constructor from the place presenter's context;
     * setBookmarked uses it for places that are not bookmarked.
     */
    private final String mDefaultTitle;

    /**
     * Public constructor.
     */
    public LocationSliderViewPresenter(PlacePresenter placePresenter, Bundle savedInstanceState,
            OptionalUIComponentController uiComponentController) {
        super(placePresenter, savedInstanceState, uiComponentController);

        mDefaultTitle = placePresenter.getContext().getString(R.string.dropped_pin);
    }

    @Override
    public void bindSummary() {
        // display slider
        setInitialSummaryView(true, false);

        Place place = mPlacePresenter.getPlace();

        if (!mPlacePresenter.isBookmarked()) {
            // Only a place that is not bookmarked gets its title reset here; a bookmarked place
            // keeps the title that setBookmarked last gave it.
            updateTitle(null);
        }

        setTitleAndAddress(place);
    }

    @Override
    public void bindDetails() {
        super.bindDetails();

        // hide the photo and review tabs
        ViewHolder viewHolder = ViewHelper.getViewHolder(mView, ViewHolder.class);
        // These lines run after super.bindDetails, so this hiding is the last step applied to the
        // two tabs.
        viewHolder.findViewOrThrow(R.id.place_photo_tab_id, View.class).setVisibility(View.GONE);
        viewHolder.findViewOrThrow(R.id.place_review_tab, View.class).setVisibility(View.GONE);
    }

    /**
     * Bind name and address information to the slider handle.
     */
    private void setTitleAndAddress(Place place) {
        ViewHolder viewHolder = ViewHelper.getViewHolder(mView, ViewHolder.class);
        View subgroupContainer = viewHolder.findViewOrThrow(R.id.sub_title_group, View.class);
        BaseRatingBarView ratingBar = viewHolder.findViewOrThrow(R.id.ratingBar,
                BaseRatingBarView.class);
        TextView ratingTextView = viewHolder.findViewOrThrow(R.id.ratingText, TextView.class);
        View handle = viewHolder.findViewOrThrow(R.id.handle, View.class);
        // The name text is filled from PlaceUtils' display name using the handle's context, apart
        // from the slider title set through updateTitle.
        String title = PlaceUtils.getDisplayName(handle.getContext(), place);
        TextView titleTextView = viewHolder.findViewOrThrow(R.id.nameText, TextView.class);
        titleTextView.setText(title);

        TextView sliderDetailsTextView = viewHolder.findViewOrThrow(R.id.sliderDetailsText,
                TextView.class);
        sliderDetailsTextView.setText(FormattedAddress.valueOf(
            PlaceUtils.getDisplayAddress(place, sliderDetailsTextView.getResources(), false)));

        // The subtitle group shows only the address. The rating bar and text are set INVISIBLE
        // rather than GONE, so they keep their layout space.
        subgroupContainer.setVisibility(View.VISIBLE);
        sliderDetailsTextView.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.INVISIBLE);
        ratingTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBookmarked(boolean isBookmarked) {
        // The base class handles the bookmark first; the slider title is then set on top of that.
        super.setBookmarked(isBookmarked);

        String newtitle = mDefaultTitle;
        // A bookmarked place whose bookmark name is null passes null to updateTitle.
        if (isBookmarked) {
            newtitle = mPlacePresenter.getBookmarkName();
        }

        updateTitle(newtitle);
    }

    /**
     * Returns the default title of the slider card upon first load.
     */
    public String getDefaultTitle() {
        return mDefaultTitle;
    }
}

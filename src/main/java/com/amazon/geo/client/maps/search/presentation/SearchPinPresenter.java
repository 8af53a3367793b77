/*
 * Binds the map-pin flag of a search result in two stages. bindSummary hides the rating and review
 * row, shows the place name, and refreshes the flag unless the place status is already DETAILS.
 * bindDetails shows the rating bar and review text only when both the place's details and its
 * rating are present, then always refreshes the flag. So the rating container stays hidden until
 * details that carry a rating are bound.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.os.Bundle;
import android.view.View;

import com.amazon.geo.client.maps.search.SearchPinOverlayListener;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceDetails;
import com.amazon.geo.client.maps.search.model.PlaceRating;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.service.PlaceDetailsRetriever;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * presents the pin and summary view of a result
 * 
 */

public class SearchPinPresenter extends PinViewPresenter {

    /**
     * Constructs a pin presenter for a place at the given position
     */
    public SearchPinPresenter(PlacePresenter presenter, Bundle savedState, PlaceDetailsRetriever placeDetailsRetriever,
            Vector3d spriteOffset, SearchType searchType) {
        super(presenter, savedState, placeDetailsRetriever, spriteOffset, searchType);
    }

    @Override
    public void bindSummary() {
        Place place = mPlacePresenter.getPlace();
        SearchPinOverlayListener.ViewHolder holder = ViewHelper.getViewHolder(mView,
                SearchPinOverlayListener.ViewHolder.class);
        // Hidden first so a pin reused without details shows no stale rating.
        holder.mRatingReviewBarContainer.setVisibility(View.GONE);
            
        holder.mSearchResultNameView.setText(place.getName());

        // When status is DETAILS the refresh is skipped here; bindDetails refreshes the flag
        // itself.
        if (mPlacePresenter.getStatus() != PlaceDetailsRetriever.PlaceStatus.DETAILS) {
            refreshFlag();
        }
    }

    @Override
    public void bindDetails() {
        SearchPinOverlayListener.ViewHolder holder = ViewHelper.getViewHolder(mView,
                SearchPinOverlayListener.ViewHolder.class);
        Place place = mPlacePresenter.getPlace();
        PlaceDetails placeDetails = place.getDetails();
        if (placeDetails != null) {
            PlaceRating placeRating = placeDetails.getRating(); 
            if (placeRating != null) { 
                holder.mRatingReviewBarContainer.setVisibility(View.VISIBLE);
                // getActualRating is cast to float because the rating bar takes a float value.
                holder.mRatingBar.setRating((float) placeRating.getActualRating());
                String reviewText = PlaceUtils.getFlagDisplayReviewText(
                        mView.getContext(), place);
                holder.mSearchResultReviewView.setText(reviewText);
                
            }
        }
        refreshFlag();
    }
}

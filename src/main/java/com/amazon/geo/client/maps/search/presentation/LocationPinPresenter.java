/*
 * Pin presenter for a dropped location. Its summary always shows the fixed dropped-pin label with
 * the rating hidden, using the SearchPinOverlayListener view holder. It then calls refreshFlag,
 * which drops the cached banner bitmap and tells the pin listener, so the flag is drawn again from
 * the changed view.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.os.Bundle;
import android.view.View;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.SearchPinOverlayListener;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.service.PlaceDetailsRetriever;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * A view presenter controller for location pin.
 */
public class LocationPinPresenter extends PinViewPresenter {

    /**
     * Default constructor.
     */
    public LocationPinPresenter(PlacePresenter placePresenter, Bundle savedInstanceState,
            PlaceDetailsRetriever placeDetailsRetriever, Vector3d position, SearchType searchType) {
        super(placePresenter, savedInstanceState, placeDetailsRetriever, position, searchType);
    }

    @Override
    public void bindSummary() {
        SearchPinOverlayListener.ViewHolder holder = ViewHelper.getViewHolder(mView,
                SearchPinOverlayListener.ViewHolder.class);

        holder.mSearchResultNameView.setText(mView.getContext().getString(R.string.dropped_pin));
        holder.mRatingReviewBarContainer.setVisibility(View.GONE);

        // This call must come after the text and visibility changes, since the cached banner was
        // drawn from the old view content.
        refreshFlag();
    }
}

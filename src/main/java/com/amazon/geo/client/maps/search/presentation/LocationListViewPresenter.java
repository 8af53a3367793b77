/*
 * List row for a dropped location: it binds like ListViewPresenter, but for a place that is not
 * bookmarked it replaces the name with the dropped-pin text. It passes no UI component controller.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.os.Bundle;

import com.amazon.geo.client.maps.common.R;

/**
 * View Presenter for SearchResultList.
 */
public class LocationListViewPresenter extends ListViewPresenter {

    /**
     * default constructor.
     */
    public LocationListViewPresenter(PlacePresenter placePresenter, Bundle savedInstanceState) {
        super(placePresenter, savedInstanceState, null);
    }

    @Override
    public void bindSummary() {
        super.bindSummary();
        if (!mPlacePresenter.isBookmarked()) {
            this.updateName(mView.getContext().getString(R.string.dropped_pin));
        }
    }

}

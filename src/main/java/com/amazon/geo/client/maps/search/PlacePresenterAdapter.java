/*
 * An Android Adapter that also returns the PlacePresenter for a given list position.
 */
package com.amazon.geo.client.maps.search;

import android.widget.Adapter;

import com.amazon.geo.client.maps.search.presentation.PlacePresenter;

public interface PlacePresenterAdapter extends Adapter {
    PlacePresenter getPlacePresenter(int position);
}

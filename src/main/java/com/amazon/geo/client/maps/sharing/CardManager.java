package com.amazon.geo.client.maps.sharing;

import android.graphics.Bitmap;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.search.model.Place;

/**
 * Manager for accessing the cardlib from apps.
 */
@RegisteredComponent("comp.activity.geo.CardManager")
public interface CardManager extends ActivityComponent {

    /**
     * Adds a Card to the clipboard for the place result. This method sends a
     * bitmap downloader off, to try to get a photo for the place. Once the
     * download completes, any image it produced is added to the card.
     *
     * @param placeResult The place search result.
     */
    void addMapCardToClipboard(Place placeResult);

    /**
     * Adds a Card to the clipboard for the place result including the given
     * rating image, if one is provided.
     *
     * @param placeResult The place search result.
     * @param ratingImage Bitmap representing the rating -- optional may be null.
     */
    void addMapCardToClipboard(Place placeResult, Bitmap ratingImage);
}

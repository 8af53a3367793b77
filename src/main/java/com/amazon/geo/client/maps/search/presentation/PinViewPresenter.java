package com.amazon.geo.client.maps.search.presentation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.service.PlaceDetailsRetriever;
import com.amazon.geo.client.renderer.interactivity.Pinnable;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * A view presenter controller for pinnable business/location.
 */
public class PinViewPresenter extends ViewPresenter implements Pinnable {

    /**
     * cached view as image for this pin.
     */
    private Bitmap mFlagBannerTexture;

    /**
     * 3D location of the pinnable item.
     */
    private final Vector3d mPosition;

    /**
     * update listener.
     */
    private PinListener mPinUpdateListener;

    /**
     * a handler to activate the query if needed.
     */
    private final PlaceDetailsRetriever mPlaceHandler;

    /**
     * Search type associated with the pin.
     */
    private SearchType mSearchType;

    /**
     * Default constructor.
     */
    public PinViewPresenter(PlacePresenter placePresenter, Bundle savedInstanceState,
            PlaceDetailsRetriever placeDetailsRetriever, Vector3d position, SearchType searchType) {
        // This constructor passes no optional UI controller.
        super(placePresenter, savedInstanceState);

        mPosition = position;
        mPlaceHandler = placeDetailsRetriever;

        mSearchType = searchType;
    }

    @Override
    public void bindSummary() {
        // Do nothing
    }

    @Override
    public void bindDetails() {
        // Do nothing
    }

    @Override
    public void bindError() {
        // Do nothing
    }

    @Override
    public void notifyBookmarkChange() {
        // Do nothing
    }

    @Override
    public Vector3d getPosition() {
        return mPosition;
    }

    @Override
    public Bitmap getFlagBanner() {
        // The banner is drawn once and cached until refreshFlag. With no view, null is returned
        // and nothing is cached, so a later call tries again.
        if (mFlagBannerTexture == null) {
            View view = this.getView();
            if (view == null) {
                return null;
            }

            // Measure and layout is needed for this view to be drawn to the bitmap
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // An UNSPECIFIED measure lets the view take its natural size. Bitmap.createBitmap
            // rejects a zero width or height. At ARGB_8888 each pixel is 4 bytes, so a 200x80
            // banner takes 64,000 bytes.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            // create an empty bitmap big enough for the view
            Bitmap viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            // draw the view to the bitmap
            Canvas canvas = new Canvas(viewBitmap);
            view.draw(canvas);

            mFlagBannerTexture = viewBitmap;
        }

        return mFlagBannerTexture;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // The bounding box comes from the retriever's place, not from mPlacePresenter.
        return mPlaceHandler.getPlace().getBoundingBox();
    }

    @Override
    public void setPinListener(PinListener pinListener) {
        mPinUpdateListener = pinListener;
    }

    @Override
    public SearchType getSearchType() {
        return mSearchType;
    }

    /**
     * Call this method to update cached flag bitmap, after data changes.
     */
    protected void refreshFlag() {
        // first recycle the old cached bitmap
        if (mFlagBannerTexture != null) {
            // Recycling frees the pixels. Any holder of the old bitmap must not draw it
            // afterwards.
            mFlagBannerTexture.recycle();
        }
        mFlagBannerTexture = null;

        // then trigger the pin update
        if (mPinUpdateListener != null) {
            // The listener is told after the cache is cleared, so its next getFlagBanner call
            // rebuilds the bitmap from the current view.
            mPinUpdateListener.notifyFlagUpdated(this);
        }
    }
}

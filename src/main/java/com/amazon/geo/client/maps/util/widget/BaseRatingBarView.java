package com.amazon.geo.client.maps.util.widget;

/**
 * Allows the user to view and set ratings.
 * 
 */
public interface BaseRatingBarView extends ViewFacade {
    
    /** 
     * Handle changes to the rating.
     */
    public interface OnRatingBarChangeListener {

        /**
         * Notification that the rating has changed.
         * @param ratingBar The RatingBar whose rating has changed.
         * @param rating The current rating.
         */
        void onRatingBarRatingChanged(BaseRatingBarView ratingBar, float rating);

    }
    
    /**
     * Ratings are floats, the same type the change listener reports.
     */
    public void setRating(float rating);
    
    /**
     * Returns the rating currently held by the view.
     */
    public float getRating();
    
    /**
     * @param listener The listener to be notified upon rating change.
     */
    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener);
}

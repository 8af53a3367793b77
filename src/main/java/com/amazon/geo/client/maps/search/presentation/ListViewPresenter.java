/*
 * Binds one place into a search-result list row, using the views in the row's
 * SearchResultsListAdapter.ViewHolder. bindSummary fills only the address line, or the contact's
 * typed name when a contact is attached. bindDetails clears rating and price, then refills them
 * from the place details, rewrites the address and picks the row image: the contact thumbnail,
 * else the first place image loaded through ImageManager, else the default icon. The download
 * handle that bindDetails keeps is reset in onDetachView. Bookmark changes go from
 * notifyBookmarkChange through setBookmarked to updateName, which does nothing while no view is
 * attached.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.SearchResultsListAdapter;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.Image;
import com.amazon.geo.client.maps.search.model.ImageSection;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAttributes;
import com.amazon.geo.client.maps.search.model.PlaceDetails;
import com.amazon.geo.client.maps.search.model.PlaceRating;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.widget.ViewHelper;

import java.util.List;

/**
 * View Presenter for SearchResultList.
 */
public class ListViewPresenter extends ViewPresenter {

    /**
     * Resolved once in the constructor from the place presenter's context, and used only to start
     * thumbnail downloads.
     */
    private final ImageManager mImageManager;
    /**
     * Handle of the thumbnail download that bindDetails started last; it stays null when no
     * download started.
     */
    private ImageDownloader mAttachedImage;
    /**
     * Holds the attributes from the details of the last bindDetails call; it is overwritten only
     * when details exist.
     */
    private PlaceAttributes mAttributes;

    /**
     * Shown before any thumbnail arrives and passed to the loader as its fallback image.
     */
    private final int mDefaultImage = R.drawable.search_result_icon_general;

    /**
     * default constructor.
     */
    public ListViewPresenter(PlacePresenter placePresenter, Bundle savedInstanceState,
            OptionalUIComponentController uiComponentController) {
        super(placePresenter, savedInstanceState, uiComponentController);
        mImageManager = Required.from(placePresenter.getContext(), ImageManager.class);
        mAttachedImage = null;
        mAttributes = null;
    }

    @Override
    public void bindSummary() {
        final Place place = mPlacePresenter.getPlace();
        final SearchResultsListAdapter.ViewHolder holder = ViewHelper.getViewHolder(mView,
                SearchResultsListAdapter.ViewHolder.class);
        // With a contact attached, the row shows the contact's typed display name in place of the
        // address.
        if (mPlacePresenter.getContact() == null) {
            holder.mSearchResultAddressView.setText(FormattedAddress.valueOf(PlaceUtils
                    .getDisplayAddress(place, mView.getContext().getResources(), false)));
        } else {
            holder.mSearchResultAddressView.setText(mPlacePresenter.getContact()
                    .getTypedDisplayName());
        }
    }

    @Override
    public void bindDetails() {
        SearchResultsListAdapter.ViewHolder holder = ViewHelper.getViewHolder(mView,
                SearchResultsListAdapter.ViewHolder.class);

        final Place place = mPlacePresenter.getPlace();
        final PlaceDetails details = place.getDetails();
        // Rating and price are hidden and cleared first, so a row bound again does not keep values
        // from an earlier place; they reappear only when the details carry them.
        holder.mRatingReviewBarContainer.setVisibility(View.GONE);
        holder.mPriceView.setVisibility(View.GONE);
        holder.mPriceView.setText("");

        if (details != null) {
            PlaceRating rating = details.getRating();
            if (rating != null) {
                holder.mRatingReviewBarContainer.setVisibility(View.VISIBLE);
                holder.mRatingBar.setRating((float)rating.getActualRating());
                String reviewText = PlaceUtils.getDisplayReviewText(mView.getContext(), place);
                holder.mSearchResultReviewView
                        .setText(reviewText);
            }

            mAttributes = details.getAttributes();
            if (mAttributes != null) {
                PlaceAttributes.ExpenseType exp = mAttributes.getExpenseType();
                holder.mPriceView.setText(PlaceUtils.getDisplayPrice(exp, mView.getContext()));
                holder.mPriceView.setContentDescription(PlaceUtils.getDescriptionPrice(exp,
                        mView.getContext()));
                addOptionalUiView(holder.mPriceView);
            }
        }
        // This line ignores the contact, so after bindDetails the row shows the address even where
        // bindSummary showed the contact's name.
        holder.mSearchResultAddressView.setText(FormattedAddress.valueOf(PlaceUtils
                .getDisplayAddress(place, mView.getContext().getResources(), false)));

        if (holder.mPOIImage != null) {
            // Setting the default first keeps it visible when no thumbnail or place image exists,
            // and while a download is still running.
            holder.mPOIImage.setImageResource(mDefaultImage);
            Contact contact = mPlacePresenter.getContact();
            // A contact thumbnail takes precedence over any place image.
            if ((contact != null) && (contact.getContactThumbnail() != null)) {
                BitmapDrawable background = new BitmapDrawable(mView.getContext().getResources(),
                        contact.getContactThumbnail());
                holder.mPOIImage.setImageDrawable(background);
            } else if (place.getDetails() != null) {
                List<ImageSection> imageSections = place.getDetails().getImageSections();
                // Only the first image of the first section is used; an empty section list or an
                // empty image list leaves the default icon.
                if (imageSections != null && imageSections.size() > 0) {
                    List<Image> images = imageSections.get(0).getImages();
                    if (images.size() > 0) {
                        Image myImage = images.get(0);
                        // The handle is kept so onDetachView can reset this download.
                        mAttachedImage = mImageManager.loadImage(myImage.getThumbnailUri().toString(),
                                holder.mPOIImage, mDefaultImage);
                    }
                }
            }
            holder.mPOIImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetachView() {
        // Nothing is reset if bindDetails never started a download.
        if (this.mAttachedImage != null) {
            this.mAttachedImage.reset();
        }
    }

    /**
     * The error state leaves the row as it is.
     */
    @Override
    public void bindError() {}

    @Override
    public void notifyBookmarkChange() {
        // The bookmark state is read again from the place presenter.
        this.setBookmarked(mPlacePresenter.isBookmarked());
    }

    /**
     * Set the display state of the place based provided the boolean value (true = is bookmarked).
     * Currently, this displays the bookmark name if the place is bookmarked, otherwise it displays
     * the place's current name.
     *
     * @param isBookmarked The current bookmark state of the place
     */
    public void setBookmarked(boolean isBookmarked) {
        String bookmarkName = mPlacePresenter.getBookmarkName();
        // A bookmarked place without a bookmark name falls back to the place's own name.
        if (isBookmarked && (bookmarkName != null)) {
            updateName(bookmarkName);
        } else {
            updateName(mPlacePresenter.getPlace().getName());
        }
    }

    /**
     * Update the dislayed name for the place.
     *
     * @param name The name to update upon
     */
    public void updateName(String name) {
        // Before a view is attached this call does nothing.
        if (mView != null) {
            SearchResultsListAdapter.ViewHolder viewHolder = ViewHelper.getViewHolder(mView,
                    SearchResultsListAdapter.ViewHolder.class);
            // A null name, such as that of a place without a name, shows the dropped-pin text.
            if (name == null) {
                viewHolder.mSearchResultNameView.setText(mView.getContext().getString(
                        R.string.dropped_pin));
            } else {
                viewHolder.mSearchResultNameView.setText(name);
            }
        }
    }
}

/*
 * Fills a search slider's detailed place view with photo sections, review rows and a rating or
 * address subtitle, and restores its scroll position. bindDetails draws everything, but while a
 * gallery animation runs it only sets mNeedBindDetails, and onAnimationEnd then replays the bind.
 * Every view given a URL click listener and every image download is recorded in two lists, so
 * onDetachView can strip those listeners, hide those views and reset the downloads. The scroll
 * offset comes from the bundle in the constructor, is captured on detach, is written back by
 * saveToBundle and is applied at the end of bindDetails.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.places.PlaceDetailsRowFactory;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.DataProvider;
import com.amazon.geo.client.maps.search.model.Image;
import com.amazon.geo.client.maps.search.model.ImageSection;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceDetails;
import com.amazon.geo.client.maps.search.model.PlaceReview;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.model.ReviewSection;
import com.amazon.geo.client.maps.search.model.Reviewer;
import com.amazon.geo.client.maps.search.transformer.SearchTransformer;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.maps.util.widget.BaseRatingBarView;
import com.amazon.geo.client.maps.util.widget.GalleryView;
import com.amazon.geo.client.maps.util.widget.RefCountingImageView;
import com.amazon.geo.client.maps.util.widget.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SliderViewPresenter implementation for use with a Search SliderView.
 */
public class SearchSliderViewPresenter extends SliderViewPresenter implements GalleryView.OnAnimationListener {

    /**
     * Used for the unknown-action warning and for the null checks in UrlClickListener's
     * constructor.
     */
    private static final String TAG = MapsLog.getTag(SearchSliderViewPresenter.class);

    /**
     * Bundle key shared by the constructor, which reads the offset, and saveToBundle, which writes
     * it.
     */
    private static final String SCROLL_Y = "ScrollY";

    /**
     * Vertical scroll offset of the detail ScrollView. It starts at 0 unless the bundle holds a
     * value, is refreshed only in onDetachView, and is applied in bindDetails.
     */
    private int mScrollY;

    /**
     * The images need to release their reference.
     */
    private final List<ImageDownloader> mAttachedImages;
    private final ImageManager mImageManager;
    /**
     * Each view passed to setUrlClickListener. onDetachView clears their listeners, sets them GONE
     * and empties the list.
     */
    private final List<View> mViewsWithUrlClickListenersList;
    private final MessageFormatter mFormatter;
    /**
     * Set when bindDetails is called during an animation, so onAnimationEnd knows to run it again.
     */
    private boolean mNeedBindDetails;
    /**
     * True from onAnimationStart or onAnimating until onAnimationEnd. While it is set, bindDetails
     * does no work.
     */
    private boolean mAnimating;

    /**
     * The enum name becomes the last part of the clickstream action name. PHOTO and REVIEW also
     * decide the second argument UrlClickListener passes to openWeblink.
     */
    private enum UrlType {
        PHOTO, ALL_PHOTOS, REVIEW, ALL_REVIEWS
    }

    /**
     * Creates a new instance of {@link SearchSliderViewPresenter}.
     *
     * @param placePresenter base class for the presenter
     * @param bundle the previous state, or null if none
     */
    public SearchSliderViewPresenter(PlacePresenter placePresenter, Bundle bundle,
                                     OptionalUIComponentController optionalUiController) {
        super(placePresenter, bundle, optionalUiController);
        mScrollY = 0;
        mNeedBindDetails = false;
        mAnimating = false;
        if (null != bundle) {
            mScrollY = bundle.getInt(SCROLL_Y);
        }
        final Context context = placePresenter.getContext();
        mImageManager = Required.from(context, ImageManager.class);
        mFormatter = Required.from(context, MessageFormatter.class);
        mViewsWithUrlClickListenersList = new ArrayList<View>();
        // The capacity of 12 only sizes the list at the start, and the list still grows as
        // downloads are added.
        mAttachedImages = new ArrayList<ImageDownloader>(12);
    }

    /**
     * Builds an action name as "SR_" + source name + "_" + link kind, for example "SR_" + X +
     * "_ALL_PHOTOS" for a source named X, and maps it to an A9Actions constant. An unmatched name
     * is logged as a warning and not sent. A null source or type logs nothing at all.
     */
    private static void logActionWithUrl(SearchTransformer.DataSources dataSource, UrlType urlType, 
        final String url) {
        if (dataSource != null && urlType != null) {
            String actionString = "SR_" + dataSource.name() + "_" + urlType.name();
            EnumSerializer<A9Actions> serializer = EnumSerializer.of(A9Actions.class);
    
            A9Actions a9Action = serializer.deserialize(actionString);
            if (a9Action == null) {
                MapsLog.warn(TAG, "Can't log unknown action: " + actionString);
            } else {
                Clickstream.logActionWithUrl(a9Action, url);
            }
        }
    }

    @Override
    public void onDetachView() {
        final ViewHolder viewHolder = getViewHolder();

        // These views are unhooked and hidden even when the detail layout was never inflated, so a
        // later bind starts from hidden views.
        for (final View v : mViewsWithUrlClickListenersList) {
            v.setOnClickListener(null);
            v.setVisibility(View.GONE);
        }
        mViewsWithUrlClickListenersList.clear();

        final View scrollView = viewHolder.findViewOrThrow(R.id.scrollView, View.class);
        // While the scroll view is still a ViewStub, the details were never inflated, so there is
        // no scroll offset, download or review button to clean up.
        if (!(scrollView instanceof ViewStub)) {
            // Kept so the next bindDetails, or saveToBundle, can restore where the user had
            // scrolled.
            mScrollY = scrollView.getScrollY();
            for (final ImageDownloader downloader : mAttachedImages) {
                // Resetting lets each downloaded image release its reference before the list is
                // cleared.
                downloader.reset();
            }

            mAttachedImages.clear();

            final View v = viewHolder.findView(R.id.allReviewsButtonView, View.class);
            if (v != null) {
                v.setOnClickListener(null);
            }

            final View subTitle = viewHolder.findView(R.id.sub_title_group);
            if (subTitle != null) {
                // INVISIBLE rather than GONE keeps the subtitle's space in the layout.
                subTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void bindSummary() {
        setInitialSummaryView(true, true);
    }

    @Override
    public void bindDetails() {
        // A bind during an animation is only recorded. onAnimationEnd calls this method again once
        // mAnimating is false.
        if (mAnimating) {
            mNeedBindDetails = true;
            return;
        }
        mNeedBindDetails = false;

        // With no view attached the bind is skipped, and because the flag was already cleared it
        // is not retried.
        if (mView != null) {
            super.bindDetails();

            final Place place = mPlacePresenter.getPlace();
            final ViewHolder viewHolder = getViewHolder();

            addReviewRowsToView(place, viewHolder.findViewOrThrow(R.id.reviewRowLayout, ViewGroup.class));
            addPhotosToView(place, viewHolder.findViewOrThrow(R.id.place_photo_tab_id, ViewGroup.class));

            // setContact runs after setRatings, so when a contact exists its address replaces the
            // rating in the shared subtitle group.
            setRatings(place);
            setContact(mPlacePresenter.getContact(), viewHolder);

            ScrollView scrollView = viewHolder.findViewOrThrow(R.id.scrollView, ScrollView.class);
            // Applied after the reviews and photos are filled in, using the offset from the last
            // detach or from the bundle.
            scrollView.setScrollY(mScrollY);
        }
    }

    /**
     * Reuses the existing photoSet children in order, one per image section, inflates an extra set
     * for each section beyond them, and hides sets left unused. For example, with two photoSet
     * children and three sections, both are reused, a third is inflated and appended, and nothing
     * is hidden. With one section, the second child is hidden.
     */
    protected void addPhotosToView(final Place place, final ViewGroup photoTabRoot) {
        List<ViewGroup> photoSetViews = new LinkedList<ViewGroup>();
        for (int i = 0; i < photoTabRoot.getChildCount(); i++) {
            View view = photoTabRoot.getChildAt(i);
            if (view.getId() == R.id.photoSet) {
                photoSetViews.add((ViewGroup) view);
            }
        }

        // When there are no POI photos the whole tab is hidden and the photoSet children are left
        // as they were.
        if (!PlaceUtils.hasPOIPhotos(place)) {
            photoTabRoot.setVisibility(View.GONE);
        } else {
            photoTabRoot.setVisibility(View.VISIBLE);
            List<ImageSection> imageSections = place.getDetails().getImageSections();
            for (int i = 0; i < imageSections.size(); i++) {
                View photoSetView;
                if (i < photoSetViews.size()) {
                    photoSetView = photoSetViews.get(i);                    
                }
                else {
                    photoSetView = LayoutInflater.from(
                        photoTabRoot.getContext()).inflate(R.layout.ps_photo_set_extra, photoTabRoot, false);
                    photoTabRoot.addView(photoSetView);                    
                }
                photoSetView.setVisibility(View.VISIBLE);

                ImageSection imageSection = imageSections.get(i);
                List<Image> imageUrls = imageSection.getImages();

                View allPhotosUrlLink = photoSetView.findViewById(R.id.allPhotosButtonView);
                if (allPhotosUrlLink != null) {
                    // The all-photos link is shown only when the section has a gallery URL.
                    // Otherwise it is hidden.
                    if (imageSection.getGalleryViewOfImagesUrl() != null) {
                        setUrlClickListener(imageSection.getDataProvider(), UrlType.ALL_PHOTOS,
                            imageSection.getGalleryViewOfImagesUrl(), allPhotosUrlLink);
                        allPhotosUrlLink.setVisibility(View.VISIBLE);
                    }
                    else {
                        allPhotosUrlLink.setVisibility(View.GONE);
                    }
                }
                final ViewGroup rowContainer = (ViewGroup) photoSetView.findViewById(R.id.photoRowContainer);
                addPhotosToContainer(rowContainer, imageUrls, imageSection.getDataProvider());
            }
            
            
            // Only the pre-existing sets are checked here, because sets inflated in the loop above
            // are all in use.
            hidePhotoViews(imageSections.size(), photoSetViews);
        }
    }

    private static void hidePhotoViews(final int numberOfPhotoSetsProvided,
        final List<ViewGroup> photoViewSet) {
        // Hides entries from index numberOfPhotoSetsProvided onward. The loop does nothing when
        // the count is at least the list size.
        for (int i = numberOfPhotoSetsProvided; i < photoViewSet.size(); i++) {
            View v = photoViewSet.get(i);
            v.setVisibility(View.GONE);
        }
    }

    private void setUrlClickListener(final DataProvider dataProvider, 
        final UrlType urlType, Uri uri, View view) {
        // With a null Uri no listener is set and the view is not recorded for cleanup on detach.
        if (uri != null) {
            setUrlClickListener(dataProvider, urlType, uri.toString(), view);
        }
    }
    
    private void setUrlClickListener(final DataProvider dataProvider, 
        final UrlType urlType, final String url, View view) {
        view.setOnClickListener(new UrlClickListener(dataProvider, urlType, url));
        // Recorded so onDetachView can remove the listener and hide the view.
        mViewsWithUrlClickListenersList.add(view);
    }

    /**
     * A single image goes into singlePhotoView and leaves every photoRow hidden. Otherwise images
     * fill the slots of each photoRow from left to right, row by row, with imageUrlIndex
     * advancing. For example, five images in rows of three slots fill row one, show two images in
     * row two with its third slot INVISIBLE, and set row three GONE.
     */
    protected void addPhotosToContainer(final ViewGroup photosView, final List<Image> imageUrls,
            final DataProvider dataProvider) {
        final int size = imageUrls.size();
        int imageUrlIndex = 0;

        // Find the special view and show it, if there is only one photo.
        RefCountingImageView imageView = MissingViewException.findViewByIdOrThrow(photosView, R.id.singlePhotoView,
                RefCountingImageView.class);

        if (size == 1) {
            setUrlClickListener(dataProvider, UrlType.PHOTO,
                imageUrls.get(imageUrlIndex).getGalleryImageUri(), imageView);
            ImageDownloader imageDownloader = mImageManager.loadImage(imageUrls.get(imageUrlIndex++)
                    .getThumbnailUri().toString(), imageView);
            imageView.setVisibility(View.VISIBLE);
            mAttachedImages.add(imageDownloader);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Cleared after the first photoRow that has images, so only that row collapses its empty
        // slots.
        boolean firstRow = true;
        for (int row = 0; row < photosView.getChildCount(); row++) {
            final View v = photosView.getChildAt(row);
            // Only children with the photoRow id are filled. Other children of the container are
            // left untouched.
            if (v.getId() == R.id.photoRow) {
                final ViewGroup rowView = (ViewGroup) v;

                // If there are no more photos to show. Try to hide this row.
                if (imageUrlIndex >= size) {
                    rowView.setVisibility(View.GONE);
                    continue;
                }

                // Show the remaining photos in this row.
                for (int i = 0; i < rowView.getChildCount(); i++) {
                    // Every child of a photo row is cast directly, so each one must be a
                    // RefCountingImageView.
                    imageView = (RefCountingImageView) rowView.getChildAt(i);

                    if (imageUrlIndex < size) {
                        setUrlClickListener(dataProvider, UrlType.PHOTO,
                            imageUrls.get(imageUrlIndex).getGalleryImageUri(), imageView);
                        imageView.setVisibility(View.INVISIBLE);
                        ImageDownloader imageDownloader = mImageManager.loadImage(imageUrls
                                .get(imageUrlIndex++).getThumbnailUri().toString(), imageView);
                        mAttachedImages.add(imageDownloader);
                        imageView.setVisibility(View.VISIBLE);
                        /*
                         * Hide the first row, if there is no data. Hide the rest of the rows which would be blank anyway.
                         */
                    } else if (firstRow) {
                        // GONE collapses the empty slots of a partly filled first row. Slots in
                        // later rows are made INVISIBLE so the images keep the column positions of
                        // the rows above.
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
                rowView.setVisibility(View.VISIBLE);
                firstRow = false;
            }
        }
    }

    /**
     * Fills child i of the root for review i, reusing an existing child or building a new row
     * through the row factory. It attaches each row's link, loads the reviewer thumbnail and hides
     * surplus children. For example, with four existing children and two reviews, children 2 and 3
     * are set GONE. With two children and three reviews, a third row is created and appended.
     */
    protected void addReviewRowsToView(final Place place, final ViewGroup reviewsRootView) {
        final View placeReviewTab = mView.findViewById(R.id.place_review_tab);
        if (!PlaceUtils.hasPOIReviews(place)) {
            placeReviewTab.setVisibility(View.GONE);
            return;
        }
        final ViewHolder viewHolder = getViewHolder();
        // The all-reviews button is routed to this presenter's onClick, and onDetachView removes
        // the listener again.
        viewHolder.findViewOrThrow(R.id.allReviewsButtonView, View.class).setOnClickListener(this);

        placeReviewTab.setVisibility(View.VISIBLE);
        reviewsRootView.setVisibility(View.VISIBLE);

        ReviewSection reviewSection = place.getDetails().getReviewSection();
        View poiReviewTitle = viewHolder.findView(R.id.poiReviewTitle, View.class);
        View poiReviewImage = viewHolder.findView(R.id.poiReviewImage, View.class);
        if (poiReviewTitle != null && poiReviewImage != null) {
            // The review title and image are shown only when the place has no photos, and hidden
            // otherwise.
            int poiReviewSubTitleVisibility = PlaceUtils.hasPOIPhotos(place)
                ? View.GONE : View.VISIBLE;
            poiReviewTitle.setVisibility(poiReviewSubTitleVisibility);
            poiReviewImage.setVisibility(poiReviewSubTitleVisibility);
        }

        List<PlaceReview> reviews = reviewSection.getReviews();
        int i;
        for (i = 0; i < reviews.size(); i++) {
            final View existing = reviewsRootView.getChildAt(i);
            final PlaceReview review = reviews.get(i);

            // Set up the row and model.
            PlaceDetailsRowFactory.PlaceDetailsRow row;
            if (existing == null) {
                // Passing null asks the factory for a new row, which is then appended after the
                // existing children.
                row = mRowFactory.getReviewRow(review, null, reviewsRootView);
                setUrlClickListener(reviewSection.getProvider(), UrlType.REVIEW, 
                    reviews.get(i).getCompleteReviewUri(), row.row);
                reviewsRootView.addView(row.row);
            } else {
                row = mRowFactory.getReviewRow(review, existing, reviewsRootView);
                setUrlClickListener(reviewSection.getProvider(), UrlType.REVIEW,
                    reviews.get(i).getCompleteReviewUri(), row.row);
                existing.setVisibility(View.VISIBLE);
            }

            // Load Image
            Reviewer reviewer = review.getReviewer();
            // The url is null when there is no reviewer or no reviewer thumbnail. The
            // yelp_user_medium_square drawable is passed along with it.
            String url = 
                reviewer != null && reviewer.getThumbnailUri() != null 
                    ? reviewer.getThumbnailUri().toString() : null;

            ImageDownloader imageDownloader = mImageManager.loadImage(url, 
                row.userImage, R.drawable.yelp_user_medium_square);
            // Recorded so the download is reset on detach.
            mAttachedImages.add(imageDownloader);
        }

        // Hide extra views
        while (i < reviewsRootView.getChildCount()) {
            reviewsRootView.getChildAt(i).setVisibility(View.GONE);
            i++;
        }
    }

    @Override
    public void onClick(final View v) {
        // The base class handles the click first. Only the all-reviews button is handled here.
        super.onClick(v);

        final int id = v.getId();
        if (R.id.allReviewsButtonView == id) {
            final Place place = mPlacePresenter.getPlace();
            // Does nothing unless details, a review section and a source listing URL are all
            // present.
            if (place.getDetails() == null || place.getDetails().getReviewSection() == null
                || place.getDetails().getReviewSection().getSourceListingUrl() == null) {
                return;
            }
            ReviewSection reviewSection = place.getDetails().getReviewSection();
            // The link opens the source listing of all reviews.
            String allReviewLink = reviewSection.getSourceListingUrl().toString();
            logActionWithUrl(reviewSection.getProvider().getDataSource(), 
                UrlType.ALL_REVIEWS, allReviewLink);
            // Unlike UrlClickListener, which passes true for photos and reviews, this call passes
            // false.
            mPlacePresenter.openWeblink(allReviewLink, false);
        }
    }

    /**
     * When the current place's details have a rating, shows the subtitle group, the review text
     * and the rating bar, and sets the wrapper's spoken description. When they do not, the group
     * is made INVISIBLE. The details are read from mPlacePresenter.
     */
    protected void setRatings(final Place place) {
        final PlaceDetails details = mPlacePresenter.getPlace().getDetails();
        final ViewHolder viewHolder = getViewHolder();
        final View subTitleGroup = viewHolder.findViewOrThrow(R.id.sub_title_group, View.class);
        final TextView ratingText = viewHolder.findViewOrThrow(R.id.ratingText, TextView.class);
        final BaseRatingBarView ratingBar = viewHolder.findViewOrThrow(R.id.ratingBar, BaseRatingBarView.class);

        if (details != null && details.getRating() != null) {
            subTitleGroup.setVisibility(View.VISIBLE);
            ratingText.setText(PlaceUtils.getDisplayReviewText(viewHolder.findViewOrThrow(R.id.handle, View.class)
                .getContext(), mPlacePresenter.getPlace()));
            ratingText.setVisibility(View.VISIBLE);

            // The actual rating is narrowed to float for both the bar and the formatted content
            // description.
            float ratingVal = (float) details.getRating().getActualRating();
            ratingBar.setRating(ratingVal);
            ratingBar.setVisibility(View.VISIBLE);

            final View ratingBarWrapper =  viewHolder.findView(R.id.ratingBarWrapper, View.class);
            if (ratingBarWrapper != null) {
                ratingBarWrapper.setContentDescription(mFormatter.formatRatings(ratingVal));
            }
        } else {
            subTitleGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When there is a contact, shows its formatted address and makes the rating bar and text
     * INVISIBLE, replacing what setRatings showed. When there is none, it only hides the details
     * text if it is visible, so the rating stays as it was.
     */
    protected void setContact(final Contact contact, final ViewHolder viewHolder) {
        final View subTitleGroup = viewHolder.findViewOrThrow(R.id.sub_title_group, View.class);
        final TextView detailsText = viewHolder.findViewOrThrow(R.id.sliderDetailsText,
                TextView.class);

        if (contact != null) {
            final TextView ratingText = viewHolder.findViewOrThrow(R.id.ratingText, TextView.class);
            final BaseRatingBarView ratingBar = viewHolder.findViewOrThrow(R.id.ratingBar,
                    BaseRatingBarView.class);

            subTitleGroup.setVisibility(View.VISIBLE);
            detailsText.setText(contact.getFormattedAddress());
            detailsText.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.INVISIBLE);
            ratingText.setVisibility(View.INVISIBLE);
        } else {
            if (detailsText.getVisibility() == View.VISIBLE) {
                detailsText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void saveToBundle(Bundle savedInstanceState) {
        super.saveToBundle(savedInstanceState);
        // Writes mScrollY as last captured on detach or restored in the constructor. The
        // constructor reads it back.
        savedInstanceState.putInt(SCROLL_Y, mScrollY);
    }

    @Override
    public void onAnimationStart() {
        // onAnimating also sets the flag, so it stays true for the whole animation.
        mAnimating = true;        
    }

    @Override
    public void onAnimating() {
        mAnimating = true;
    }

    @Override
    public void onAnimationEnd() {
        mAnimating = false;
        // Replays a bindDetails call that was held back while the animation ran.
        if (mNeedBindDetails) {
            bindDetails();
        }
    }

    /**
     * An inner class that uses the outer presenter's mPlacePresenter to open links. It logs the
     * click through logActionWithUrl first.
     */
    public class UrlClickListener implements View.OnClickListener {

        DataProvider mDataProvider;
        UrlType mUrlType;
        String mUrl;

        public UrlClickListener(final DataProvider dataProvider, final UrlType urlType, 
            final String url) {
            // The provider and type are checked for null here. The url is not checked and is
            // passed to logging and openWeblink as it is.
            IllegalConstructionAttemptException.checkNonNull(dataProvider, "dataProvider", TAG);
            IllegalConstructionAttemptException.checkNonNull(urlType, "urlType", TAG);

            mDataProvider = dataProvider;
            mUrlType = urlType;
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            logActionWithUrl(mDataProvider.getDataSource(), mUrlType, mUrl);
            // The second argument is true only for single photos and single reviews, and false for
            // ALL_PHOTOS and ALL_REVIEWS links.
            mPlacePresenter.openWeblink(mUrl, mUrlType == UrlType.PHOTO || mUrlType == UrlType.REVIEW);
        }
    }

}

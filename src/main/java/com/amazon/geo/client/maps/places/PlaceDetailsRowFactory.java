/*
 * Builds or refills list rows that show one place review. getReviewRow either inflates a new row,
 * choosing the layout from a theme attribute or falling back to a default, or reuses a row it
 * built before. It then fills that row's views from the review model. A ViewReviewHolder stored on
 * the row caches the child views between calls. The row comes back paired with its user image
 * view, so the caller can load the reviewer picture itself.
 */
package com.amazon.geo.client.maps.places;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.PlaceReview;
import com.amazon.geo.client.maps.search.model.Reviewer;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.widget.BaseRatingBarView;
import com.amazon.geo.client.maps.util.widget.RefCountingImageView;
import com.amazon.geo.client.maps.util.widget.ViewHelper;

/**
 * A factory for creating Review rows for bundle content.
 *
 */
public class PlaceDetailsRowFactory {

    /**
     * Resource prefix, read once in the constructor and placed in front of every reviewer name.
     */
    private final String mReviewBy;

    /**
     * Return type that exposes the image view directly, so callers need not look it up again.
     */
    public static class PlaceDetailsRow {
        public final View row;
        /**
         * @see RefCountingImageView
         */
        public final RefCountingImageView userImage;

        private PlaceDetailsRow(final View row, final RefCountingImageView userImage) {
            this.row = row;
            this.userImage = userImage;
        }
    }

    public PlaceDetailsRowFactory(final Context context) {
        final Resources resources = context.getResources();

        mReviewBy = resources.getString(R.string.review_by);
    }

    /**
     * Works like an adapter's convertView: pass null as result to get a new row, or pass a row
     * that an earlier call returned to reuse it.
     */
    @SuppressWarnings("checkstyle:magicnumber")
    public PlaceDetailsRow getReviewRow(final PlaceReview model, View result,
                                        final ViewGroup parent) {
        ReviewViewHolder viewHolder;

        if (result == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final TypedValue layoutIdValue = new TypedValue();
            final Resources.Theme theme = inflater.getContext().getTheme();
            // Lets the current theme supply its own review-row layout through an attribute. If the
            // attribute does not resolve, the built-in layout is used.
            final boolean success = theme.resolveAttribute(R.attr.property_sheet_place_review_tab,
                    layoutIdValue, true);

            if (success) {
                // The parent is passed only for layout parameters; with attachToRoot false the
                // caller still adds the row.
                result = inflater.inflate(layoutIdValue.resourceId,
                        parent, false);
            } else {
                result = inflater.inflate(R.layout.place_review_tab_row, parent, false);
            }

            viewHolder = new ReviewViewHolder();

            viewHolder.mRatingBar =
                (BaseRatingBarView)result.findViewById(R.id.ratingBar);
            viewHolder.mUsername = (TextView)result.findViewById(R.id.reviewUsername);
            viewHolder.mDate = (TextView)result.findViewById(R.id.reviewDate);
            viewHolder.mText = (TextView)result.findViewById(R.id.reviewText);
            viewHolder.mUserImage = (RefCountingImageView)result.findViewById(R.id.reviewUserImage);

            // Caches the child views on the row, so a later call with this row skips every
            // findViewById.
            ViewHelper.setViewHolder(result, viewHolder);
        } else {
            // Only works on views made by this method, because only those carry a
            // ReviewViewHolder.
            viewHolder = ViewHelper.getViewHolder(result, ReviewViewHolder.class);
        }

        viewHolder.mRatingBar.setRating((float) model.getRating().getActualRating());

        final Reviewer reviewer = model.getReviewer();
        if (reviewer != null) {
            // The name is appended directly after the prefix, with no separator added here.
            viewHolder.mUsername.setText(mReviewBy + reviewer.getName()); // TODO: l10n
        } else {
            // Clears the field so a reused row does not keep an earlier reviewer's name.
            viewHolder.mUsername.setText("");
        }

        final Context ctx = result.getContext();
        // The formatter is looked up from the row's context on each call rather than cached in the
        // factory.
        final MessageFormatter formatter = Required.from(ctx, MessageFormatter.class);
        viewHolder.mDate.setText(formatter.getRelativeTimeSpanString(
                model.getTimeStampOfReview()));

        // A null snippet reaches setText unchanged; otherwise each newline becomes a space, so
        // "a\nb" shows as "a b".
        final String snippet = model.getSnippet();

        // Newlines are shown as regular spaces.
        viewHolder.mText.setText(snippet != null ? snippet.replace('\n', ' ') : snippet);

        return new PlaceDetailsRow(result, viewHolder.mUserImage);
    }

    /**
     * A ViewHolder containing the following view fields:
     *
     * <ul>
     *   <li>{@link #mRatingBar}</li>
     *   <li>{@link #mUsername}</li>
     *   <li>{@link #mDate}</li>
     *   <li>{@link #mText}</li>
     *   <li>{@link #mUserImage}</li>
     * </ul>
     */
    private static class ReviewViewHolder {
        public BaseRatingBarView mRatingBar;
        public TextView mUsername;
        public TextView mDate;
        public TextView mText;
        public RefCountingImageView mUserImage;
    }
}

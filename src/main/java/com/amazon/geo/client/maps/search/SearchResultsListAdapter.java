/*
 * Backs a list with one row per PlacePresenter plus one trailing feedback row. Result rows are
 * inflated with a ViewHolder and reused by the list. On reuse, the previous presenter is detached
 * before the LIST view presenter for the new position is attached, so the row's content comes from
 * that presenter. The row at the controller's selected index gets a highlight background.
 * setPresenters swaps the data, turning null into an empty list, and asks the list to redraw.
 */
package com.amazon.geo.client.maps.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.FeedbackSource;
import com.amazon.geo.client.maps.feedback.SearchFeedback;
import com.amazon.geo.client.maps.feedback.view.FeedbackView;
import com.amazon.geo.client.maps.search.presentation.PlacePresenter;
import com.amazon.geo.client.maps.search.presentation.ViewPresenter;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.BaseRatingBarView;
import com.amazon.geo.client.maps.util.widget.RefCountingImageView;
import com.amazon.geo.client.maps.util.widget.ViewHelper;

import java.util.Collections;
import java.util.List;

public class SearchResultsListAdapter extends BaseAdapter implements PlacePresenterAdapter {

    private static final String TAG = MapsLog.getTag(SearchResultsListAdapter.class);

    /** Search Result View Type */
    private static final int SEARCH_RESULT_VIEW = 0;
    /** Problem View Type */
    private static final int PROBLEM_VIEW = 1;

    /**
     * Never null: the constructor starts it empty and setPresenters maps null to an empty list. A
     * non-null list is stored by reference.
     */
    private List<PlacePresenter> mPresenters;
    private final LayoutInflater mInflater;
    private final SearchUIController mSearchUIController;
    /**
     *  Cell layout resource id.
     */
    private final int mCellResourceId;

    /**
     * Optional. Handles registration of the view with the context menu.
     */
    private final SearchResultSipManager mSipManager;

    /**
     * Class Constructor
     *
     * @param activity the ActivityComponent
     * @param cellResourceId the layout resource Id
     */
    public SearchResultsListAdapter(final ActivityComponent activity, final int cellResourceId) {
        mInflater = LayoutInflater.from(activity.getActivityContext());
        mPresenters = Collections.emptyList();
        mSearchUIController = Required.from(activity.getActivityContext(), SearchUIController.class);
        mCellResourceId = cellResourceId;
        //may be null
        mSipManager = Optional.from(activity.getActivityContext(), SearchResultSipManager.class);
    }

    /**
     * Sets the presenters to display. This will result in the view's data set changing.
     *
     * @param results
     *            the presenters to display
     */
    public void setPresenters(final List<PlacePresenter> results) {
        if (results == null) {
            mPresenters = Collections.emptyList();
        } else {
            mPresenters = results;
        }
        // Makes the list request its rows again through getCount and getView.
        notifyDataSetChanged();
    }

    /**
     * The extra row is the feedback row; with no presenters the count is 1, so only the feedback
     * row shows.
     */
    @Override
    public int getCount() {
        //attribution (i.e. problem view) at the end.
        return mPresenters.size() + 1;
    }

    @Override
    public Object getItem(final int position) {
        // Positions 0 to size-1 are results. Position size is the feedback row and gives null,
        // which callers use to tell it apart from a PlacePresenter.
        if (position < mPresenters.size()) {
            return mPresenters.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep the list from handing a recycled feedback row to the result branch
        // of getView, or the reverse.
        if (position < mPresenters.size()) {
            return SEARCH_RESULT_VIEW;
        }
        else {
            return PROBLEM_VIEW;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1).
        return 2;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, so they change whenever the list contents change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        // With 3 presenters, positions 0 to 2 are results and position 3 is the feedback row.
        if (position == mPresenters.size()) {
            // Attribution / problem view
            if (convertView == null) {
                Context context = parent.getContext();
                // A theme attribute can supply the feedback layout; feedback_listitem is the
                // default.
                int layoutId = ThemeUtils.getOptionalResourceId(context,
                        R.attr.search_result_list_feedback_layout,
                        R.layout.feedback_listitem);
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
                // Feedback is wired only when the row is first inflated. A recycled feedback row
                // keeps the SearchFeedback set then, tagged with the SEARCH_LISTVIEW source.
                if (convertView instanceof FeedbackView) {
                    FeedbackView feedbackView = (FeedbackView) convertView;
                    SearchFeedback feedback = mSearchUIController.getFeedback();
                    feedback.setFeedbackSource(FeedbackSource.SEARCH_LISTVIEW);
                    feedbackView.setFeedback(feedback);
                }
            }
        } else {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(mCellResourceId, parent, false);

                // View lookups run once per inflated row; any id missing from the cell layout
                // leaves its holder field null.
                viewHolder.mTextContainer = convertView.findViewById(R.id.searchResultListItemDetails);
                viewHolder.mSearchResultNameView = (TextView) convertView.findViewById(R.id.nameText);
                viewHolder.mSearchResultAddressView = (TextView) convertView.findViewById(R.id.addressText);
                viewHolder.mRatingBar = (BaseRatingBarView) convertView.findViewById(R.id.ratingBar);
                viewHolder.mSearchResultReviewView = (TextView) convertView.findViewById(R.id.ratingText);
                viewHolder.mRatingReviewBarContainer =
                        (LinearLayout) convertView.findViewById(R.id.ratingContainer);
                viewHolder.mPOIImage = (RefCountingImageView) convertView.findViewById(R.id.searchPOIImage);
                viewHolder.mPriceView = (TextView) convertView.findViewById(R.id.placePrice);

                // The distance view is made visible only if touch exploration is on when the row
                // is inflated, not when it is reused.
                tryToShowAccessibilityView(viewHolder.mTextContainer, viewHolder);

                // The holder is stored on the row so the reuse branch can fetch it without new
                // lookups.
                ViewHelper.setViewHolder(convertView, viewHolder);

                // register the cell with the sip manager
                makeSippable(convertView);
            } else {
                // A reused row already carries its holder from first inflation.
                viewHolder = ViewHelper.getViewHolder(convertView, ViewHolder.class);
                // Detach a reference to this convert view
                final ViewPresenter oldPresenter = ViewPresenter.getViewPresenter(convertView);
                // The presenter that last held this row lets go of it before the row is bound to a
                // different result.
                if (oldPresenter != null) {
                    oldPresenter.detachView(convertView);
                }
            }

            // attach a reference to this convert view
            final PlacePresenter placePresenter = (PlacePresenter) getItem(position);
            // In this branch position is below the list size, so getItem returns a PlacePresenter
            // rather than null.
            final ViewPresenter viewPresenter =
                    placePresenter.getPresenter(PlacePresenter.ViewPresenterType.LIST);
            viewPresenter.attachView(convertView);

            final int selectedIndex = mSearchUIController.getSelectedIndex();
            // Both branches set a background because a reused row may still carry the highlight
            // from an earlier position.
            if (position == selectedIndex) {
                convertView.setBackgroundResource(R.drawable.listview_highlight);
            } else {
                convertView.setBackgroundColor(0);
            }
            addAccessibilityText(viewHolder, position);
        }
        return convertView;
    }

    /**
     * Gives the POI image a description built from a 1-based position and the result count. For
     * example, position 0 of 5 results formats (1, 5).
     */
    private void addAccessibilityText(final ViewHolder viewHolder, final int position) {

        // Cell layouts without a POI image get no description.
        if (viewHolder.mPOIImage != null) {
            final Context context = viewHolder.mPOIImage.getContext();
            MessageFormatter formatter = Required.from(context,
                    MessageFormatter.class);
            final String description =
                    formatter.formatSearchResultPosition(position + 1, mPresenters.size());
            viewHolder.mPOIImage.setContentDescription(description);
        }

    }

    /**
     * Static helper run once per inflated row; it only changes the holder when the text container
     * exists and touch exploration is on.
     */
    private static void tryToShowAccessibilityView(final View textContainer,
            final ViewHolder viewHolder) {
        if (textContainer != null) {
            final Context context = textContainer.getContext();
            if (Accessibility.isTouchExplorationEnabled(context)) {
                viewHolder.mAccessibilityDistanceView =
                        textContainer.findViewById(R.id.search_result_list_item_distance);
                if (viewHolder.mAccessibilityDistanceView != null) {
                    // make this view visible if the layout containing it is displayed
                    viewHolder.mAccessibilityDistanceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public PlacePresenter getPlacePresenter(int index) {
        // Unlike getItem, it has no feedback-row case: an index equal to the list size throws
        // IndexOutOfBoundsException.
        return mPresenters.get(index);
    }

    /**
     * View holder to avoid unnecessary view lookups
     */
    public class ViewHolder {
        public TextView mSearchResultNameView;
        public TextView mSearchResultAddressView;
        public BaseRatingBarView mRatingBar;
        public TextView mPriceView;
        public TextView mSearchResultReviewView;
        public LinearLayout mRatingReviewBarContainer;
        public View mTextContainer;
        /**
         * Set only when touch exploration was on at inflation; null otherwise.
         */
        public View mAccessibilityDistanceView;
        public RefCountingImageView mPOIImage;
    }

    private void makeSippable(View v) {
        // The sip manager is optional, and without it rows are not registered.
        if (mSipManager != null) {
            mSipManager.setSippable(v);
        }
    }
}

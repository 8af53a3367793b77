/*
 * Shows the current search result set as a list, visible only in LIST display mode. A
 * ShowHideMixin hides the view with GONE in all other modes. On attach the fragment registers
 * itself with SearchUIController, and it builds its adapter in onViewCreated. Result-set and
 * selection events go through checkAndSetSelection. That method chooses which presenter to show,
 * keeps the presenters' LIST visibility in step with whether the list is showing, feeds the place
 * presenters to the adapter and applies the list selection. Clicks open a result's details page or
 * go to the feedback row.
 */
package com.amazon.geo.client.maps.search;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsAppActivity;
import com.amazon.geo.client.maps.app.ShowHideMixin;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.view.FeedbackListItem;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.PlacePresenter;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.ThemeUtils;

public class SearchResultsListFragment extends ListFragment implements SearchUIEventsListener {

    // ACF Optional client which will be set up through onAttach
    private SearchResultSipManager mSipManager;

    private SearchUIController mSearchController;
    private SearchResultsListAdapter mAdapter;

    /**
     * The presenter whose place presenters are in the adapter; it is marked LIST-visible only
     * while the list is showing.
     */
    private SearchResultPresenter mCurrentPresenter;

    //do not change this directly. Use checkAndSetSelection
    private int mSelectedIndex = 0;

    private MapsAppActivity mActivity;
    /**
     * The mixin calls these when the view is shown or hidden, keeping presenter visibility and
     * rows in step.
     */
    private final ShowHideMixin.ShowHideMixinClient mHidableClient = new ShowHideMixin.ShowHideMixinClient() {
        @Override
        public void onViewShown() {
            mAdapter.notifyDataSetChanged();
            // A null presenter reapplies the stored selection without switching the data set.
            checkAndSetSelection(mSelectedIndex, null);
            if (mCurrentPresenter != null) {
                mCurrentPresenter.setPresenterTypeVisible(PlacePresenter.ViewPresenterType.LIST, true);
            }
        }

        @Override
        public void onViewHidden() {
            // Once the list is hidden, the current presenter is told its LIST views are no longer
            // visible.
            if (mCurrentPresenter != null) {
                mCurrentPresenter.setPresenterTypeVisible(PlacePresenter.ViewPresenterType.LIST, false);
            }
        }

        @Override
        public View getView() {
            return SearchResultsListFragment.this.getView();
        }
    };

    /**
     * GONE is the visibility used when hidden, so the list takes no layout space.
     */
    private final ShowHideMixin mHidable = new ShowHideMixin(mHidableClient, View.GONE);

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host must be a MapsAppActivity; the cast throws ClassCastException otherwise.
        mActivity = (MapsAppActivity) activity;

        mSearchController = Required.from(mActivity, SearchUIController.class);
        mSearchController.addListener(this);

        mSipManager = Optional.from(mActivity, SearchResultSipManager.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResourceId = ThemeUtils.getOptionalResourceId(getActivity(), R.attr.search_result_list_fragment_layout, R.layout.search_result_list_fragment);
        return inflater.inflate(layoutResourceId, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        int resourceId = ThemeUtils.getOptionalResourceId(getActivity(), R.attr.search_result_list_item_layout, R.layout.search_result_list_item);

        // The adapter exists only from here on. A result or selection event delivered before this
        // point fails the state check in checkAndSetSelection.
        mAdapter = new SearchResultsListAdapter(mActivity, resourceId);
        setListAdapter(mAdapter);
        if (mSipManager != null) {
            // register the list view for the context menu
            mSipManager.registerForContextMenu(view);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs shown or hidden state with the controller's current mode on every resume.
        onDisplayModeChange(mSearchController.getDisplayMode());
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The feedback row's item is null, so it fails the PlacePresenter test and falls through
        // to the view check.
        final Object item = listView.getItemAtPosition(position);

        if (item instanceof PlacePresenter) {
            // Open the details page
            final PlacePresenter placePresenter = ((PlacePresenter) item);
            placePresenter.openDetailsPage();
        } else if (view instanceof FeedbackListItem) {
            final FeedbackListItem feedback = ((FeedbackListItem) view);
            feedback.handleClick();
        }
    }

    @Override
    public void onDisplayModeChange(final DisplayMode mode) {
        if (isDisplayed(mode)) {
            mHidable.show();
        } else {
            mHidable.hide();
        }
    }

    private static boolean isDisplayed(final DisplayMode mode) {
        // LIST is the only mode that shows the list.
        return (mode == DisplayMode.LIST);
    }

    @Override
    public void onResultSetChange(final SearchResultPresenter resultPresenter,
            final int index,
            final boolean isNewSet) {
        // A null result presenter throws IllegalArgumentException.
        Preconditions.checkArgument(resultPresenter != null, "resultPresenter cannot be null");
        checkAndSetSelection(index, resultPresenter);
    }

    @Override
    public void onSelectedIndexChange(final int index) {
        checkAndSetSelection(index, null);
    }

    private void checkAndSetSelection(final int newIndex,
            SearchResultPresenter presenter) {
        // If no QUERY set exists, or the incoming set is itself QUERY, the new set is used with
        // the given index. For example, a PLACE-type set with index 2 and no QUERY set selects row
        // 2.
        if (presenter != null
                && mSearchController.getSearchResultPresenter(SearchType.QUERY) != null
                && !SearchType.QUERY.equals(presenter.getSearchType())) {
            //a query result set exists, so the list keeps showing it, without a selection
            mSelectedIndex = -1; //no selection
            presenter = mSearchController.getSearchResultPresenter(SearchType.QUERY);
        } else {
            mSelectedIndex = newIndex;
        }
        Preconditions.checkState(mAdapter != null, "mAdapter cannot be null");

        if (presenter != null) {
            // The comparison is by reference; resending the same presenter only reloads the
            // adapter data.
            if (mCurrentPresenter != presenter) {
                //Notify the old and new presenters of changes in PVT visibility (new data set)
                if (mCurrentPresenter != null) {
                    mCurrentPresenter.setPresenterTypeVisible(PlacePresenter.ViewPresenterType.LIST, false);
                }
                // A presenter that arrives while the list is hidden is marked visible later, by
                // onViewShown.
                if (mHidable.isShowing()) {
                    //mark presenter visible for PVT
                    presenter.setPresenterTypeVisible(PlacePresenter.ViewPresenterType.LIST, true);
                }
                mCurrentPresenter = presenter;
            }

            // The adapter is reloaded even for an unchanged presenter, so changes to its place
            // presenters appear.
            mAdapter.setPresenters(presenter.getPlacePresenters());
        }
        // Runs even when presenter is null (selection-only events), and may pass -1 when the QUERY
        // set was kept.
        setSelection(mSelectedIndex);
    }
}

/*
 * Connects search UI events to a pin overlay. Display-mode changes turn flag behavior on or off
 * and clear, deselect or select pins. A new result set installs a tap listener, places the pins,
 * and inflates a flag view for each pin presenter that has none. Selection changes select the
 * matching pin. Pin and flag taps are routed back to the SearchUIController. Whether flags stay
 * visible is read from resources once, in the constructor, and applied after each pin set is
 * placed.
 */
package com.amazon.geo.client.maps.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.search.presentation.ViewPresenter;
import com.amazon.geo.client.maps.util.widget.BaseRatingBarView;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.renderer.interactivity.OnPinTapListener;
import com.amazon.geo.client.renderer.interactivity.PinOverlayView;
import com.amazon.geo.client.renderer.interactivity.Pinnable;

import java.util.List;

/**
 * Glue between search overlay and the Pin Overlay
 */
public class SearchPinOverlayListener implements SearchUIEventsListener {
    private final Context mContext;
    private final SearchUIController mSearchUIController;
    private final PinOverlayView mPinOverlay;
    /**
     * Set only in the constructor; when true, every placed pin set has all its flags made visible.
     */
    private boolean mSearchFlagsAlwaysShowing;

    /**
     * Class constructor
     */
    public SearchPinOverlayListener(final SearchUIController searchController,
            final PinOverlayView pinOverlayView) {
        mContext = searchController.getActivityContext();
        mSearchUIController = searchController;
        mPinOverlay = pinOverlayView;
        final MapsResources res =
                Required.from(searchController.getActivityContext(), MapsResources.class);
        mSearchFlagsAlwaysShowing = res.getBoolean(R.string.search_flags_always_showing);
    }

    @Override
    public void onDisplayModeChange(final DisplayMode mode) {
        // Flag behavior is off in detail mode and on in every other mode.
        mPinOverlay.setFlagBehaviorEnabled(!mode.isDetail());
        switch (mode) {
            case EMPTY:
            case HIDE_ALL:
                mPinOverlay.removePins();
                break;
            case PINS:
                mPinOverlay.deselectPin();
                break;
            case BROWSE:
            case DETAIL:
                // The controller's index is selected only when the overlay has no selection
                // (negative index), so an existing pin selection survives a move between BROWSE
                // and DETAIL.
                if (mPinOverlay.getCurrentSelectedPinIndex() < 0) {
                    mPinOverlay.selectPin(
                            mSearchUIController.getSelectedIndex());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResultSetChange(final SearchResultPresenter resultPresenter, final int index,
            boolean isNewSet) {
        final SearchResultPresenter presenter = resultPresenter;
        final boolean autoZoom = isNewSet;
        // Every new result set starts with flags hidden; they are shown again further down only
        // when the always-showing setting is on.
        mPinOverlay.setAllFlagsVisible(false);
        // The anonymous listener captures this presenter, so taps report the search type of the
        // set it was created for, even if later sets arrive.
        final OnPinTapListener pinTapListener = new OnPinTapListener() {
            @Override
            public void onPinTapped(int index) {

                // Don't allow users to tap pins when they are hidden
                final DisplayMode currentMode = mSearchUIController.getDisplayMode();
                // Taps are ignored while pins are hidden (HIDE_ALL or HIDE_CHROME).
                if (currentMode == DisplayMode.HIDE_ALL || currentMode == DisplayMode.HIDE_CHROME) {
                    return;
                }

                // Pin taps reach the controller only while it still has an active search.
                if (mSearchUIController.hasActiveSearch()) {
                    mSearchUIController.onPinTapped(presenter.getSearchType(), index);
                }
            }

            @Override
            public void onFlagTapped(int index) {
                mSearchUIController.onFlagTapped(index);
            }
        };
        // The listener is keyed by the search type's string, the same key later passed to setPins.
        mPinOverlay.setPinTapListener(pinTapListener, presenter.getSearchType().toString());

        final List<Pinnable> pins = resultPresenter.getPinnables();
        final SearchType searchType = presenter.getSearchType();
        // For search types that do not display pins, nothing below runs: no pins are placed, no
        // flags are shown and the index is not selected, although the tap listener is still
        // installed.
        if (searchType.displaysPins()) {
            mPinOverlay.setPins(pins, searchType, PinOverlayView.NORMAL_PIN_SCALE, true, searchType.toString(), autoZoom);

            for (Pinnable pin : pins) {
                // Each Pinnable must also be a ViewPresenter; the cast throws ClassCastException
                // otherwise.
                final ViewPresenter viewPresenter = (ViewPresenter) pin;
                // Only presenters without a view get a new flag, so a presenter that already has a
                // view attached keeps it across result sets.
                if (viewPresenter != null && viewPresenter.getView() == null) {
                    final View view = LayoutInflater.from(mContext).inflate(R.layout.pin_flag, null);
                    final ViewHolder holder = new ViewHolder();

                    holder.mTextContainer = view.findViewById(R.id.searchResultListItemDetails);
                    holder.mSearchResultNameView = (TextView) view.findViewById(R.id.nameText);
                    holder.mRatingBar = (BaseRatingBarView) view.findViewById(R.id.ratingBar);
                    holder.mSearchResultReviewView = (TextView) view.findViewById(R.id.ratingText);
                    holder.mRatingReviewBarContainer =
                            (LinearLayout) view.findViewById(R.id.ratingContainer);

                    // The holder is stored on the view and linked to its presenter before
                    // attachView hands the view to that presenter.
                    ViewHelper.setViewHolder(view, holder);
                    holder.mViewPresenter = viewPresenter;
                    viewPresenter.attachView(view);
                }
            }
            if (mSearchFlagsAlwaysShowing) {
                mPinOverlay.setAllFlagsVisible(true);
            }
            // A negative index means no selection, so the pins are left unselected.
            if (index >= 0) {
                mPinOverlay.selectPin(index);
            }
        }
    }

    @Override
    public void onSelectedIndexChange(int index) {
        mPinOverlay.selectPin(index);
    }

    /**
     * View holder to avoid unnecessary view lookups
     */
    public class ViewHolder {
        public TextView mSearchResultNameView;
        public BaseRatingBarView mRatingBar;
        public TextView mSearchResultReviewView;
        public LinearLayout mRatingReviewBarContainer;
        public View mTextContainer;
        /**
         * Back reference to the presenter the flag view was attached to.
         */
        public ViewPresenter mViewPresenter;
    }
}

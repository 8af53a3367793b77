package com.amazon.geo.client.maps.search;

import android.app.Activity;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.app.ShowHideMixin;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.presentation.PlacePresenter;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.search.presentation.ViewPresenter;
import com.amazon.geo.client.maps.settings.MapsSettings;
import com.amazon.geo.client.maps.util.MetricSystem;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.maps.util.widget.GalleryView;
import com.amazon.geo.client.maps.util.widget.SlidingDrawer;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.maps.util.widget.ViewHolder;

/**
 * UI container for holding the search results.
 */
public class SearchResultsSliderFragment extends Fragment implements SearchUIEventsListener,
        GalleryView.OnAccessibleItemSelectedListener {
    /** The bundle key for the current drawer state. */
    private static final String STATE_KEY_DRAWER_STATE =
            "SearchResultsSliderFragment_DrawerState";

    /** The bundle key for the index of the selected result. */
    private static final String STATE_KEY_SELECTED_INDEX =
            "SearchResultsSliderFragment_SelectedIndex";

    /** The GalleryView that shows the results. */
    private GalleryView mGalleryView;

    /** The maps activity which created this fragment. */
    private ActivityComponent mMapActivity;

    private SearchUIController mSearchController;

    /** The list adapter which populates the gallery view. */
    private SearchResultsSliderAdapter mListAdapter;

    /** The drawer state. Default to CLOSED */
    private SlidingDrawer.DrawerState mDrawerState = SlidingDrawer.DrawerState.CLOSED;

    /** The current SearchResultPresenter. Used to toggle the slider visibility. */
    private SearchResultPresenter mCurrentPresenter;

    /** Current metrics system used to calculate the distances. */
    private MetricSystem mSaveSettingsState = null;

    /** Listener which selects the search result when a gallery item gets selected. */
    private final AdapterView.OnItemSelectedListener mOnItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View selectedView, int position,
                long id) {
            // A gallery selection is forwarded to the controller, which owns the selected-result
            // state.
            mSearchController.selectSearchResult(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapter) {
        }
    };


    /**
     * The mixin client for showing and hiding this fragment.
     */
    private final ShowHideMixin.ShowHideMixinClient mHidableClient = new ShowHideMixin.ShowHideMixinClient() {
        @Override
        public void onViewShown() {
            // mCurrentPresenter stays null until the first result set arrives.
            if (mCurrentPresenter != null) {
                mCurrentPresenter.setPresenterTypeVisible(PlacePresenter.ViewPresenterType.SLIDER, true);
            }
        }

        @Override
        public void onViewHidden() {
            if (mCurrentPresenter != null) {
                mCurrentPresenter.setPresenterTypeVisible(PlacePresenter.ViewPresenterType.SLIDER, false);
            }
        }

        @Override
        public View getView() {
            return SearchResultsSliderFragment.this.getView();
        }
    };

    /**
     * The fragment's view is set to GONE while hidden.
     */
    private final ShowHideMixin mHidable = new ShowHideMixin(mHidableClient,
            View.GONE);

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // mMapActivity is set only for an ActivityComponent. Without it, onViewCreated builds
        // neither the gallery nor the adapter.
        if (activity instanceof ActivityComponent) {
            mMapActivity = Optional.from(activity, ActivityComponent.class);
        }
        // The controller must exist. This fragment registers for display-mode, result-set and
        // selection events.
        mSearchController = Required.from(activity, SearchUIController.class);
        mSearchController.addListener(this);

        // Setup the animation
        MapsResources res = Required.from(activity, MapsResources.class);
        Animation animationShow = AnimationUtils.loadAnimation(activity, R.anim.slide_up_in);
        Animation animationHide = AnimationUtils.loadAnimation(activity, R.anim.slide_down_out);
        // The durations come from integer resources and replace any duration set in the animation
        // files.
        animationShow.setDuration(res
                .getInteger(R.integer.galleryview_slidershow_animation_duration));
        animationHide.setDuration(res
                .getInteger(R.integer.galleryview_sliderhide_animation_duration));
        mHidable.setAnimations(animationShow, animationHide);
    }

    @Override
    public void onDetach() {
        if (mSearchController != null) {
            mSearchController.removeListener(this);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstance) {
        final int layout = R.layout.search_result_gallery_view;

        return TouchInterceptorFrameLayout.wrap(layout, container, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mMapActivity != null) {
            mGalleryView = MissingViewException.findViewByIdOrThrow(view,
                    R.id.search_result_gallery_view, GalleryView.class);

            // Find the current selection to bring up, as previously shown.
            SlidingDrawer.DrawerState initialDrawerState = SlidingDrawer.DrawerState.CLOSED;
            int startingIndex = 0;
            if (savedInstanceState != null) {
                startingIndex =
                        savedInstanceState.getInt(STATE_KEY_SELECTED_INDEX, 0);
                // A negative saved index, such as INVALID_POSITION saved when nothing was
                // selected, is clamped to 0.
                startingIndex = startingIndex > 0 ? startingIndex : 0;
                // If no state was saved, the drawer starts CLOSED.
                initialDrawerState = SlidingDrawer.DrawerState.SERIALIZER.deserialize(
                        savedInstanceState.getString(STATE_KEY_DRAWER_STATE,
                                SlidingDrawer.DrawerState.CLOSED.name()));
            }

            // Make sure our default state is correctly saved
            mDrawerState = initialDrawerState;

            // Create the adapter.
            mListAdapter =
                    new SearchResultsSliderAdapter(initialDrawerState,
                            new SlidingDrawerListener(), getActivity());
            // The gallery opens at the restored index.
            mGalleryView.setAdapter(mListAdapter, startingIndex);
            mGalleryView.setOnItemSelectedListener(mOnItemSelectedListener);
            mGalleryView.setOnAccessibleItemSelectedListener(this);

            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This may be INVALID_POSITION (-1) when nothing is selected; onViewCreated clamps it on
        // restore.
        outState.putInt(STATE_KEY_SELECTED_INDEX, getCurrentSelection());
        outState.putString(STATE_KEY_DRAWER_STATE, mListAdapter
                .getDrawerState().name());
        super.onSaveInstanceState(outState);
    }

    /**
     * For CLOSED, OPEN_PARTIAL, and OPEN_FULL, set the mDrawerState and update
     * the property sheet in the gallery to the specified state.
     *
     * @param state
     *            Requested DrawerState {CLOSED, OPEN_FULL, OPEN_PARTIAL}
     * @param shouldAnimate
     *            true if the state change should be animated.
     */
    private void updateDrawerState(final SlidingDrawer.DrawerState state,
            final boolean shouldAnimate) {
        // Update our clickstream details
        switch (state) {
        // The action is logged for every request, including those that do not change the state.
        case OPEN_FULL:
            Clickstream.logAction(A9Actions.PROPERTY_SHEET_OPENED_FULL);
            break;
        case OPEN_PARTIAL:
            Clickstream.logAction(A9Actions.PROPERTY_SHEET_OPENED_PARTIAL);
            break;
        case CLOSED:
            Clickstream.logAction(A9Actions.PROPERTY_SHEET_CLOSED);
            break;
        default:
            // We only care about the three above states being set the set the
            // apropos clickstream detail.
            break;
        }

        // Cache the requested state and propagates the state to all properties
        mDrawerState = state;
        // A request for the state the adapter already has is ignored, so the drawers are not
        // animated or reset a second time. mDrawerState is updated either way.
        if (null != mListAdapter && mListAdapter.getDrawerState() != state) {
            // Update all the views because there is stateless coupling between
            // the sliding drawers
            mListAdapter.setDrawerState(state);
            if (null != mGalleryView) {
                // Update all the views in the gallerview
                for (int i = 0; i < mGalleryView.getChildCount(); i++) {
                    // Every child of the gallery is a property sheet.
                    SlidingDrawer propertySheet =
                            (SlidingDrawer)mGalleryView.getChildAt(i);
                    // Only the attached children are updated here. Drawers bound later get the
                    // state from the adapter in getView.
                    if (shouldAnimate) {
                        propertySheet.animate(state);
                    } else {
                        propertySheet.setDrawerState(state);
                    }
                }
            }
        }
    }

    /**
     * Gets the index of the current selected item.
     *
     * @return The position of the selected item in the gallery.
     */
    public int getCurrentSelection() {
        return mGalleryView.getSelectedItemPosition();
    }

    @Override
    public void onDisplayModeChange(DisplayMode mode) {
        final boolean shouldDisplay = isDisplayed(mode);
        boolean animate = true;
        if (shouldDisplay) {
            // The slider snaps back to its state when it reappears, without animating.
            mHidable.show();
            //don't animate on the way back
            animate = false;
        } else if (!mode.equals(DisplayMode.HIDE_ALL) && !mode.equals(DisplayMode.PINS)) {
            // HIDE_ALL and PINS do not call hide(); they take the animate(false) branch below.
            mHidable.hide();
        } else {
            mHidable.animate(false);
        }
        // Modes other than these three leave the drawer state as it is.
        switch (mode) {
            case BROWSE:
                // We are in browse mode we want to close the drawer
                updateDrawerState(SlidingDrawer.DrawerState.CLOSED, animate);
                break;
            case DETAIL:
                // We are in detail mode we want it partially open
                updateDrawerState(SlidingDrawer.DrawerState.OPEN_PARTIAL, animate);
                break;
            case DETAIL_FULL:
                // We are in full detail mode we want it fully open
                updateDrawerState(SlidingDrawer.DrawerState.OPEN_FULL, animate);
                break;
            default:
                // Do nothing we do not now what mode to use.
                break;
        }
    }

    @Override
    public void onResultSetChange(final SearchResultPresenter resultPresenter, int selection,
            boolean isNewSet) {
        // A null result set is rejected; the message records the selection and whether the set was
        // new.
        if (resultPresenter == null) {
            throw new IllegalArgumentException(
                    "SearchResultPresenter was null. " +
                    "Attempting to change to result set " + selection +
                    " which is " + (isNewSet ? "" : "not ") + "a new set");
        }

        // The previous result set's sliders are hidden before the new set takes over.
        if (mCurrentPresenter != null) {
            mCurrentPresenter.setPresenterTypeVisible(PlacePresenter.ViewPresenterType.SLIDER, false);
        }

        // Animation listeners are added for the new set. The one-shot observer below removes them
        // on the next data change.
        for (PlacePresenter pp : resultPresenter.getPlacePresenters()) {
            ViewPresenter sliderPresenter = pp
                    .getPresenter(PlacePresenter.ViewPresenterType.SLIDER);
            if (sliderPresenter instanceof GalleryView.OnAnimationListener) {
                mGalleryView
                        .addAnimationListener((GalleryView.OnAnimationListener) sliderPresenter);
            }
        }

        mCurrentPresenter = resultPresenter;

        // The new set is made visible only if the fragment is currently showing.
        if (mHidable.isShowing()) {
            mCurrentPresenter.setPresenterTypeVisible(PlacePresenter.ViewPresenterType.SLIDER, true);
        }

        // This must run before the observer is registered. Otherwise the notifyDataSetChanged
        // inside setPresenters would fire it at once and remove the listeners just added.
        mListAdapter.setPresenters(resultPresenter.getPlacePresenters());

        // Remove the animation listeners of this result set once the data changes again
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (PlacePresenter pp : resultPresenter.getPlacePresenters()) {
                    ViewPresenter sliderPresenter = pp
                            .getPresenter(PlacePresenter.ViewPresenterType.SLIDER);
                    if (sliderPresenter instanceof GalleryView.OnAnimationListener) {
                        mGalleryView
                                .removeAnimationListener((GalleryView.OnAnimationListener) sliderPresenter);
                    }
                }
                // The observer unregisters itself, so it runs at most once for each result set.
                mListAdapter.unregisterDataSetObserver(this);
            }

            @Override
            public void onInvalidated() {
                // Invalidation cleans up the same way as a change.
                onChanged();
            }
        });

        // The selection is logged before the gallery moves to it.
        logSelectionChanged(selection);
        mGalleryView.jumpToSilent(selection);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGalleryView != null) {
            MetricSystem currentState = MapsSettings.getDistanceUnitSystem(
                    getActivity().getApplicationContext());
            final int currentIndex = mGalleryView.getSelectedItemPosition();
            // The gallery is refreshed only when the distance unit has changed since the last
            // refresh. mSaveSettingsState starts null, so the first resume with a selection always
            // refreshes. With no selection the saved unit is not updated, so the next resume
            // checks again.
            if ((currentState != mSaveSettingsState) &&
                (currentIndex != AdapterView.INVALID_POSITION)) {
                    // Update the view if settings changed.
                    mGalleryView.jumpToSilent(currentIndex);
                    mSaveSettingsState = currentState;
            }
        }
    }

    @Override
    public void onSelectedIndexChange(int selection) {
        logSelectionChanged(selection);
        // The gallery moves only if it is not already at the requested index.
        if (mGalleryView.getSelectedItemPosition() != selection) {
            mGalleryView.jumpToSilent(selection);
        }
    }

    /**
     * Helper function to check if a DisplayMode should display.
     *
     * @param mode The DisplayMode to check.
     * @return Whether this display mode should display the sliders.
     */
    private static boolean isDisplayed(DisplayMode mode) {
        // Only BROWSE, DETAIL and DETAIL_FULL show the sliders.
        switch (mode) {
            case BROWSE:
            case DETAIL:
            case DETAIL_FULL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Logs the clickstream action that the selection changed. Called from any UI change events.
     *
     * @param selection
     *            The currently selected item
     */
    private void logSelectionChanged(int selection) {
        // Log clickstream
        if (selection > -1 && selection < mListAdapter.getCount()) {
            // The bounds check above drops -1 and any index past the end, so this lookup cannot go
            // out of range.
            Clickstream.logSelectionChanged(mListAdapter.getPlacePresenter(selection).getPlace(), selection);
        }
    }

    /**
     * Hook method to make myView accessible and unaccessible relative to the currently selected
     * View for TalkBack gallery view swiping.
     *
     * @param view
     *            The view to adjust
     * @param importance
     *            The accessibility state of this view
     * @return The handle of the view, or null if there is none.
     */
    private static View makeViewAccessible(View view, int importance) {
        View handle = null;
        // A neighbour is null at either end of the gallery and is skipped.
        if (view != null) {
            // Apply the importance to the position, handle and directions views
            ViewHolder holder = ViewHelper.getViewHolder(view, ViewHolder.class);
            handle = holder.findView(R.id.handle);
            View positionContent = holder.findView(R.id.poiResultPosition);
            View distanceDetails = holder.findView(R.id.directionsButtonCd);
            View directionsButton = holder.findView(R.id.directionsButton);

            if (positionContent != null) {
                Accessibility.setImportantForAccessibility(positionContent, importance);
            }

            if (handle != null) {
                Accessibility.setImportantForAccessibility(handle, importance);
            }

            if (distanceDetails != null) {
                Accessibility.setImportantForAccessibility(distanceDetails, importance);
            }

            if (directionsButton != null) {
                Accessibility.setImportantForAccessibility(directionsButton, importance);
            }
        }
        return handle;
    }

    @Override
    public void onAccessibleItemSelected(View selectedView,
            View previousView, View nextView) {
        // The selected card's views are exposed and both neighbours are hidden, so TalkBack reads
        // only the current card while swiping.
        View handle = makeViewAccessible(selectedView, Accessibility.IMPORTANT_FOR_ACCESSIBILITY_YES);
        makeViewAccessible(previousView, Accessibility.IMPORTANT_FOR_ACCESSIBILITY_NO);
        makeViewAccessible(nextView, Accessibility.IMPORTANT_FOR_ACCESSIBILITY_NO);

        if (handle != null) {
            // Give focus to the handle of the drawer
            handle.setFocusable(true);
            handle.setFocusableInTouchMode(true);
            handle.requestFocus();
        }
    }

    /**
     * One instance is passed to each adapter and shared by all of its drawers.
     */
    class SlidingDrawerListener implements SlidingDrawer.DrawerStateChangeListener,
            SlidingDrawer.OnDrawerScrollListener, View.OnLayoutChangeListener {

        @Override
        public void onDrawerStateChanged(final SlidingDrawer.DrawerState newState,
                final SlidingDrawer initiator) {
            // Make sure that the state which calling is ready before
            // propagation
            if (!mHidable.isShowing() || initiator != mGalleryView.getSelectedView()) {
                // We are done we do not care about third party drawers
                return;
            }

            // Let our camera handle the adjustment to show the Pin on screen
            mSearchController
                    .getCameraController()
                    .setLabelOffsetDetail(
                            (short)initiator
                                    .getHeightForState(SlidingDrawer.DrawerState.OPEN_PARTIAL));

            // The previous state is captured before it is overwritten, because the stack changes
            // below depend on which transition happened.
            final SlidingDrawer.DrawerState prevState = mDrawerState;
            mDrawerState = newState;
            // An unchanged state leaves the display-mode stack alone but still ends the transition
            // below.
            if (prevState != newState) {
                // Update the application's root display mode
                switch (newState) {
                case OPEN_PARTIAL:
                    if (prevState == SlidingDrawer.DrawerState.OPEN_FULL) {
                        // If going from full to partial; replace the top of
                        // stack.
                        mSearchController.popRootStateBackToAndReplace(
                                DisplayMode.DETAIL_FULL.toURI(),
                                DisplayMode.DETAIL.toURI());
                    } else {
                        // Otherwise just set the stack.
                        mSearchController
                                .pushDisplayMode(DisplayMode.DETAIL);
                    }
                    break;
                case OPEN_FULL:
                    if (prevState == SlidingDrawer.DrawerState.OPEN_PARTIAL) {
                        // If going from partial to full; replace the top of
                        // the stack.
                        mSearchController.popRootStateBackToAndReplace(
                                DisplayMode.DETAIL.toURI(),
                                DisplayMode.DETAIL_FULL.toURI());
                    } else {
                        // Otherwise just set the stack.
                        mSearchController
                                .pushDisplayMode(DisplayMode.DETAIL_FULL);
                    }
                    break;
                default:
                    // Any other new state, such as CLOSED, pops back to BROWSE.
                    mSearchController.popDisplayModeTo(DisplayMode.BROWSE);
                    break;
                }
            }

            // We are done with the transition
            mSearchController.endDisplayModeTransition();
        }

        @Override
        public void onScrollStarted() {
            // Scrolling from an open drawer starts a transition toward BROWSE, and from a closed
            // one toward DETAIL. onDrawerStateChanged ends it, but not when it returns early.
            if (mDrawerState != SlidingDrawer.DrawerState.CLOSED) {
                mSearchController
                        .beginDisplayModeTransition(DisplayMode.BROWSE);
            } else {
                mSearchController
                        .beginDisplayModeTransition(DisplayMode.DETAIL);
            }
        }

        @Override
        public void onScrollEnded() {
            // Ignore
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right,
                int bottom, int oldLeft, int oldTop, int oldRight,
                int oldBottom) {
            if (view instanceof SlidingDrawer) {
                // The height is narrowed to short, so only heights up to 32767 pass through
                // unchanged.
                mSearchController
                        .getCameraController()
                        .setLabelOffsetDetail(
                                (short)((SlidingDrawer)view)
                                        .getHeightForState(SlidingDrawer.DrawerState.OPEN_PARTIAL));
            }
        }
    }
}

/*
 * Runs a two-step tutorial over the search results gallery: first a left/right swipe prompt, then
 * a swipe-up prompt. One inner listener gets search selection changes, gallery layout changes and
 * draw callbacks. A selection change re-resolves the highlighted drawer handle and ends the swipe
 * step. Draw and layout callbacks invalidate the controller's presenter so the overlay keeps
 * tracking the gallery. The gallery, drawer, handle and index fields are shared by the story
 * hooks, the listener and both presentations, so onStoryStart must set mGalleryView before any
 * highlight lookup, and onStoryComplete detaches every listener.
 */
package com.amazon.geo.client.maps.firstrun.tutorial;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.DisplayMode;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.util.widget.DrawListener;
import com.amazon.geo.client.maps.util.widget.GalleryView;
import com.amazon.geo.client.maps.util.widget.SlidingDrawer;
import com.amazon.geo.client.renderer.interactivity.PinOverlayView;

import java.util.ArrayList;
import java.util.List;

public class SearchTutorialStory extends TutorialStory {

    /**
     * Presentation names are part of the controller's completion preference key, and
     * verifyPresentationRequirements and onSelectedIndexChange compare against the swipe name.
     */
    private static final String GALLERY_SWIPE_PRESENTATION_NAME = "SearchGallerySwipe";
    private static final String GALLERY_OPEN_PRESENTATION_NAME = "SearchGalleryOpen";

    private static final int GALLERY_SWIPE_PRESENTATION_VERSION = 0;
    private static final int GALLERY_OPEN_PRESENTATION_VERSION = 0;

    private GalleryView mGalleryView;
    private View mHighlightedView;
    private SlidingDrawer mSelectedView;
    
    /**
     * Last selected index seen, so repeated notifications carrying the same index are ignored.
     */
    private int mSelectedIndex;

    /**
     * A single instance serves all three listener interfaces, so the same reference can be added
     * and later removed from each source.
     */
    private final SearchEventsListener mListener = new SearchEventsListener();

    @Override
    public List<TutorialPresentation> getPresentations() {
        // List order is the order the controller queues presentations under a shared trigger
        // state, so the swipe step comes before the open step.
        List<TutorialPresentation> presentations = new ArrayList<TutorialPresentation>(2);

        presentations.add(new SearchGalleryPresentation(GALLERY_SWIPE_PRESENTATION_NAME,
                DisplayMode.BROWSE, 4,
                R.string.tutorial_swipe_left_right_title,
                R.string.tutorial_swipe_left_right_subtitle, false,
                GALLERY_SWIPE_PRESENTATION_VERSION));

        presentations.add(new SearchGalleryPresentation(GALLERY_OPEN_PRESENTATION_NAME,
                DisplayMode.BROWSE, 8,
                R.string.tutorial_swipe_up_title,
                R.string.tutorial_swipe_up_subtitle, true,
                GALLERY_OPEN_PRESENTATION_VERSION));

        return presentations;
    }

    @Override
    public boolean verifyPresentationRequirements(TutorialController controller,
            TutorialPresentation presentation) {

        // Only the swipe presentation has a requirement; any other presentation passes.
        boolean result = true;
        Context context = controller.getActivityContext();
        SearchUIController searchController = Required.from(context, SearchUIController.class);

        if (presentation.getName().equals(GALLERY_SWIPE_PRESENTATION_NAME)) {
            final SearchType searchType = searchController.getCurrentResultSetType();
            final SearchResultPresenter presenter = searchController
                    .getSearchResultPresenter(searchType);

            // Swiping needs a second result to move to, so with no presenter, or with 0 or 1
            // results, this returns false and the controller keeps the presentation queued and
            // tries the next one.
            result = (presenter != null && presenter.getSearchResult().size() > 1);
        }

        return result;
    }

    @Override
    public void onStoryStart(TutorialController controller, TutorialPresentation presentation) {
        Context activity = controller.getActivityContext();

        SearchUIController searchController = Required.from(activity, SearchUIController.class);
        searchController.addListener(mListener);
        // Snapshot the index so that a later change notification reporting this same index does
        // not count as a swipe.
        mSelectedIndex = searchController.getSelectedIndex();
        mGalleryView = MissingViewException.findViewByIdOrThrow(searchController.getActivityContext(),
                R.id.search_result_gallery_view, GalleryView.class);
        mGalleryView.addDrawListener(mListener);
        mGalleryView.addOnLayoutChangeListener(mListener);

        PinOverlayView pinOverlay = Required.from(activity, PinOverlayView.class);
        // Pin flag behavior stays off for the whole story; onStoryComplete turns it back on.
        pinOverlay.setFlagBehaviorEnabled(false);
    }

    @Override
    public void onNextPresentation(TutorialPresentation presentation) {
        // Clearing the handle makes getHighlightedView resolve it again for the new presentation,
        // and the old drawer stops forwarding draws.
        mHighlightedView = null;
        if (mSelectedView != null) {
            mSelectedView.removeDrawListener(mListener);
            mSelectedView = null;
        }
        final SearchUIController searchController = Required.from(getContext(),
                SearchUIController.class);

        // Re-snapshot so only selection changes made during the new presentation are compared.
        mSelectedIndex = searchController.getSelectedIndex();
    }

    @Override
    public void onStoryComplete() {
        final SearchUIController searchController = Required.from(getContext(),
                SearchUIController.class);
        searchController.removeListener(mListener);
        mGalleryView.removeDrawListener(mListener);
        mGalleryView.removeOnLayoutChangeListener(mListener);
        mGalleryView = null;
        mHighlightedView = null;
        if (mSelectedView != null) {
            mSelectedView.removeDrawListener(mListener);
            mSelectedView = null;
        }
        // Flag behavior is restored only when the search UI is not in a detail display mode.
        if (!searchController.getDisplayMode().isDetail()) {
            final PinOverlayView pinOverlay = Required.from(getController().getActivityContext(),
                    PinOverlayView.class);
            pinOverlay.setFlagBehaviorEnabled(true);
        }
    }

    /**
     * Keeps the draw listener on exactly one drawer: the gallery's current selected view. If that
     * view is unchanged nothing happens; if it is not a SlidingDrawer (including null), both the
     * drawer and its handle are cleared so nothing is highlighted.
     */
    private void updateHighlightedView() {
        View view = mGalleryView.getSelectedView();
        if (view != mSelectedView) {
            if (mSelectedView != null) {
                mSelectedView.removeDrawListener(mListener);
            }
            if (view instanceof SlidingDrawer) {
                mSelectedView = (SlidingDrawer) view;
                mHighlightedView = view.findViewById(R.id.handle);
                mSelectedView.addDrawListener(mListener);
            } else {
                mHighlightedView = null;
                mSelectedView = null;
            }
        }
    }

    private class SearchEventsListener implements SearchUIEventsListener, DrawListener,
            View.OnLayoutChangeListener {

        @Override
        public void onDisplayModeChange(DisplayMode displayMode) {
            // ignored
        }

        @Override
        public void onResultSetChange(SearchResultPresenter searchResultPresenter,
                int selectedIndex, boolean viewMovedAtPosition) {
            // ignored
        }

        @Override
        public void onSelectedIndexChange(int newSelectedIndex) {
            // Only a real index change counts, e.g. a snapshot of 2 and a notification of 2 is
            // ignored, while 3 updates the snapshot and the highlight.
            if (newSelectedIndex != mSelectedIndex) {
                mSelectedIndex = newSelectedIndex;
                updateHighlightedView();

                TutorialPresentation current = getController().getActivePresentation();
                if (current != null) {
                    // Only the swipe step is ended by a selection change; finishing it makes the
                    // controller re-handle the same trigger state and move on to the next queued
                    // presentation.
                    if (current.getName().equals(GALLERY_SWIPE_PRESENTATION_NAME)) {
                        getController().finishActivePresentation();
                    }
                }
            }
        }

        @Override
        public void onDraw() {
            // Drawer redraws, such as while it slides, invalidate the presenter so the highlight
            // follows the handle.
            getController().getPresenter().invalidate();
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                int oldTop, int oldRight, int oldBottom) {
            // A gallery relayout can change which child is selected, so the handle is resolved
            // again before redrawing.
            updateHighlightedView();
            getController().getPresenter().invalidate();
        }

    }

    private class SearchGalleryPresentation extends TutorialPresentation {

        private final int mTitleId;
        private final int mSubtitleId;

        public SearchGalleryPresentation(String name, DisplayMode displayMode,
                int allowedGestures, int titleId, int subtitleId, boolean fadeOnScroll, int version) {
            super(name, displayMode.toURI(), allowedGestures,
                    R.id.fragment_search_gallery, R.layout.tutorial_search_gallery, true,
                    fadeOnScroll, version);
            mTitleId = titleId;
            mSubtitleId = subtitleId;
        }

        @Override
        public View getHighlightedView() {
            // Resolved lazily, because the handle is cleared on each presentation change and when
            // the selected view is not a drawer.
            if (mHighlightedView == null) {
                updateHighlightedView();
            }
            return mHighlightedView;
        }

        @Override
        public void bindOverlay(View overlayView) {
            // Title and subtitle string resources come from the constructor, so both presentations
            // share the same layout.
            TextView titleView = MissingViewException.findViewByIdOrThrow(overlayView, R.id.tutorial_title,TextView.class);
            titleView.setText(mTitleId);
            TextView subtitleView = MissingViewException.findViewByIdOrThrow(overlayView, R.id.tutorial_subtitle,TextView.class);
            subtitleView.setText(mSubtitleId);
        }

    }

}

/*
 * Shows a loading panel while a search runs, with a button that cancels it. On attach it registers
 * with the search controller for display-mode changes and gives its show/hide mixin slide
 * animations whose lengths come from integer resources. In SEARCHING mode the panel slides in and
 * its text is announced for accessibility, and any other mode hides it. The cancel button logs the
 * cancellation, cancels the search and pops the display mode, in that order.
 */
package com.amazon.geo.client.maps.search;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.app.ShowHideMixin;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;

/**
 * Shown while a search is in progress, with a button to cancel the search.
 */
public class SearchLoadingFragment extends Fragment implements SearchUIEventsListener {
    
    private SearchUIController mSearchController;

    /**
     * Client for changing the visibility of this view.
     */
    private final ShowHideMixin.ShowHideMixinClient mHidableClient
            = new ShowHideMixin.ShowHideMixinClient() {

        @Override
        public void onViewShown() {
            // No-op
        }

        @Override
        public void onViewHidden() {
            // No-op
        }

        @Override
        public View getView() {
            return SearchLoadingFragment.this.getView();
        }
    };

    /**
     * The mixin in charge of hiding and showing this UI element.
     */
    private final ShowHideMixin mHidable = new ShowHideMixin(
            mHidableClient, View.GONE);
    
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The listener is added on attach rather than on resume, so mode changes arrive for as
        // long as the fragment is attached.
        mSearchController = Required.from(activity, SearchUIController.class);
        mSearchController.addListener(this);
        
        final MapsResources res = Required.from(activity, MapsResources.class);
        
        // Slide-up is used for showing and slide-down for hiding; each gets its length from an
        // integer resource before both go to the mixin.
        final Animation mAnimationShow = AnimationUtils.loadAnimation(activity,
                R.anim.slide_up_in);
        final Animation mAnimationHide = AnimationUtils.loadAnimation(activity,
                R.anim.slide_down_out);
        mAnimationShow.setDuration(res
                .getInteger(R.integer.galleryview_slidershow_animation_duration));
        mAnimationHide.setDuration(res
                .getInteger(R.integer.galleryview_sliderhide_animation_duration));
        mHidable.setAnimations(mAnimationShow, mAnimationHide);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // The theme's search_loading_layout attribute overrides the default search_loading layout
        // when it is set.
        final int resource = ThemeUtils.getOptionalResourceId(inflater.getContext(),
               R.attr.search_loading_layout, R.layout.search_loading);

        final View view = TouchInterceptorFrameLayout.wrap(resource, container, inflater);

        // The panel starts GONE, so nothing shows until a SEARCHING mode change arrives.
        view.setVisibility(View.GONE);
        return view;
    }
    
    @Override
    public void onDisplayModeChange(final DisplayMode mode) {
        // Entering SEARCHING animates the panel in and announces the "searching" string for
        // accessibility; this uses getView, so the view must already exist.
        if (mode.equals(DisplayMode.SEARCHING)) {
            mHidable.animate(true);
            final String cdString = getView().getContext().getString(R.string.searching_ellipsis);
            Accessibility.announceForAccessibility(getView(), cdString);
        } else {
            // Any mode other than SEARCHING hides the panel.
            mHidable.hide();
        }
    }

    @Override
    public void onResultSetChange(final SearchResultPresenter resultPresenter, final int index,
            final boolean isNewSet) {
    }

    @Override
    public void onSelectedIndexChange(final int index) {
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // findViewByIdOrThrow looks up the close button as a Button.
        final Button btn = MissingViewException.findViewByIdOrThrow(view,
                R.id.search_loading_close, Button.class);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The order is log, cancel, then pop the display mode, which leaves the searching
                // state.
                Clickstream.logSearchCancelled();
                mSearchController.cancelSearch();
                mSearchController.popDisplayMode();
            }
        });
    }
}

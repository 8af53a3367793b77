/*
 * Describes one tutorial step as fixed settings that are set once in the constructor, plus hooks
 * that subclasses override to choose what to highlight and to fill in the overlay view. The
 * overlay layout asks for the highlighted view first and uses the region only when the view is
 * null; with both null, nothing is highlighted.
 */
package com.amazon.geo.client.maps.firstrun.tutorial;

import android.graphics.Rect;
import android.view.View;

import java.net.URI;

public abstract class TutorialPresentation {
    private final String mName;

    private final URI mTriggerState;

    private final int mAllowedGestures;

    private final int mFragmentId;

    private final int mOverlayLayoutId;

    private final boolean mFadeOverlayOnScroll;

    private final boolean mUseBackground;

    private final int mVersion;

    protected TutorialPresentation(String name, URI triggerState, int allowedGestures,
            int fragmentId, int overlayLayoutId, boolean useBackground,
            boolean fadeOverlayOnScroll, int version) {
        mName = name;
        mTriggerState = triggerState;
        mAllowedGestures = allowedGestures;
        mFragmentId = fragmentId;
        mOverlayLayoutId = overlayLayoutId;
        mUseBackground = useBackground;
        mFadeOverlayOnScroll = fadeOverlayOnScroll;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public URI getTriggerState() {
        return mTriggerState;
    }

    public int getAllowedGestures() {
        return mAllowedGestures;
    }

    public int getFragmentId() {
        return mFragmentId;
    }

    public int getOverlayLayoutId() {
        return mOverlayLayoutId;
    }

    /**
     * When true, the overlay layout does not draw its dimmed cut-out around the highlight.
     */
    public boolean useBackground() {
        return mUseBackground;
    }

    public boolean fadeOverlayOnScroll() {
        return mFadeOverlayOnScroll;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * The default null makes the overlay fall back to getHighlightedRegion.
     */
    public View getHighlightedView() {
        return null;
    }

    public Rect getHighlightedRegion() {
        return null;
    }

    public void bindOverlay(View overlayView) {
        // Do nothing by default
    }
}

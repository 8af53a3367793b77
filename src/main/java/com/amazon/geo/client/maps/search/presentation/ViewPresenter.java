/*
 * Binds one Android View at a time to a PlacePresenter and keeps it filled as the place's status
 * changes. attachView tags the view with this presenter, runs the subclass hook and binds the
 * current status, and detachView undoes each of those steps. notifyStatusChange routes each status
 * to the abstract bindSummary, bindDetails or bindError, and binds the summary once per attached
 * view before details or an error. When an OptionalUIComponentController is supplied, views added
 * through addOptionalUiView are registered with it only while the presenter is visible, and all of
 * them are unregistered on detach.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.maps.util.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the bind methods and may override onAttachView and onDetachView to set up or
 * release their own view state.
 */
public abstract class ViewPresenter implements PlacePresenter.PlacePresenterListener {
    /**
     * Null when the presenter was built without a controller; optional views are then simply made
     * visible.
     */
    private final OptionalUIComponentController mOptionalUiController;
    /**
     * Optional views currently bound, each held once; they are registered with the controller
     * exactly while mVisible is true.
     */
    private final List<View> mBoundOptionalViews;
    private boolean mVisible;

    protected final PlacePresenter mPlacePresenter;

    /**
     * True once bindSummary has run for the current view; attachView resets it so a new view in
     * DETAILS or ERROR still gets its summary first.
     */
    private boolean mSummaryBound;

    protected View mView;

    public ViewPresenter(final PlacePresenter placePresenter, final Bundle savedInstanceState) {
        this(placePresenter, savedInstanceState, null);
    }

    public ViewPresenter(final PlacePresenter placePresenter, final Bundle savedInstanceState,
            final OptionalUIComponentController optionalUIComponentController) {
        mPlacePresenter = placePresenter;
        mOptionalUiController = optionalUIComponentController;
        // The list exists only with a controller; every method that touches it checks the
        // controller first, so the null list is never read.
        if (mOptionalUiController != null) {
            mBoundOptionalViews = new ArrayList<View>();
        } else {
            mBoundOptionalViews = null;
        }
    }

    /**
     * Detaches the current view, running onDetachView and unregistering optional views; does
     * nothing when no view is attached.
     */
    public void destroy() {
        detachView(mView);
    }

    /**
     * Acts only on a real change, registering every bound view on show and unregistering on hide;
     * with no view attached just the flag changes.
     */
    public void setVisible(final boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            if (mOptionalUiController != null && mView != null) {
                if (mVisible) {
                    for (final View view : mBoundOptionalViews) {
                        mOptionalUiController.registerView(view);
                    }
                } else {
                    for (final View view : mBoundOptionalViews) {
                        mOptionalUiController.unregisterView(view);
                    }
                }
            }
        }
    }

    public View getView() {
        return mView;
    }

    public PlacePresenter getPlacePresenter() {
        return mPlacePresenter;
    }

    /**
     * A previous view is detached first so its tag is cleared and its optional views are
     * unregistered; a null argument leaves the presenter with no view.
     */
    @ThreadRestricted("UI")
    public final void attachView(final View view) {
        if (mView != null) {
            detachView(mView);
        }

        if (view != null) {
            mView = view;
            mSummaryBound = false;
            view.setTag(R.id.searchViewPresenterTag, this);
            // The hook runs after the tag is set and before binding, so subclass setup is in place
            // when the bind methods run.
            onAttachView();
            notifyStatusChange();
            notifyBookmarkChange();
        }
    }

    /**
     * Only the currently attached view is detached; any other view passed in is ignored, and
     * onDetachView runs while mView still points at it.
     */
    @ThreadRestricted("UI")
    public final void detachView(View view) {
        if (mView != null && mView == view) {
            onDetachView();
            removeAllOptionalUiViews();
            view.setTag(R.id.searchViewPresenterTag, null);
            mView = null;
        }
    }

    protected void onAttachView() {
    }

    protected void onDetachView() {
    }

    /**
     * Example: attaching a view while the status is DETAILS calls bindSummary then bindDetails; a
     * later change to ERROR calls only bindError, since the summary is already bound.
     */
    @Override
    public final void notifyStatusChange() {
        if (mView != null) {
            switch (mPlacePresenter.getStatus()) {
            case SUMMARY:
                bindSummary();
                mSummaryBound = true;
                break;
            case DETAILS:
                if (!mSummaryBound) {
                    bindSummary();
                    mSummaryBound = true;
                }
                bindDetails();
                break;
            case ERROR:
                if (!mSummaryBound) {
                    bindSummary();
                    mSummaryBound = true;
                }
                bindError();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows the presenter's distance text, or hides the view entirely when there is none.
     */
    protected void setDistanceText(TextView textView) {
        String senderLocation = mPlacePresenter.getDistanceText();
        if (senderLocation != null) {
            textView.setText(senderLocation);
            textView.setVisibility(View.VISIBLE);
            // Redraws the view and asks its parent to lay out again, since the new text can change
            // the view's size.
            textView.invalidate();
            textView.getParent().requestLayout();
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public abstract void bindSummary();

    public abstract void bindDetails();

    public abstract void bindError();

    /**
     * Does nothing by default; subclasses with state to keep override it.
     */
    public void saveToBundle(final Bundle bundle) {
    };

    /**
     * Returns null when no view is attached.
     */
    protected ViewHolder getViewHolder() {
        return mView == null ? null : ViewHelper.getViewHolder(mView, ViewHolder.class);
    }

    /**
     * A duplicate view is ignored, and a view added while hidden is registered later by
     * setVisible(true).
     */
    protected void addOptionalUiView(final View view) {
        if (view != null) {
            if (mOptionalUiController == null) {
                view.setVisibility(View.VISIBLE);
            } else {
                if (!mBoundOptionalViews.contains(view)) {
                    mBoundOptionalViews.add(view);
                    if (mVisible) {
                        mOptionalUiController.registerView(view);
                    }
                }
            }
        }
    }

    /**
     * Unregisters only a view that was bound and is currently registered; without a controller
     * nothing happens.
     */
    protected void removeOptionalUiView(final View view) {
        if (mOptionalUiController != null && view != null) {
            if (mBoundOptionalViews.remove(view)) {
                if (mVisible) {
                    mOptionalUiController.unregisterView(view);
                }
            }
        }
    }

    /**
     * Unregisters only when visible, because hidden views were never registered, then empties the
     * list for the next view.
     */
    private void removeAllOptionalUiViews() {
        if (mOptionalUiController != null) {
            if (mVisible) {
                for (final View view : mBoundOptionalViews) {
                    mOptionalUiController.unregisterView(view);
                }
            }
            mBoundOptionalViews.clear();
        }
    }

    /**
     * Finds the presenter that attachView stored on the view; gives null after detach or when the
     * tag holds another type.
     */
    public static ViewPresenter getViewPresenter(final View v) {
        final Object tag = v.getTag(R.id.searchViewPresenterTag);
        return tag instanceof ViewPresenter ? (ViewPresenter) tag : null;
    }
}

/*
 * Gives ActionBarScheme a base in which subclasses must supply only items and scene; every other
 * method defaults to no-op, null, false or -1. The scheme acts as a one-node presentation tree
 * with id R.id.action_bar and no children. Parceling writes nothing and the Parcel constructor
 * reads nothing, so a subclass with state must write and read its own fields in the same order.
 */
package com.amazon.geo.client.maps.actionbar;

import android.os.Parcel;
import android.view.KeyEvent;

import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.geo.client.maps.common.R;

/**
 * Abstract implementation of {@link ActionBarScheme} that provides empty default implementations
 * of most methods.
 */
public abstract class ActionBarSchemeAdapter implements ActionBarScheme {

    /**
     * A shared zero-length array for schemes without buttons; its length cannot change, so sharing
     * it leaks nothing between schemes.
     */
    public static final ActionBarItem[] NO_ITEMS = new ActionBarItem[0];

    public ActionBarSchemeAdapter() {
    }

    @Override
    public int getPresentationId() {
        return R.id.action_bar;
    }

    @Override
    public int getPresentationChildCount() {
        return 0;
    }

    @Override
    public Presentation getPresentationChildAt(int position) {
        return null;
    }

    @Override
    public Presentation findPresentationById(int id) {
        // Matches only its own id, the same one getPresentationId returns; any other id gives null
        // because there are no children to search.
        return R.id.action_bar == id ? this : null;
    }

    @Override
    public void attachController(Controller controller) {
        // default implementation is no-op
    }

    @Override
    public void detachController() {
        // default implementation is no-op
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // no data are written. no-op
    }

    /**
     * Subclass Parcel constructors chain here; it consumes no bytes, matching writeToParcel.
     */
    protected ActionBarSchemeAdapter(Parcel in) {
        // no data are copied. no-op
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public CharSequence getPrimaryText() {
        return null;
    }

    @Override
    public CharSequence getSubtitleText() {
        return null;
    }

    @Override
    public boolean shouldAnimate() {
        return false;
    }

    @Override
    public int getScrollViewId() {
        // -1 stands for no scroll view, consistent with shouldHeaderAnimateWithScrollView
        // returning false.
        return -1;
    }

    @Override
    public boolean shouldHeaderAnimateWithScrollView() {
        return false;
    }

    @Override
    public boolean isUpNavigationEnabled() {
        return false;
    }

    @Override
    public boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem item) {
        // do not consume event
        return false;
    }

    @Override
    public int getItemContentDescription(ActionBarItem item) {
        // -1 means the scheme supplies no description resource for the item.
        return -1;
    }

    @Override
    public CharSequence getInputText(ActionBarInput input) {
        return null;
    }

    /**
     * Returning false lets ActionBar run its default behavior for the editor action.
     */
    @Override
    public boolean onInputAction(ActionBar actionBar, ActionBarInput input, int actionId, KeyEvent event) {
        // do not consume event
        return false;
    }

    @Override
    public void onInputTextChanged(ActionBar actionBar, ActionBarInput input, CharSequence s, int start, int before,
            int count) {
    }

    @Override
    public void onInputFocusChange(ActionBar actionBar) {
    }

    @Override
    public void onSchemeActivated(ActionBar actionBar) {
    }

    @Override
    public void onSchemeDeactivated(ActionBar actionBar) {
    }

    /**
     * Left abstract so every concrete scheme must state its items (NO_ITEMS when there are none)
     * and its scene.
     */
    @Override
    public abstract ActionBarItem[] getActionBarItems();

    @Override
    public abstract ActionBarScene getScene();

}

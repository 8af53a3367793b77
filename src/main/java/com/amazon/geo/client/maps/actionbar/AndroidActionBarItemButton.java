/*
 * Shows one ActionBarItem as an image button by exposing that item as a custom drawable state, so
 * a state-list drawable can pick the icon for it. setItem stores the item and rebuilds the
 * drawable state, onCreateDrawableState maps the stored item to its state attribute, and
 * instance-state saving wraps the superclass state together with the item in a Bundle so the item
 * survives view recreation.
 */
package com.amazon.geo.client.maps.actionbar;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.Serializable;

/**
 * ActionBarItemButton implementation for Android that derives from ImageButton.
 */
public class AndroidActionBarItemButton extends ImageButton implements ActionBarItemButton {

    private static final String TAG = MapsLog.getTag(AndroidActionBarItemButton.class);

    /**
     * Bundle keys for the superclass state and the current item; onSaveInstanceState and
     * onRestoreInstanceState must use the same pair.
     */
    private static final String STATE_KEY_SUPER = "ActionBarButton_Super";
    
    private static final String STATE_KEY_ITEM = "ActionBarButton_Item";
    
    /**
     * Drawable states for each supported {@link ActionBarItem}.
     */
    private static final int[] STATE_CLOSE = {
        R.attr.action_bar_item_close };
    private static final int[] STATE_DIRECTIONS = {
        R.attr.action_bar_item_directions };
    private static final int[] STATE_LIST = {
        R.attr.action_bar_item_list };
    private static final int[] STATE_SWAP = {
        R.attr.action_bar_item_swap };
    private static final int[] STATE_SUBMIT = {
        R.attr.action_bar_item_submit };
    private static final int[] STATE_EDIT = {
        R.attr.action_bar_item_edit };
    private static final int[] STATE_DELETE = {
        R.attr.action_bar_item_delete };
    private static final int[] STATE_MAP = {
        R.attr.action_bar_item_map };
    
    /**
     * Starts as CLOSE so a button inflated from a layout has an item state before any setItem
     * call; a null item is accepted but only logs a warning when the drawable state is built.
     */
    private ActionBarItem mCurrentItem = ActionBarItem.CLOSE;

    public AndroidActionBarItemButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setItem(ActionBarItem item) {
        mCurrentItem = item;
        requestLayout();
        // Makes the view call onCreateDrawableState again, which is how the icon for the new item
        // appears.
        refreshDrawableState();
    }
    
    /**
     * @return the ActionBarItem being displayed by this view.
     */
    @Override
    public ActionBarItem getItem() {
        return mCurrentItem;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // Asks the superclass for one spare slot, because every case below adds exactly one
        // attribute through mergeDrawableStates, which writes into the free tail of this array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mCurrentItem == null) {
            MapsLog.warn(TAG, "null ActionBarItem");
        } else {
            switch (mCurrentItem) {
                // For example, with DIRECTIONS the returned array holds the base states followed
                // by action_bar_item_directions.
                case CLOSE:
                    return mergeDrawableStates(drawableState, STATE_CLOSE);
                case DIRECTIONS:
                    return mergeDrawableStates(drawableState, STATE_DIRECTIONS);
                case LIST:
                    return mergeDrawableStates(drawableState, STATE_LIST);
                case SWAP:
                    return mergeDrawableStates(drawableState, STATE_SWAP);
                case SUBMIT:
                    return mergeDrawableStates(drawableState, STATE_SUBMIT);
                case EDIT:
                    return mergeDrawableStates(drawableState, STATE_EDIT);
                case DELETE:
                    return mergeDrawableStates(drawableState, STATE_DELETE);
                case MAP:
                    return mergeDrawableStates(drawableState, STATE_MAP);
                default:
                    MapsLog.warn(TAG, "Unsupported ActionBarItem: " + mCurrentItem.name());
                    break;
            }
        }
        // Reached for a null or unmapped item, leaving only the base states, so no item-specific
        // icon is selected.
        return drawableState;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle outState = new Bundle();
        outState.putParcelable(STATE_KEY_SUPER, super.onSaveInstanceState());
        outState.putSerializable(STATE_KEY_ITEM, mCurrentItem);
        return outState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle did not come from onSaveInstanceState here, so it goes to
        // the superclass unchanged.
        if (state == null || !(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
        } else {
            final Bundle bundleState = (Bundle) state;
            final Serializable currentStateSerializable = bundleState.getSerializable(STATE_KEY_ITEM);
            // A Bundle without an item entry keeps the current item.
            if (currentStateSerializable != null) {
                mCurrentItem = (ActionBarItem) currentStateSerializable;
            }
            // The superclass gets back the Parcelable it saved, not the wrapping Bundle.
            super.onRestoreInstanceState(bundleState.getParcelable(STATE_KEY_SUPER));
        }
    }

    @Override
    public View getView() {
        return this;
    }
    
}

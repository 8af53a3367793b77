package com.amazon.geo.client.maps.actionbar;

import com.amazon.geo.client.maps.common.R;

/**
 * Enumerates the button components that can be part of the action bar.
 *
 */
public enum ActionBarItem {
    /**
     * Each item carries the string resource used as its content description.
     */
    SEARCH(R.string.search),
    CLOSE(R.string.close),
    DIRECTIONS(R.string.directions),
    LIST(R.string.list),
    SWAP(R.string.swap),
    SUBMIT(R.string.submit),
    EDIT(R.string.edit),
    DELETE(R.string.delete),
    MAP(R.string.map);

    private final int mContentDescription;

    private ActionBarItem(final int contentDesc) {
        mContentDescription = contentDesc;
    }

    /**
     * @return the resource id of the string to set to the item content description
     */
    public int getContentDescription() {
        return mContentDescription;
    }
}

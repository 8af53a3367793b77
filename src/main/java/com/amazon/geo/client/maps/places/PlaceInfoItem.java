package com.amazon.geo.client.maps.places;

import com.amazon.geo.client.maps.util.CollapsibleListItem;

/**
 * Storage class of all the contents of a single section in the Brick.
 * 
 */
public final class PlaceInfoItem {

    /**
     * Immutable holder for one section: a header, a description, right-column text and collapsible
     * entries. No argument is checked for null.
     */
    private final String mItemHeader;
    private final String mItemDesc;
    private final String mRightColItem;
    private final CollapsibleListItem[] mListItems;
    private final PlaceInfoRowType mRowType;

    /**
     * Enum of types of rows, like hours of operation, address, home page.
     */
    public enum PlaceInfoRowType {
        ADDRESS, CATEGORY, HOURS, HOME_PAGE, PHONE, OTHER;
    }

    public PlaceInfoItem(final String header, final String desc,
            final String rightColItem, final CollapsibleListItem[] list, 
            final PlaceInfoRowType rowType) {
        mItemHeader = header;
        mItemDesc = desc;
        mRightColItem = rightColItem;
        mListItems = list;
        mRowType = rowType;
    }

    /**
     * Returns the same array that was passed in, so changes made to it are visible through this
     * item.
     */
    public CollapsibleListItem[] getListItems() {
        return mListItems;
    }

    public String getItemDesc() {
        return mItemDesc;
    }


    public String getItemHeader() {
        return mItemHeader;
    }

    public String getRightColItem() {
        return mRightColItem;
    }

    public PlaceInfoRowType getRowType() {
        return mRowType;
    }
}

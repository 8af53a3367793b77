/*
 * Backs an Android list with a list of user data presenters that can be replaced; concrete
 * subclasses still have to provide getView. Count and item lookups treat a null list as empty.
 */
package com.amazon.geo.client.maps.search;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Runs the list of value objects.
 * 
 * @param <T> is {@link UserDataItem}
 * 
 */
public abstract class UserDataItemPresenterAdapter<T extends UserDataItem> extends BaseAdapter {
    private final Context mContext;
    /**
     * Holds the caller's list itself, not a copy, and stays null until setUserDataItems is first
     * called.
     */
    protected List<UserDataItemPresenter<T>> mListItems;

    /**
     * Constructs a presenter adapter from a context.
     * 
     * @param context
     */
    public UserDataItemPresenterAdapter(final Context context) {
        mContext = context;

    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return (mListItems != null) ? mListItems.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return (mListItems != null) ? mListItems.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // The row position serves as the id, so an item's id changes when rows shift.
        return position;
    }

    public void setUserDataItems(final List<UserDataItemPresenter<T>> userItemPresenterList) {
        mListItems = userItemPresenterList;
        notifyDataSetChanged();
    }
}

package com.amazon.geo.client.maps.routing.history;

import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract base class for an item in the drop down box.
 */
public abstract class DropDownItem<T> {
    private final T mItem;
    private final int mViewType;

    public DropDownItem(T item, int viewType) {
        mItem = item;
        // The view type lets the adapter keep separate recycled views for each kind of item.
        mViewType = viewType;
    }

    public T getItem() {
        return mItem;
    }

    public int getViewType() {
        return mViewType;
    }

    /**
     * convertView is either null or a previously returned view of the same view type, available
     * for reuse.
     */
    abstract public View getView(int position, View convertView, ViewGroup parent);
}

/*
 * A LinearLayout tab bar whose tabs are CompoundButtons inflated from tab_bar_item. addTabItem
 * wraps each caller's listener in ClickListener, which checks the clicked tab and unchecks the
 * rest before forwarding the click. setSelectedTab applies the same one-checked rule by index
 * without calling any listener. Only the first tab added starts checked.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.amazon.geo.client.maps.common.R;

public class MapsTabBar extends LinearLayout implements BaseTabBar {

    private class ClickListener implements View.OnClickListener {

        private final OnClickListener mListener;

        public ClickListener(final OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(final View v) {
            for (int i = 0; i < getChildCount(); i++) {
                // Every child is cast to CompoundButton, so any other kind of view added to this
                // layout would throw ClassCastException here.
                final CompoundButton cb = (CompoundButton) getChildAt(i);
                if (cb == v) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
            }
            // The caller's listener runs after the checked states change, so it already sees the
            // new selection.
            mListener.onClick(v);
        }
    }

    public MapsTabBar(final Context context) {
        super(context);
    }

    public MapsTabBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View addTabItem(final int resource, final int textDescription,
            final OnClickListener listener) {

        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final CompoundButton tabItem = (CompoundButton) inflater.inflate(
                R.layout.tab_bar_item, this, false);
        // The icon goes in the top drawable slot, above any text.
        tabItem.setCompoundDrawablesWithIntrinsicBounds(0, resource, 0, 0);
        tabItem.setContentDescription(context.getString(textDescription));
        tabItem.setOnClickListener(new ClickListener(listener));

        // check the first button
        if (getChildCount() == 0) {
            // A tab is checked only when the bar is still empty, so just the first tab added
            // starts selected.
            tabItem.setChecked(true);
        }
        addView(tabItem);
        return tabItem;
    }

    @Override
    public void setSelectedTab(final int position) {
        // Out-of-range positions, such as -1, leave the current selection unchanged.
        if (position >= 0 && position < getChildCount()) {
            for (int iChild = 0; iChild < getChildCount(); iChild++) {
                final CompoundButton cb = (CompoundButton) getChildAt(iChild);
                if (iChild == position) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
            }
        }
    }

    /**
     * Remove all tabs from the bar.
     */
    @Override
    public void removeAllTabs() {
        this.removeAllViews();
    }
}

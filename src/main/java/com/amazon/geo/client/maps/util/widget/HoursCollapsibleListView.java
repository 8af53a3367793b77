package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.CollapsibleListItem;

public class HoursCollapsibleListView extends CollapsibleListView {

    private String mHoursToday;
    private String mHours;
    private Spanned mCollapsedText;
    private Spanned mExpandedText;

    public HoursCollapsibleListView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);

        mHoursToday = context.getString(R.string.hours_today);
        mHours = context.getString(R.string.hours_list);
    }

    /**
     * Set the content for this layout. Use {@link #setData(CollapsibleListItem[], String)} to
     * also set the header texts.
     * 
     * @param data
     *            the list items
     */
    @Override
    public void setData(final CollapsibleListItem[] data) {
        // Leaves the header texts unchanged: the previous values, or null if the two-argument
        // overload was never called.
        super.setData(data);
    }

    @Override
    protected Spanned getHeaderText(final boolean isOpen) {
        // Returns null until setData(data, hoursToday) has been called.
        return isOpen ? mExpandedText : mCollapsedText;
    }

    /**
     * Set the content for this layout. Only used for hours layout.
     * 
     * @param data
     *            the list items
     * @param hoursToday
     *            today's hours, shown in the collapsed header
     */
    public void setData(final CollapsibleListItem[] data,
            final String hoursToday) {
        mExpandedText = new SpannedString(mHours);
        // Plain concatenation: a null hoursToday is appended as the text "null".
        mCollapsedText = new SpannedString(mHoursToday + hoursToday);
        // Headers are assigned first, so anything super.setData does through getHeaderText sees
        // the new values.
        super.setData(data);
    }
}

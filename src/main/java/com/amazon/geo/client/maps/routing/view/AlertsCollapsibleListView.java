package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.geo.client.maps.util.CollapsibleListItem;
import com.amazon.geo.client.maps.util.widget.CollapsibleListView;

import java.text.MessageFormat;

/**
 * We display two different strings in the header of the list depending if the list is open or
 * closed.
 */
public class AlertsCollapsibleListView extends CollapsibleListView {

	private Spanned mOpenedString; // Header while a list is opened
	private Spanned mClosedString; // Header while a list is closed
	/**
	 * Xml format that can be used for {@link MessageFormat}. Current argument is: 
	 * {0, number} -> number of items
	 */
	private String mClosedStringFormat;

	public AlertsCollapsibleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setData(CollapsibleListItem[] data) {
		// Null or empty data hides the list. With several items the opened header is the first
		// item's text and the closed header is the count; 3 items with "{0,number} alerts" give "3
		// alerts". A single item only sets the closed header, and the opened one keeps its
		// previous value.
		if (data == null) {
			setVisibility(View.GONE);
			super.setData(data);
		} else if (data.length > 1) {
			mOpenedString = data[0].getText();
			mClosedString = new SpannedString(MessageFormat.format(mClosedStringFormat, data.length));
			setVisibility(View.VISIBLE);
			super.setData(data);
		} else if (data.length == 1) {
			mClosedString = data[0].getText();
			setVisibility(View.VISIBLE);
			super.setData(data);
		} else {
			setVisibility(View.GONE);
			super.setData(data);
		}

	}

	@Override
	protected Spanned getHeaderText(boolean isOpen) {
		return isOpen ? mOpenedString : mClosedString;
	}
	
	/**
	 * Sets the format of the closed string.
	 * This gets called with {0, number} while the number of items is used as parameter.
	 * @param closedStringFormat format that is used for {@link MessageFormat}.
	 */
	public void setClosedStringFormat(String closedStringFormat) {
		this.mClosedStringFormat = closedStringFormat;
	}
	
	/**
	 * Returns the text that is displayed (opened or closed)
	 * @return the current header text
	 */
	public String getDisplayedText() {
		return mIsOpen ? mOpenedString.toString() : mClosedString.toString();
	}
}

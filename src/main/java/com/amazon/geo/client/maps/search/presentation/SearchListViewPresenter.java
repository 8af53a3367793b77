/*
 * Binds the list-row summary of a search result. After the base class binds, it fills the name
 * view with the contact's typed display name when the presenter has a contact, and otherwise with
 * the place's name. It then sets an accessibility description built from the distance text and
 * asks the row to lay out again. The formatter is looked up once, at construction, from the
 * presenter's context.
 */
package com.amazon.geo.client.maps.search.presentation;

import android.os.Bundle;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.search.SearchResultsListAdapter;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.widget.ViewHelper;

public class SearchListViewPresenter extends ListViewPresenter {
    /** Formatting functionality */
    private final MessageFormatter mFormatter;
    
    public SearchListViewPresenter(PlacePresenter presenter, Bundle savedState, OptionalUIComponentController optionalUiController) {
        super(presenter, savedState, optionalUiController);
        mFormatter = Required.from(presenter.getContext(), MessageFormatter.class );
    }

    @Override
    public void bindSummary() {
        super.bindSummary();

        SearchResultsListAdapter.ViewHolder holder = ViewHelper.getViewHolder(mView,
                SearchResultsListAdapter.ViewHolder.class);
        
        // A contact, when present, takes priority over the place name.
        if (mPlacePresenter.getContact() == null) {
            holder.mSearchResultNameView.setText(mPlacePresenter.getPlace()
                    .getName());
        } else {
            holder.mSearchResultNameView.setText(mPlacePresenter.getContact()
                    .getTypedDisplayName());
        }
        setDistanceAccessibilityText(holder);
        // The text set above can change the row's size, so a new layout pass is requested.
        mView.requestLayout();
    }

    private void setDistanceAccessibilityText(SearchResultsListAdapter.ViewHolder holder) {
        // Only holders that have an accessibility distance view get a content description; others
        // are left untouched.
        if (holder.mAccessibilityDistanceView != null) {
            String distance = mPlacePresenter.getDistanceAwayText();
            holder.mAccessibilityDistanceView.setContentDescription(mFormatter.formatSearchListInstructionsText(distance));
        }
    }
}

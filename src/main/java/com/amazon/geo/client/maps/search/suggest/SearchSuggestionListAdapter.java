/*
 * Adapter that the search box's suggestion list reads its rows from. The controller builds a fresh
 * SearchSuggestionList on a background thread and posts it to the main looper, where
 * setSuggestions swaps it in and tells the list view to redraw. Rows come in two kinds:
 * GoStringSuggestion items use a separate go layout, and every other suggestion fills a
 * SearchAutoCompleteEntry_LinearLayout, chosen by its concrete type. Most of those types are also
 * given the list's query.
 */
package com.amazon.geo.client.maps.search.suggest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.history.CurrentLocationSuggestion;
import com.amazon.geo.client.maps.search.history.SearchAutoCompleteEntry_LinearLayout;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.ThemeUtils;

/**
 * The set of search suggestion items for the Search Suggestions view. This must be used on
 * the UI thread.
 *
 */
@ThreadRestricted("UI")
public class SearchSuggestionListAdapter extends BaseAdapter {
	private static final String TAG = MapsLog.getTag(SearchSuggestionListAdapter.class);
    
    /**
     * Stays null until the first setSuggestions call, so getCount reports zero rows before any
     * list is posted.
     */
    private SearchSuggestionList mSuggestions = null;

    // View types
    private static final int SEARCH_ITEM_VIEW = 0;
    /**
     * Android needs getItemViewType to return values from 0 to getViewTypeCount() - 1, so these
     * ids must stay below TOTAL_VIEW_TYPES.
     */
    private static final int GO_ITEM_VIEW = 1;
    private static final int TOTAL_VIEW_TYPES = 2;

    /**
     * Updates the suggestions being displayed.
     * 
     * @param suggestions
     *            The list of suggestions to be presented. These need to be
     *            ordered.
     */
    public void setSuggestions(SearchSuggestionList suggestions) {
        // The reference is kept, not copied. The controller builds a new list for every post, so
        // the list the adapter holds is not changed behind its back.
        mSuggestions = suggestions;
        notifyDataSetChanged();
    }

    /**
     * Returns the list of suggestions being displayed.
     * 
     * @return The list of suggestions being displayed.
     */
    public SearchSuggestionList getSuggestions() {
        return mSuggestions;
    }

    @Override
    public int getCount() {
        return mSuggestions == null ? 0 : mSuggestions.size();
    }

    @Override
    public SearchSuggestion getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, which changes whenever a new list is set; this is why
        // hasStableIds returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * Returns the number of different types of views that we will be needing in the ListView.
     */
    @Override
    public int getViewTypeCount() {
        return TOTAL_VIEW_TYPES;
    }

    /*
     * Get the type of View that will be created by getView(int position, View convertView,
     * ViewGroup parent) for the specified item.
     */
    @Override
    public int getItemViewType(int position) {
        // The view type decides which recycled view getView receives. Keeping Go rows apart is
        // what makes the cast in getView hold for all other rows.
        try {
            final SearchSuggestion suggestion = mSuggestions.get(position);
            if (suggestion != null && suggestion instanceof GoStringSuggestion) {
                return GO_ITEM_VIEW;
            }
        } catch (IndexOutOfBoundsException exception) {
        	MapsLog.warn(TAG, "IndexOutOfBoundsException when getting suggestion: " + exception);
            // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so a row outside the current list gets
            // a view that is never recycled.
            return -1;
        }
        return SEARCH_ITEM_VIEW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchSuggestion suggestion = null;
        try {
            // If the position is outside the list, suggestion stays null and the code falls
            // through to an empty entry row instead of throwing.
            suggestion = mSuggestions.get(position);
        } catch (IndexOutOfBoundsException exception) {
        	MapsLog.warn(TAG, "IndexOutOfBoundsException when getting suggestion: "
                    + exception);
        }

        View result;
        if (suggestion != null && suggestion instanceof GoStringSuggestion) {
            if (convertView == null) {
                result = createGoView(parent);

                // The content description is set only when the go view is inflated. A recycled go
                // view keeps the one it already has.
                result.setContentDescription(result.getContext().getString(R.string.cd_go_button));
            } else {
                result = convertView;
            }
        } else {
            SearchAutoCompleteEntry_LinearLayout view = null;

            // convertView can only come from a row of the same view type, so here it is either
            // null or an entry layout.
            view = (SearchAutoCompleteEntry_LinearLayout) convertView;
            if (view == null) {
                view = createView(parent);
            }

            if (suggestion != null) {
                if (suggestion instanceof HistorySearchSuggestion) {
                    HistorySearchSuggestion historySuggestion = (HistorySearchSuggestion) suggestion;
                    // The list's query is passed with the suggestion, so the entry shows it
                    // against what the user typed.
                    view.display(historySuggestion, mSuggestions.getQuery());
                } else if (suggestion instanceof MlsSearchSuggestion) {
                    MlsSearchSuggestion mlsSuggestion = (MlsSearchSuggestion) suggestion;
                    view.display(mlsSuggestion, mSuggestions.getQuery());
                } else if (suggestion instanceof CurrentLocationSuggestion) {
                    CurrentLocationSuggestion clSuggestion = (CurrentLocationSuggestion) suggestion;
                    view.display(clSuggestion, mSuggestions.getQuery());
                } else if (suggestion instanceof ContactSuggestion) {
                    ContactSuggestion contactsSuggestion = (ContactSuggestion) suggestion;
                    view.display(contactsSuggestion, mSuggestions.getQuery());
                } else if (suggestion instanceof HeroWidgetSuggestion) {
                    HeroWidgetSuggestion heroSuggestion = (HeroWidgetSuggestion) suggestion;
                    // Hero widget suggestions are shown without the query.
                    view.display(heroSuggestion);
                } else if (suggestion instanceof BookmarkSuggestion) {
                    BookmarkSuggestion bookmarkSuggestion = (BookmarkSuggestion) suggestion;
                    view.display(bookmarkSuggestion, mSuggestions.getQuery());
                }
            }
            result = view;
        }

        return result;
    }

    private static SearchAutoCompleteEntry_LinearLayout createView(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The theme attribute and the default layout are both passed, so a theme can supply its
        // own row layout.
        final int searchSuggestionId = ThemeUtils.getOptionalResourceId(inflater.getContext(), 
                        R.attr.search_suggestion_list_item_layout, 
                        R.layout.search_suggestion_list_item);
        // attachToRoot is false: the parent supplies layout params, and the ListView attaches the
        // row itself.
        return (SearchAutoCompleteEntry_LinearLayout) inflater.inflate(
                        searchSuggestionId, parent, false);
    }

    private static View createGoView(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final int searchSuggestionId = ThemeUtils.getOptionalResourceId(inflater.getContext(), 
                        R.attr.search_suggestion_go_list_item_layout,
                        R.layout.search_suggestion_go_list_item);
        return inflater.inflate(searchSuggestionId, parent, false);
    }
}

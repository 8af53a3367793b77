package com.amazon.geo.client.maps.search.history;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.widget.ViewHelper;

/**
 * Adapted suggestions from the auto-complete suggestions.
 */
public class SearchHistoryAdapter extends CursorAdapter {

    /**
     * Reference to the {@link SearchHistoryDataSource} to retrieve the search
     * suggestions
     */
    private final SearchHistoryDataSource mSearchHistoryDataSource;

    /**
     * Public constructor that sets up the CursorAdapter for the search
     * suggestion list.
     * 
     * @param context The application context.
     * @param c The cursor to list contents.
     * @param searchHistoryDataSrc The reference to the
     *            {@link SearchHistoryDataSource}
     */
    public SearchHistoryAdapter(final Context context, final Cursor c,
            final SearchHistoryDataSource searchHistoryDataSrc) {
        // Passing false turns off automatic requery, so the list changes only through a filter
        // query or changeCursor().
        super(context, c, false);
        mSearchHistoryDataSource = searchHistoryDataSrc;
    }

    /**
     * Resets the list by dropping the current cursor
     */
    public void onStop() {
        // changeCursor() closes the cursor it replaces, so passing null both empties the list and
        // releases the old cursor.
        super.changeCursor(null);
    }

    /**
     * {@inheritDoc}
     */
    @ThreadRestricted("UI")
    @Override
    public void bindView(final View view, final Context context, final Cursor
            cursor) {

        // The holder was attached to the view in newView(), so recycled rows reuse the cached text
        // view instead of searching for it again.
        ViewHolder viewHolder = ViewHelper.getViewHolder(view, ViewHolder.class);

        // get the suggestion for the current position
        String text = convertToString(cursor);

        // set the text for the current list item
        viewHolder.searchSuggestionListText.setText(text);
    }

    /**
     * {@inheritDoc}
     */
    @ThreadRestricted("UI")
    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        int searchSuggestionListItemLayoutId =
                com.amazon.geo.client.maps.common.R.layout.search_suggestion_list_item;

        // A theme may supply its own item layout through this attribute. The common layout is used
        // when the attribute does not resolve.
        TypedValue value = new TypedValue();
        if (inflater.getContext().getTheme().resolveAttribute(
                R.attr.search_suggestion_list_item_layout, value, true)) {
            searchSuggestionListItemLayoutId = value.resourceId;
        }

        // inflate a new item view from the layout resolved above
        final View result = inflater.inflate(searchSuggestionListItemLayoutId, null);

        // cache view fields into the holder
        final ViewHolder viewHolder = new ViewHolder(result);

        // store the holder with the view.
        ViewHelper.setViewHolder(result, viewHolder);

        // get the suggestion for the current position
        String searchKeyword = convertToString(cursor);

        // set the text for the current list item
        viewHolder.searchSuggestionListText.setText(searchKeyword);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String convertToString(final Cursor cursor) {
        // Both bindView() and newView() take their row text from here, so a change of format shows
        // everywhere at once.
        return SearchHistoryDataSource.getItemTextFromCursor(cursor);
    }

    /**
     * {@inheritDoc}
     * 
     * Changes the cursor based on the user selected prefix
     */
    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
        // This runs on the filter's worker thread. A null constraint returns a null cursor, which
        // empties the list.
        return constraint != null ? mSearchHistoryDataSource
                .getDBCursorFromPrefix(constraint.toString()) : null;
    }

    /**
     * The lookup throws when the view is created if the layout lacks searchSuggestionListText. Any
     * layout supplied by a theme must keep that id.
     */
    private class ViewHolder {

        // search suggestion text view
        public TextView searchSuggestionListText;

        public ViewHolder(final View v) {
            searchSuggestionListText =
                    MissingViewException.findViewByIdOrThrow(v,
                            R.id.searchSuggestionListText, TextView.class);
        }
    }
}

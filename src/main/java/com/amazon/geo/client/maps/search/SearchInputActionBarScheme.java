/*
 * Drives the action bar while the user types a search query. The scheme keeps the latest input
 * text, forwards each change to the suggestion controller, and runs a query when the keyboard's
 * search action or Enter is pressed. Calls must come in order: attachController first, then
 * onSchemeActivated, which throws without a controller and resolves the suggestion controller and
 * history source that startSearch relies on. Only the input text is written to a parcel, so a
 * restored scheme keeps what the user typed but must be attached again.
 */
package com.amazon.geo.client.maps.search;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.MissingRequiredControllerException;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarInput;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionController;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListAdapter;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

/**
 * Generates {@link com.amazon.geo.client.maps.actionbar.ActionBarScene#SEARCH_INPUT} scenes for use
 * with {@link com.amazon.geo.client.maps.actionbar.ActionBar} search.
 */
public class SearchInputActionBarScheme extends ActionBarSchemeAdapter {
    /**
     * Rebuilds a scheme through the private parcel constructor, which restores only the input
     * text; controllers are not part of the parcel.
     */
    public static final Parcelable.Creator<SearchInputActionBarScheme> CREATOR =
            new Parcelable.Creator<SearchInputActionBarScheme>() {
                @Override
                public SearchInputActionBarScheme createFromParcel(final Parcel in) {
                    return new SearchInputActionBarScheme(in);
                }

                @Override
                public SearchInputActionBarScheme[] newArray(final int size) {
                    return new SearchInputActionBarScheme[size];
                }
            };

    /**
     * The close item is the only one shown, and this one shared array is what getActionBarItems
     * returns.
     */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = { ActionBarItem.CLOSE };

    private SearchUIController mSearchUIController;

    private SearchSuggestionController mSuggestionController;

    private SearchHistoryDataSource mSearchHistoryDataSource;

    /**
     * The latest search text, or null until setInputText, a text change or startSearch fills it;
     * getPrimaryText and getInputText both return it.
     */
    private CharSequence mCurrentSearchInput;

    public SearchInputActionBarScheme() {
        // No-op
    }

    @Override
    public ActionBarScene getScene() {
        return ActionBarScene.SEARCH_INPUT;
    }

    /**
     * Stores the text without notifying anyone; onSchemeActivated forwards it to the suggestion
     * controller later if it is non-null.
     */
    public void setInputText(final CharSequence text) {
        mCurrentSearchInput = text;
    }

    @Override
    public void onSchemeActivated(final ActionBar actionBar) {
        // Activation reads mSearchUIController straight away, so attachController must have been
        // called first.
        if (mSearchUIController == null) {
            throw new IllegalStateException("Scheme activated before controller was attached.");
        }
        
        // Resolved on activation rather than on attach; until then it stays null, which
        // onInputTextChanged checks for.
        mSuggestionController = mSearchUIController.getSearchController()
                .getSuggestionController();

        mSearchHistoryDataSource = Required.from(mSearchUIController.getActivityContext(),
                SearchHistoryDataSource.class);

        // Restored or preset text is sent on so the suggestion list matches the text already in
        // the bar, for example after the scheme is rebuilt from a parcel.
        if (mCurrentSearchInput != null) {
            // Forward the existing input to the suggestion controller
            mSuggestionController.getSearchInputFragmentListener().onSearchTextChange(
                    mCurrentSearchInput.toString(), mSearchUIController.getViewportString());
        }
    }

    @Override
    public void attachController(final Controller controller) {
        // castToOrThrow turns the generic controller into the SearchUIController that activation,
        // close handling and searches depend on.
        mSearchUIController = MissingRequiredControllerException.castToOrThrow(
                SearchUIController.class, controller);
    }

    @Override
    public void detachController() {
        // Once cleared, onSchemeActivated throws again until a new controller is attached.
        mSearchUIController = null;
    }

    @Override
    public ActionBarItem[] getActionBarItems() {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public boolean onActionBarItemClick(final ActionBar actionBar,
            final ActionBarItem actionBarItem) {
        // Close is handled as a back press on the activity; any other item returns false so the
        // caller can handle it.
        boolean consumed = false;
        if (actionBarItem == ActionBarItem.CLOSE) {
            final Activity activity = Required.from(mSearchUIController.getActivityContext(),
                    Activity.class);
            activity.onBackPressed();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public CharSequence getPrimaryText() {
        return mCurrentSearchInput;
    }

    @Override
    public CharSequence getInputText(final ActionBarInput actionBarInput) {
        // Only the SEARCH input has text here; every other input gets null.
        CharSequence result = null;
        if (actionBarInput == ActionBarInput.SEARCH) {
            result = mCurrentSearchInput;
        }
        return result;
    }

    @Override
    public boolean onInputAction(final ActionBar actionBar, final ActionBarInput actionBarInput,
            final int actionId, final KeyEvent event) {
        boolean consumed = false;
        // The keyboard's search action and a hardware Enter both start a search; event may be null
        // for editor actions, hence the null check before reading the key code.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            startSearch(actionBar);
            consumed = true;
        }
        return consumed;
    }

    /**
     * Executes a search with the configured query.
     * 
     * @param actionBar The action bar instance whose input to use for the search.
     */
    private void startSearch(final ActionBar actionBar) {

        // With no recorded text, the scheme falls back to whatever the action bar currently shows,
        // and stops if that is null as well.
        if (mCurrentSearchInput == null) {
            // See if we can get the string from the action bar
            mCurrentSearchInput = actionBar.getInputText(ActionBarInput.SEARCH);
            if (mCurrentSearchInput == null) {
                // Nothing to search for - just exit
                return;
            }
        }

        final String query = mCurrentSearchInput.toString();

        // An empty query does nothing, but whitespace such as "  " is not empty and goes on to be
        // searched and stored.
        if (query.isEmpty()) {
            return;
        }

        // notify search suggestion controller
        mSuggestionController.getSearchInputFragmentListener().onSearchPerformed(query);

        // After the suggestion controller is told about the search, the query is logged twice:
        // once as a search and once for the suggestions that were shown but not picked. It is then
        // stored in history.
        Clickstream.logSearch((ActivityComponent) mSearchUIController.getActivityContext(),
                mSuggestionController.getListAdapter(), query);

        // log the suggestions that were not selected
        Clickstream.logSuggestionsNotSelected(
                (ActivityComponent) mSearchUIController.getActivityContext(),
                mSuggestionController.getListAdapter(), query);

        // Store the search in the history
        mSearchHistoryDataSource
                .addOrUpdateSearchHistory(query, null, null, null, null,
                        SearchHistoryDataSource.SearchHistoryTypes.SEARCH_TEXT);

        // Stays null unless a current suggestion matches the query, in which case that
        // suggestion's hint goes with the search.
        Hint hint = null;

        // Lets see if the search term matches
        // any of the current suggestions
        final SearchSuggestionListAdapter adapter = mSuggestionController
                .getListAdapter();
        for (SearchSuggestion suggestion : adapter.getSuggestions()) {
            // The match ignores case and trims the query, so " Coffee " matches a key of "coffee";
            // the first match wins.
            if (suggestion.getKey().equalsIgnoreCase(query.trim())) {
                hint = suggestion.getHint();
                break;
            }
        }

        // The untrimmed query is passed on, together with the hint or null.
        mSearchUIController.doQuerySearch(query, hint);
    }

    @Override
    public void onInputTextChanged(ActionBar actionBar, ActionBarInput input, CharSequence text,
            int start, int before, int count) {
        // Only the search input is tracked; changes to any other input are ignored.
        if (input != ActionBarInput.SEARCH) {
            return;
        }

        // The text is kept even before activation, so that onSchemeActivated can forward it later.
        mCurrentSearchInput = text;

        // Before activation there is no suggestion controller, so forwarding is skipped.
        if (mSuggestionController != null) {
            mSuggestionController.getSearchInputFragmentListener().onSearchTextChange(
                    text.toString(), mSearchUIController.getViewportString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the input text is written; the parcel constructor must read the same fields in the
        // same order.
        TextUtils.writeToParcel(mCurrentSearchInput, dest, flags);
    }

    /**
     * Creates a new scheme configured by the specified parcel
     * 
     * @param in The parcel to configure this scheme
     */
    private SearchInputActionBarScheme(final Parcel in) {
        // The base class reads its part of the parcel first, then the input text is read;
        // TextUtils turns a null that was written back into null.
        super(in);

        mCurrentSearchInput = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

}

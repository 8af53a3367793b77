package com.amazon.geo.client.maps.search;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.util.Preconditions;

import java.util.List;

/**
 * Shows search history in the shared user-data list, loading and deleting through the data source
 * callbacks.
 */
public class SearchHistoryListController extends UserDataListController<SearchHistoryItem> implements SearchHistoryDataSource.SearchHistoryCallback {
    private final SearchHistoryDataSource mSearchHistoryDataSource;

    public SearchHistoryListController(Context context, SearchHistoryDataSource searchHistoryDataSource, UserDataItemPresenterAdapter listAdapter, ListView listView, View loadingView,
            TextView emptyViewTitle, TextView emptyViewText, int resEmptyViewTitle, int resEmptyViewText) {

        super(context, listAdapter, listView, loadingView, emptyViewTitle, emptyViewText, resEmptyViewTitle, resEmptyViewText);
        // Set after super(), so the superclass constructor cannot see this name.
        mPersistKeyName = "search_history_items";

        // Checked only after the superclass constructor has already run.
        Preconditions.checkArgument(searchHistoryDataSource != null, "searchHistoryDataSource cannot be null");
        mSearchHistoryDataSource = searchHistoryDataSource;

        // will retrieve search history data async and return it in onSearchHistoryReady callback
        mSearchHistoryDataSource.retrieveAllSearchHistoryAsync(this);
        // This runs after the async request starts; if the source calls back before returning,
        // LOADED would be overwritten with LOADING.
        setDataState(UserDataPresenterState.LOADING);

    }

    /**
     * Wrap search history items into UserDataItemPresenters and wire them up to
     * adapter for displaying at UI.
     */
    @Override
    public void onSearchHistoryReady(List<SearchHistoryItem> searchHistoryItemsList) {
        Preconditions.checkArgument(searchHistoryItemsList != null, "searchHistoryItems cannot be null");

        // The presenter list is rebuilt from the given items, replacing the previous one.
        setUserItemPresenterList(UserDataItemPresenter.buildList(searchHistoryItemsList));
        setDataState(UserDataPresenterState.LOADED);
    }

    /**
     * Request the search history data source to do async deletes
     * and call back this controller when done.
     */
    @Override
    public void deleteSelectedItems() {
        // Only items marked for deletion are sent; LOADING stays until the data source calls back
        // this controller.
        List<SearchHistoryItem> searchHistoryItemList = UserDataItemPresenter.<SearchHistoryItem>getItemsMarkedForDeletion(getUserItemPresenterList());

        mSearchHistoryDataSource.deleteSearchHistoryItems(searchHistoryItemList, this);
        setDataState(UserDataPresenterState.LOADING);
    }
}

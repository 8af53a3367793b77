package com.amazon.geo.client.maps.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.geo.client.maps.util.Preconditions;

import java.util.List;

/**
 * For managing the list logic shared between user data lists.
 * 
 * @param <T>
 */
public abstract class UserDataListController<T extends UserDataItem> {
    /**
     * mLoadState starts null: displayUserItemData() treats that like LOADED, while
     * isUserItemDataReady() reports not ready.
     */
    public enum UserDataPresenterState {
        LOADED, LOADING;
    }
    /**
     * The Bundle key for the deletion marks; subclasses must set it before persisting or
     * restoring.
     */
    protected String mPersistKeyName;

    private boolean misDisplayed;
    private final UserDataItemPresenterAdapter<T> mAdapter;
    private final ListView mListView;
    private final View mLoadingView;
    private List<UserDataItemPresenter<T>> mUserItemPresenterList;
    /**
     * Deletion marks restored before the data loaded. They are applied and dropped on the first
     * LOADED while displayed.
     */
    private boolean[] mPresenterStateArray;
    private final TextView mEmptyListDescView;
    private final TextView mEmptyListTitleView;
    private final CharSequence mEmptyListDesc;
    private final String mEmptyListTitle;
    private final CharSequence mDescriptionCd;
    private UserDataPresenterState mLoadState;

    /**
     * Constructor.
     * 
     * @param context
     * @param presenterAdapter
     * @param listView
     * @param loadingView
     * @param emptyTitleView
     * @param emptyDescView
     * @param resEmptyViewTitle
     * @param resEmptyViewDesc
     */
    public UserDataListController(
            final Context context,
            final UserDataItemPresenterAdapter<T> presenterAdapter,
            final ListView listView,
            final View loadingView,
            final TextView emptyTitleView,
            final TextView emptyDescView,
            final int resEmptyViewTitle,
            final int resEmptyViewDesc) {
        // The description resource is resolved here; this form sets no content description.
        this(
                context,
                presenterAdapter,
                listView,
                loadingView,
                emptyTitleView,
                emptyDescView,
                resEmptyViewTitle,
                context.getResources().getString(resEmptyViewDesc),
                null);
    }

    /**
     * Constructor.
     * 
     * @param context
     * @param presenterAdapter
     * @param listView
     * @param loadingView
     * @param emptyTitleView
     * @param emptyDescView
     * @param resEmptyViewTitle
     * @param emptyViewDesc
     * @param descriptionCd
     */
    public UserDataListController(
            final Context context,
            final UserDataItemPresenterAdapter<T> presenterAdapter,
            final ListView listView,
            final View loadingView,
            final TextView emptyTitleView,
            final TextView emptyDescView,
            final int resEmptyViewTitle,
            final CharSequence emptyViewDesc,
            final CharSequence descriptionCd) {
        Preconditions.checkArgument(context != null, "Context cannot be null.");
        Preconditions.checkArgument(presenterAdapter != null, "adapter cannot be null.");
        Preconditions.checkArgument(listView != null, "listView cannot be null.");
        Preconditions.checkArgument(emptyTitleView != null, "emptyTitleView cannot be null.");
        Preconditions.checkArgument(emptyDescView != null, "emptyDescView cannot be null.");

        mAdapter = presenterAdapter;
        mListView = listView;
        // loadingView may be null; every use checks for that.
        mLoadingView = loadingView;

        misDisplayed = false;

        mEmptyListDescView = emptyDescView;
        mEmptyListTitleView = emptyTitleView;
        mEmptyListDesc = emptyViewDesc;
        mDescriptionCd = descriptionCd;

        mEmptyListTitle = context.getResources().getString(resEmptyViewTitle);
    }

    /**
     * Persists the state of the list before it goes away.
     * 
     * @param outState
     */
    public void persistState(final Bundle outState) {
        Preconditions.checkArgument(outState != null, "outState cannot be null.");
        // Nothing is written for a null or empty list.
        if (mUserItemPresenterList != null && mUserItemPresenterList.size() > 0) {
            final int presenterListSize = mUserItemPresenterList.size();
            final boolean[] presenterStateArray = new boolean[presenterListSize];
            for (int i = 0; i < presenterListSize; i++) {
                // Marks are saved by position, so restoring assumes the same items in the same
                // order.
                presenterStateArray[i] = mUserItemPresenterList.get(i).isMarkedForDeletion();
            }
            outState.putBooleanArray(mPersistKeyName, presenterStateArray);
        }
    }

    /**
     * restores the state of the boolean presenters with the same data that was marked for deletion.
     * 
     * @param inState
     */
    public void restoreState(final Bundle inState) {
        Preconditions.checkArgument(inState != null, "inState cannot be null.");
        final boolean[] presenterStateArray = inState.getBooleanArray(mPersistKeyName);
        // Once loaded, marks apply at once, and entries beyond either length are ignored.
        // Otherwise they are stashed, and a null array replaces any earlier stash.
        if (isUserItemDataReady()) {
            if (presenterStateArray != null) {
                for (int i = 0; i < presenterStateArray.length && i < mUserItemPresenterList.size(); i++) {
                    mUserItemPresenterList.get(i).setMarkedForDeletion(presenterStateArray[i]);
                }
            }
        } else {
            mPresenterStateArray = presenterStateArray;
        }
    }

    private void makeListVisible() {
        mEmptyListDescView.setText(mEmptyListDesc);
        mEmptyListDescView.setContentDescription(mDescriptionCd);
        mEmptyListTitleView.setText(mEmptyListTitle);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * displays the user items on the search UI. This displays the loading view if the items are
     * still loading
     */
    public void displayUserItemData() {
        // A null state takes the else branch and shows whatever presenter list is set, possibly
        // null.
        if (mLoadState == UserDataPresenterState.LOADING) {
            mListView.setVisibility(View.GONE);
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            mAdapter.setUserDataItems(mUserItemPresenterList);
            mAdapter.notifyDataSetChanged();
            makeListVisible();
        }
        // This is set in both branches, so later setDataState() calls update the views.
        misDisplayed = true;
    }

    /**
     * switches off the visibility of the list without changing the loaded state of the list. this
     * just sets a boolean within UserDataListController.
     */
    public void switchDisplayOff() {
        // The views are left as they are; later setDataState() calls just stop changing
        // visibility.
        misDisplayed = false;
    }

    /**
     * Deletes the items that are marked for deletion.
     */
    public abstract void deleteSelectedItems();

    /**
     * Sets the current load state of the list.
     * @param state
     */
    public void setDataState(final UserDataPresenterState state) {
        Preconditions.checkArgument(state != null, "UserDataPresenterState state cannot be null.");
        this.mLoadState = state;

        // When not displayed, only the state is stored, and stashed marks wait for a LOADED while
        // displayed.
        if (misDisplayed) {
            if (mLoadState == UserDataPresenterState.LOADED) {
                if (mPresenterStateArray != null) { //restore the state if array is found
                    for (int i = 0; i < mPresenterStateArray.length; i++) {
                        // With a stash present, the presenter list must be set before LOADED is
                        // reported, or this throws NullPointerException.
                        if (i < mUserItemPresenterList.size()) {
                            mUserItemPresenterList.get(i).setMarkedForDeletion(mPresenterStateArray[i]);
                        }
                    }
                    // Clearing the stash makes the marks apply only once.
                    mPresenterStateArray = null;
                }
                displayUserItemData();
            } else if (mLoadState == UserDataPresenterState.LOADING) {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks for any items marked for deletion.
     * @return - TRUE if an item is marked
     *           FALSE if no item is marked or the backing presenter list is null
     */
    public boolean isAnyItemMarkedForDeletion() {
        if (mUserItemPresenterList != null) {
            for (UserDataItemPresenter<T> anUserItemPresenterList : mUserItemPresenterList) {
                if (anUserItemPresenterList.isMarkedForDeletion()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUserItemDataReady() {
        return mLoadState == UserDataPresenterState.LOADED;
    }

    /**
     * @return the mUserItemPresenterList
     */
    protected List<UserDataItemPresenter<T>> getUserItemPresenterList() {
        return mUserItemPresenterList;
    }

    /**
     * @param userItemPresenterList the mUserItemPresenterList to set
     */
    protected void setUserItemPresenterList(final List<UserDataItemPresenter<T>> userItemPresenterList) {
        this.mUserItemPresenterList = userItemPresenterList;
    }
}

package com.amazon.geo.client.maps.search;

import com.amazon.geo.client.maps.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a {@link UserDataItem} and adds deletion support for usage in the adapter.
 * 
 * @param <UserItemT>
 */
public class UserDataItemPresenter<UserItemT extends UserDataItem> {
    /**
     * The deletion mark lives on the presenter, not on the wrapped item, and every new presenter
     * starts unmarked.
     */
    private final UserItemT mUserDataItem;
    private boolean mMarkedForDeletion;

    public UserDataItemPresenter(final UserItemT userDataItem) {
        Preconditions.checkArgument(userDataItem != null, "userDataItem can't be null.");
        mUserDataItem = userDataItem;
        mMarkedForDeletion = false;
    }

    public UserItemT getUserDataItem() {
        return mUserDataItem;
    }

    public void setMarkedForDeletion(final boolean markedForDeletion) {
        mMarkedForDeletion = markedForDeletion;
    }

    public boolean isMarkedForDeletion() {
        return mMarkedForDeletion;
    }

    /**
     * looks through the iterable and filters out the marked items into a list.
     * 
     * @param presenterIterable
     * @return The list of all the marked items or an empty list.
     */
    public static <T extends UserDataItem> List<T> getItemsMarkedForDeletion(
            final Iterable<UserDataItemPresenter<T>> presenterIterable) {
        // This returns a new list in iteration order; a null iterable throws NullPointerException
        // on iteration.
        List<T> markedForDeletionList = new ArrayList<T>();
        for (UserDataItemPresenter<T> presenter : presenterIterable) {
            if (presenter.isMarkedForDeletion()) {
                markedForDeletionList.add(presenter.getUserDataItem());
            }
        }
        return markedForDeletionList;
    }

    /**
     * Creates a list of {@link UserDataItemPresenter} from a list of {@link UserDataItem}
     * 
     * @param userDataList
     * @return A list of {@link UserDataItemPresenter}
     */
    public static <T extends UserDataItem> List<UserDataItemPresenter<T>> buildList(final List<T> userDataList) {
        Preconditions.checkArgument(userDataList != null, "userDataList can't be null.");
        // The list is sized to the input. A null element fails the precondition partway, and no
        // list is returned. Every built presenter starts unmarked.
        List<UserDataItemPresenter<T>> userDataItemPresenterList = new ArrayList<UserDataItemPresenter<T>>(
                userDataList.size());
        for (T userDataItem : userDataList) {
            Preconditions.checkArgument(userDataItem != null, "userDataItem in list can't be null.");
            userDataItemPresenterList.add(new UserDataItemPresenter<T>(userDataItem));
        }
        return userDataItemPresenterList;
    }
}

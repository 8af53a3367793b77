/*
 * Lets the user save a Place as a bookmark, either plain or assigned to one of the controller's
 * special locations. onCreate reads the place and looks up the controller, and onCreateView
 * restores any saved selection and inflates the list with its header and footer. onViewCreated
 * then binds the special-location suggestions, the submit button and the title. The selection is
 * kept as a ListView position in mCurrentSelectedPosition, toggled by row or check box clicks and
 * kept across recreation. Submit turns that position into a special location, asks for
 * confirmation when the controller returns a replacement message, then builds a Bookmark and saves
 * it asynchronously. On success the activity finishes with RESULT_OK, on failure an alert is
 * shown, and mSaveInProgress blocks repeat saves and the close button in between.
 */
package com.amazon.geo.client.maps.bookmarks.places.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingActivityException;
import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentManager;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.DefaultAlertProvider;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkAsyncCallback;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocation;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocationDefinition;
import com.amazon.geo.client.maps.bookmarks.util.BookmarkListSuggestionItemComparator;
import com.amazon.geo.client.maps.bookmarks.util.BookmarkUtils;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.Covers;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TextUtils;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.widget.BaseImageView;
import com.amazon.geo.client.maps.util.widget.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to bookmark a place, optionally as one of the special locations.
 */
public class AddBookmarkFragment extends Fragment {

    /**
     * Argument-bundle key written by newInstance and read in onCreate; it is a different string
     * from AddBookmarkActivity.EXTRA_PLACE.
     */
    public static final String EXTRA_PLACE = "com.amazon.geo.client.maps.bookmarks.places.PLACE";

    /**
     * Saved-state key for mCurrentSelectedPosition, so the checked suggestion survives recreation.
     */
    private static final String SELECTED_SPECIAL_LOCATION = "com.amazon.geo.client.maps.bookmarks.selected_special_location";

    private static final String TAG = MapsLog.getTag(AddBookmarkFragment.class);

    /**
     * The header action bar offers only a close button, which onActionBarItemClick ignores while a
     * save is pending.
     */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = { ActionBarItem.CLOSE };

    public BookmarksController mBookmarksController;

    private ListView mSuggestionListView;

    private List<BookmarkListSuggestionItem> mBookmarkSuggestions;

    private SuggestionListAdapter mSuggestionListAdapter;

    private Place mPlace;

    private ActionBar mActionBar;

    /**
     * Set true when saveBookmark starts and cleared by both the success and failure handlers.
     * While true, further submits and the close button do nothing.
     */
    private boolean mSaveInProgress;

    private AlertProvider mAlertProvider;

    private Resources mResources;

    /**
     * Position of the checked suggestion counted in ListView terms, so header views are included,
     * or -1 for none. With the one header added in onCreateView, the first suggestion is position
     * 1.
     */
    private int mCurrentSelectedPosition = -1;

    /**
     * Special location selected by user to replace for bookmarking
     */
    private SpecialLocation mSelectedSpecialLocation;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or the arguments will be missing.
        mPlace = getArguments().getParcelable(EXTRA_PLACE);
        mSelectedSpecialLocation = null;
        mSaveInProgress = false;

        mBookmarksController = Required.from(getActivity(), BookmarksController.class);
        mAlertProvider = new DefaultAlertProvider(
                ActivityComponentManager.wrapActivity(getActivity(),
                        "AddBookmarkActivity"), null);

        mResources = getResources();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
            final Bundle savedInstanceState) {

        // The selection is restored here, before onViewCreated sets the adapter, so the first row
        // binding already checks the right box.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(
                    AddBookmarkFragment.SELECTED_SPECIAL_LOCATION, -1);
        }

        // Pull in our view
        int bookmarksLayoutId = ThemeUtils.getOptionalResourceId(inflater.getContext(),
                R.attr.add_bookmark_fragment, R.layout.add_bookmark_fragment);
        View v = inflater.inflate(bookmarksLayoutId, parent, false);

        mSuggestionListView = MissingViewException.findViewByIdOrThrow(v,
                R.id.bookmarks_list_view_suggestedBookmarks, ListView.class);

        // Load header
        int bookmarksHeaderId = ThemeUtils.getOptionalResourceId(inflater.getContext(),
                R.attr.add_bookmark_header, R.layout.add_bookmark_header);
        View header = inflater.inflate(bookmarksHeaderId, null, false);

        // Load footer
        int bookmarksFooterId = ThemeUtils.getOptionalResourceId(inflater.getContext(),
                R.attr.add_bookmark_footer, R.layout.add_bookmark_footer);
        View footer = inflater.inflate(bookmarksFooterId, null, false);

        // The header and footer are added as non-selectable views before the adapter is set in
        // onViewCreated. This shifts every adapter position by getHeaderViewsCount().
        mSuggestionListView.addHeaderView(header, mSuggestionListView, false);
        mSuggestionListView.addFooterView(footer, mSuggestionListView, false);

        return v;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SELECTED_SPECIAL_LOCATION, mCurrentSelectedPosition);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar = Required.from(getActivity(), ActionBar.class);
        mActionBar.forceApplyScheme(new AddBookmarksListActionbarScheme());

        // Each special location becomes one suggestion row. The list is rebuilt every time the
        // view is created.
        List<SpecialLocation> specialLocations = mBookmarksController.getSpecialLocationsList();

        mBookmarkSuggestions = new ArrayList<BookmarkListSuggestionItem>();

        // Wrap each special location as a suggestion
        for (SpecialLocation specialLocation : specialLocations) {
            BookmarkListSuggestionItem suggestionItem = new BookmarkListSuggestionItem(
                    specialLocation);
            mBookmarkSuggestions.add(suggestionItem);
        }

        // The adapter constructor sorts the suggestions with BookmarkListSuggestionItemComparator,
        // so row positions follow the sorted order.
        mSuggestionListAdapter = new SuggestionListAdapter(mBookmarkSuggestions);
        mSuggestionListView.setAdapter(mSuggestionListAdapter);
        mSuggestionListView.setOnItemClickListener(new BookmarksSuggestionOnItemClickListener());

        Button submitButton = MissingViewException.findViewByIdOrThrow(view,
                R.id.bookmark_button_submit, Button.class);
        submitButton.setOnClickListener(new BookmarksSuggestionSubmit());

        // The title shows the place's display address, not its name.
        String defaultAddress = PlaceUtils.getDisplayAddress(mPlace, mResources, false).toString();

        TextView bookmarkTitle = MissingViewException.findViewByIdOrThrow(view,
                R.id.bookmark_title, TextView.class);
        bookmarkTitle.setText(defaultAddress);
    }

    /**
     * Builds the Bookmark from mPlace and the selected special location, if any, and hands it to
     * the controller. The mSaveInProgress check makes a second call a no-op until a callback has
     * cleared the flag.
     */
    private void saveBookmark() {
        if (!mSaveInProgress) {
            mSaveInProgress = true;

            // Assign selected bookmark as replacement if there is any
            SpecialLocationDefinition specialLocId = null;
            if (mSelectedSpecialLocation != null) {
                specialLocId = mSelectedSpecialLocation.getId();
            }

            PlaceId bookmarkId = mPlace.getId();
            // Geocoded places are stored as dropped pins; all other places are stored as search
            // results.
            Bookmark.BookmarkType bookmarkType = (mPlace.isGeocoded()) ?
                    Bookmark.BookmarkType.DROPPED_PIN_BOOKMARK :
                    Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK;
            Address address = mPlace.getAddress().getAndroidAddress();
            // getMaxAddressLineIndex() is -1 when the Address has no lines. If there is also no
            // thoroughfare, the display address is written into the thoroughfare so the saved
            // address is not empty.
            if ((address.getThoroughfare() == null) && (address.getMaxAddressLineIndex() < 0)) {
                address.setThoroughfare(FormattedAddress.valueOf(
                        PlaceUtils.getDisplayAddress(mPlace, mResources, false)));
            }

            // The recommended display name is used by default. When a special location is chosen,
            // its name replaces it.
            String bookmarkName = BookmarkUtils.getRecommendedDisplayName(mPlace,
                    getActivity().getApplicationContext(), mResources);
            if (specialLocId != null) {
                bookmarkName = mSelectedSpecialLocation.getName();
            }

            // A blank name goes down the failure path, which clears mSaveInProgress and shows the
            // failure alert instead of saving.
            if (TextUtils.isBlank(bookmarkName)) {
                MapsLog.wtf(TAG, "Attempted to set a empty or null display name");
                onBookmarkSaveFail(new Exception(
                        "Attempted to set a empty or null display name. This should never happen."));
            } else {
                Bookmark bookmark = new Bookmark.BookmarkBuilder(mResources, bookmarkId)
                        .bookmarkType(bookmarkType)
                        .displayName(bookmarkName)
                        .originalPlaceName(mPlace.getName())
                        .covers(Covers.getMap(mPlace.getCovers()))
                        .lookupHandle(
                                mPlace.getLookupHandle())
                        .address(new PlaceAddress(address))
                        .specialLocationId(specialLocId).build();

                // Saving is asynchronous. AddBookmarkCallback reports back through
                // onBookmarkSaveSuccess or onBookmarkSaveFail.
                mBookmarksController.addBookmark(bookmark,
                        new AddBookmarkCallback(this, bookmark));
            }
        }
    }

    /**
     * Refreshes the list and clears the in-progress flag. If the fragment is no longer attached,
     * nothing is returned to the caller; otherwise the bookmark id is set as the RESULT_OK result
     * and the activity finishes.
     */
    private void onBookmarkSaveSuccess(final PlaceId placeId) {
        mSuggestionListAdapter.notifyDataSetChanged();
        mSaveInProgress = false;

        // Send the result back
        Activity activity = getActivity();

        if (activity == null) {
            MapsLog.warn(TAG, "no activity available for onBookmarkSaveSuccess()");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(AddBookmarkActivity.EXTRA_BOOKMARK_ID, PlaceId.valueOf(placeId));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Clears the in-progress flag so the user can submit again, logs the error and shows the
     * failure alert.
     */
    private void onBookmarkSaveFail(final Exception e) {
        mSaveInProgress = false;
        MapsLog.error(TAG, e.getMessage(), e);
        mAlertProvider.showAlert(R.string.bookmark_failed_title, R.string.bookmark_failed_message);
    }

    /**
     * Keeps only a weak reference, so a pending save does not hold the fragment in memory. If the
     * fragment has been collected, the result is dropped. Otherwise a null exception counts as
     * success and reports the id of the bookmark it was built with.
     */
    private static class AddBookmarkCallback implements BookmarkAsyncCallback {
        private final WeakReference<AddBookmarkFragment> mFragment;

        private final Bookmark mBookmark;

        public AddBookmarkCallback(AddBookmarkFragment fragment, Bookmark bookmark) {
            mFragment = new WeakReference<AddBookmarkFragment>(fragment);
            mBookmark = bookmark;
        }

        @Override
        public void onPostExecute(final Exception e) {
            AddBookmarkFragment fragment = mFragment.get();
            if (fragment != null) {
                if (e != null) {
                    fragment.onBookmarkSaveFail(e);
                } else {
                    fragment.onBookmarkSaveSuccess(mBookmark.getId());
                }
            }
        }
    }

    /**
     * Stores the place in the argument bundle that onCreate reads back under EXTRA_PLACE.
     */
    public static AddBookmarkFragment newInstance(final Place place) {
        Bundle args = new Bundle();
        args.putParcelable(AddBookmarkFragment.EXTRA_PLACE, place);

        AddBookmarkFragment fragment = new AddBookmarkFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Single selection. The check box tag holds the ListView position set in getView. Tapping the
     * checked row clears the selection, and tapping another row moves it: with 2 selected, tapping
     * 2 gives -1 and tapping 3 gives 3. The list is redrawn so every box reflects the new value,
     * even when no check box was found.
     */
    private void toggleCurrentSelectedButton(CheckBox selectedCheckButton) {
        if (selectedCheckButton != null) {
            Integer btnPosition = (Integer) selectedCheckButton.getTag();
            // The Integer tag is unboxed, so this compares position numbers, not object identity.
            if (mCurrentSelectedPosition == btnPosition) {
                mCurrentSelectedPosition = -1;
            } else {
                mCurrentSelectedPosition = btnPosition;
            }
        }
        mSuggestionListAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the submit button. With no selection the bookmark is saved plainly; otherwise the
     * chosen special location is resolved, and the user may be asked to confirm first.
     */
    private void checkAndSaveBookmark() {
        // Check whether we are trying to override
        if (mCurrentSelectedPosition == -1) {
            mSelectedSpecialLocation = null;
            saveBookmark();
        } else {
            // getItemAtPosition takes a header-inclusive position, which matches how
            // mCurrentSelectedPosition is stored, so no offset is subtracted here.
            BookmarkListSuggestionItem item = (BookmarkListSuggestionItem) mSuggestionListView
                    .getItemAtPosition(mCurrentSelectedPosition);
            mSelectedSpecialLocation = item.getSpecialLocation();
            // Check that user is not trying to override something
            String replacementMessage = mBookmarksController
                    .getReplacementMessage(mSelectedSpecialLocation);
            // A null message saves at once. Otherwise the message is shown in a Yes/No dialog: Yes
            // saves, and No only closes the dialog, keeping the selection.
            if (replacementMessage == null) {
                saveBookmark();
            } else {
                final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(mResources.getString(R.string.change_your_address_alert_title));
                alert.setMessage(replacementMessage);

                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int button) {
                        saveBookmark();
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        }
    }

    private Activity getActivityOrThrow() {
        return MissingActivityException.getActivityOrThrow(this);
    }

    /**
     * Header action bar setup: it shows the add-bookmark title and handles the close item.
     */
    private class AddBookmarksListActionbarScheme extends ActionBarSchemeAdapter {

        @Override
        public ActionBarScene getScene() {
            return ActionBarScene.HEADER;
        }

        @Override
        public ActionBarItem[] getActionBarItems() {
            return ACTION_BAR_ITEMS;
        }

        @Override
        public CharSequence getPrimaryText() {
            Resources res = getActivityOrThrow().getResources();
            return res.getString(R.string.add_bookmark_title);
        }

        @Override
        public boolean onActionBarItemClick(final ActionBar actionBar, final ActionBarItem item) {
            boolean handled = false;

            // Close is refused while a save is pending, so the activity is not finished under an
            // outstanding save. Returning false leaves the item unhandled.
            if (item == ActionBarItem.CLOSE && !mSaveInProgress) {
                getActivityOrThrow().finish();
                handled = true;
            }

            return handled;
        }
    }

    /**
     * A row tap finds that row's check box and toggles it, with the same effect as tapping the box
     * itself.
     */
    private class BookmarksSuggestionOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                final long id) {
            CheckBox bookmarkSelectedItem = (CheckBox) view.findViewById(R.id.bookmark_selector);
            toggleCurrentSelectedButton(bookmarkSelectedItem);
        }
    }

    private class BookmarksSuggestionSubmit implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            checkAndSaveBookmark();
        }
    }

    /**
     * Binds each suggestion to a row with an icon, a name, an optional address and a selection
     * check box. Passing layout resource 0 works because getView inflates its own layout.
     */
    public class SuggestionListAdapter extends ArrayAdapter<BookmarkListSuggestionItem> {

        public SuggestionListAdapter(final List<BookmarkListSuggestionItem> bookmarks) {
            super(getActivity(), 0, bookmarks);
            BookmarkListSuggestionItemComparator comparator = new BookmarkListSuggestionItemComparator();
            sort(comparator);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            SuggestionViewHolder viewHolder;
            if (convertView == null) {
                int listItemId = ThemeUtils.getOptionalResourceId(getContext(),
                        R.attr.add_bookmark_suggestion_list_item,
                        R.layout.add_bookmark_suggestion_list_item);
                // Row views are inflated and given a cached SuggestionViewHolder once; recycled
                // views reuse that holder.
                convertView = getActivityOrThrow().getLayoutInflater().inflate(listItemId, null);

                viewHolder = new SuggestionViewHolder(convertView);
                ViewHelper.setViewHolder(convertView, viewHolder);
            } else {
                viewHolder = ViewHelper.getViewHolder(convertView, SuggestionViewHolder.class);
            }

            BookmarkListSuggestionItem suggestion = getItem(position);
            SpecialLocation specialLocation = suggestion.getSpecialLocation();

            viewHolder.suggestionName.setText(suggestion.getTitle());

            Bookmark bookmark = null;
            if (specialLocation != null) {
                bookmark = specialLocation.getBookmark();
            }

            // The address line is shown only when the special location already holds a bookmark,
            // and is hidden otherwise.
            if (bookmark != null) {
                viewHolder.suggestionAddress.setVisibility(View.VISIBLE);
                viewHolder.suggestionAddress.setText(BookmarkUtils.getRecommendedDisplayAddress(
                        bookmark, convertView.getResources()));
            } else {
                viewHolder.suggestionAddress.setVisibility(View.GONE);
            }

            int drawableId = suggestion.getReourceId();
            viewHolder.icon.setImageResource(drawableId);

            // Setup item selector
            int positionInListView = position + mSuggestionListView.getHeaderViewsCount();
            // The check box is kept out of accessibility; its state is given by the row's content
            // description instead.
            Accessibility.makeInaccessible(viewHolder.itemSelector);
            viewHolder.itemSelector.setTag(positionInListView);
            viewHolder.itemSelector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    if (view instanceof CheckBox) {
                        toggleCurrentSelectedButton((CheckBox) view);
                    }
                }
            });

            // Recycled views may carry a stale check, so the box is set explicitly on every bind.
            if (mCurrentSelectedPosition == positionInListView) {
                viewHolder.itemSelector.setChecked(true);
            } else {
                viewHolder.itemSelector.setChecked(false);
            }

            if (Accessibility.isEnabled(getContext())) {
                setItemContentDescription(convertView, suggestion.getTitle(),
                        viewHolder.itemSelector.isChecked());
            }

            return convertView;
        }

        /**
         * Builds a description of the form "title, state", where the state is the selected or
         * not-selected string.
         */
        private void setItemContentDescription(final View view, final String title,
                final boolean checked) {
            int stateId = checked ? R.string.cd_selected : R.string.cd_not_selected;
            String state = getContext().getString(stateId);

            String description = title + ", " + state;

            view.setContentDescription(description);
        }
    }

    /**
     * Caches the row's subviews. The plain findViewById lookups do not throw, so a field is null
     * if the layout lacks that id.
     */
    private static class SuggestionViewHolder {
        public final BaseImageView icon;

        public final CheckBox itemSelector;

        public final TextView suggestionName;

        public final TextView suggestionAddress;

        public SuggestionViewHolder(final View view) {
            icon = (BaseImageView) view.findViewById(R.id.bookmarksSuggestionListImage);
            itemSelector = (CheckBox) view.findViewById(R.id.bookmark_selector);
            suggestionName = (TextView) view
                    .findViewById(R.id.bookmarks_suggestion_list_item_suggestionName);
            suggestionAddress = (TextView) view
                    .findViewById(R.id.bookmarks_suggestion_list_item_suggestionAddress);
        }
    }
}

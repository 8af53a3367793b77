package com.amazon.geo.client.maps.sidepanels;

import android.app.Activity;
import android.content.Intent;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.mvcp.controller.MissingRequiredControllerException;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarksListFragment;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.FeedbackControllerRegistrar;
import com.amazon.geo.client.maps.feedback.RateYourExperienceFeedback;
import com.amazon.geo.client.maps.feedback.view.FeedbackController;
import com.amazon.geo.client.maps.feedback.view.FeedbackMenuController;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.search.DisplayMode;
import com.amazon.geo.client.maps.search.PlaceAction;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.suggest.HistorySearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.transformer.PlaceResultSetBuilder;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.MapControl;

import java.util.List;

/***
 * 
 * <code>SidePanelScheme</code> class is in charge of handling user actions in
 * the side panel as well as handling user selection of Search History/
 * Bookmarks that leads to launching the respective actions in the
 * <code> SearchUIController</code> class.
 */
public class SidePanelScheme {

  /**
   * String items equal to these tags open the full bookmarks or history list.
   */
  public static final String MORE_BOOKMARKS_TAG = "MoreBookmarks";

  public static final String MORE_HISTORY_TAG = "MoreHistory";

  /**
   * The integer used by the side panel for the null resource id view, set to be
   * an int that is unique to the resource id's.
   */
  public static final int NULL_VIEW_TAG = -1;

  /**
   * Session metric counter names; each is incremented by 1.0 per matching action.
   */
  public static final String SP_SEE_ALL_BOOKMARKS = "SP_SeeAllBookmarks";
  public static final String SP_SEE_ALL_HISTORY = "SP_SeeAllHistory";
  public static final String SP_DIRECTIONS_TO_HISTORY = "SP_DirectionsToHistory";
  public static final String SP_DIRECTIONS_TO_BOOKMARK = "SP_DirectionsToBookmark";
  public static final String SP_BOOKMARK_SELECTED = "SP_BookmarkSelected";
  public static final String SP_HISTORY_SELECTED = "SP_HistorySelected";

  private static final String TAG = MapsLog.getTag(SidePanelScheme.class);

  private final Activity mActivity;

  private final SearchUIController mSearchUIController;

  private final SearchHistoryDataSource mSearchHistoryDataSource;

  private final BookmarksController mBookmarkController;

  /**
   * Restricts the About and Settings intents to this app's package.
   */
  private final String mAppPackageName;

  private final SessionMetricsManager mSessionMetrics;

  /***
   * public constructor for <code>SidePanelScheme</code> class.
   * 
   * @param activity
   *          hosting activity.
   * @param uiController
   *          MapsUI controller for performing search and direction related
   *          queries.
   * @param bookmarkController
   *          Bookmark controller for handling all operations related to
   *          user-selected item display and updates.
   * @param searchHistoryDataSource
   *          DataSource for handling all Search History operations.
   */
  public SidePanelScheme(Activity activity, SearchUIController uiController,
      BookmarksController bookmarkController, SearchHistoryDataSource searchHistoryDataSource) {
    mSearchUIController = uiController;
    mBookmarkController = bookmarkController;
    mSearchHistoryDataSource = searchHistoryDataSource;
    mActivity = activity;
    mAppPackageName = mSearchUIController.getApplicationContext().getPackageName();
    mSessionMetrics = Required.from(mActivity, SessionMetricsManager.class);
  }

  // Public methods

  /**
   * @return current list of Bookmarks for controller side panel display.
   */
  public List<Bookmark> getControllerBookmarks() {
    return mBookmarkController.getUserSelectedBookmarks();
  }

  /**
   * @return most recent list of Search History items for controller side panel
   *         display.
   */
  public List<SearchHistoryItem> getControllerSearchHistory() {
    return mSearchHistoryDataSource.getRecentSearchHistory();
  }

  /**
   * Delegator for the onMenuItemClick inside the <code>SidePanelController</code>
   * class. The onMenuItemClick(int id) receives all those regarding static side
   * panel children and danamically generated children will be passed omitting
   * the id param.
   * 
   * @param panelItem dynamic view opened in side panel where event has occurred.
   * @param clickedViewId clicked layout id in side panel view. (i.e. Left/Right
   *          button).
   */
  public boolean onMenuItemClick(Object panelItem, int clickedViewId) {
    boolean processed = false;
    // A Long is treated as a static menu item id.
    if (panelItem instanceof Long) {
      int id = safeLongToInt(((Long)panelItem).longValue());
      processed = onMenuItemClick(id);
    } else if (panelItem instanceof SidePanelLayer) {
      SidePanelLayer layer = (SidePanelLayer)panelItem;
      // A layer click counts as processed only when the layer's state really changed.
      processed = layer.toggle();
    } else if (panelItem instanceof Bookmark) {
      Bookmark currBookmark = (Bookmark) panelItem;
      // NULL_VIEW_TAG means the row itself was clicked and shows the place; any other view id asks
      // for directions.
      if (clickedViewId == NULL_VIEW_TAG) {
        selectBookmarkPlace(currBookmark);
      } else {
        selectBookmarkDirection(currBookmark);
      }
      processed = true;
    } else if (panelItem instanceof SearchHistoryItem) {
      SearchHistoryItem currentHistory = (SearchHistoryItem) panelItem;
      // The history branch sets processed, so it returns true whichever action runs.
      if (clickedViewId == NULL_VIEW_TAG) {
        selectSearchHistory(currentHistory);
      } else {
        selectSearchHistoryDirection(currentHistory);
      }
      processed = true;
    } else if (panelItem instanceof String) {
      // A string matching neither tag falls through and returns false.
      String tag = (String) panelItem;
      if (tag.equals(SidePanelScheme.MORE_BOOKMARKS_TAG)) {
        return onSeeAllBookmarksClick();
      } else if (tag.equals(SidePanelScheme.MORE_HISTORY_TAG)) {
        return onSeeAllHistoryClick();
      }

    }
    return processed;
  }

  /**
   * Invoked when a user clicks a menu item from the side panel menu.
   * @param itemId The view id of the clicked menu item.
   */
  public boolean onMenuItemClick(int itemId) {
    // Each branch returns whether its action was handled.
    boolean processd = false;
    if (itemId == R.id.menu_item_about) {
      processd = onAboutClick();
    } else if (itemId == R.id.menu_item_rap_map) {
      processd = onReportAProblemClick();
    } else if (itemId == R.id.menu_item_feedback) {
      processd = onFeedbackClick();
    } else if (itemId == R.id.menu_item_settings) {
      processd = onSettingsClick();
    } else if (itemId == R.id.menu_item_search_history) {
      processd = onSeeAllHistoryClick();
    } else {
      // Unknown ids, including the NULL_VIEW_TAG from an out-of-range Long, are logged in hex and
      // return false.
      MapsLog.warn(TAG, "Unknown id for onMenuItemClick: " + Integer.toHexString(itemId));
    }
    return processd;
  }

  /**
   * Navigation method used when a user requests more Bookmarks.
   * @return true.
   */
  private boolean onSeeAllBookmarksClick() {
    mBookmarkController.onListBookmarksRequest(mActivity, BookmarksListFragment.UserItemTabInfo.BOOKMARKS_TAB);
    mSessionMetrics.addCounter(SP_SEE_ALL_BOOKMARKS, 1.0);
    return true;
  }

  /**
   * Navigation method used when a user requests more Search History.
   * @return true.
   */
  private boolean onSeeAllHistoryClick() {
    mBookmarkController.onListBookmarksRequest(mActivity, BookmarksListFragment.UserItemTabInfo.SEARCH_HISTORY_TAB);
    mSessionMetrics.addCounter(SP_SEE_ALL_HISTORY, 1.0);
    return true;
  }

  /**
   * OnClick behaviour for the About button.
   * @return processed or not the click.
   */
  private boolean onAboutClick() {
    Clickstream.logAction(A9Actions.LEFT_PANEL_ABOUT);
    Intent intent = new Intent("Intent.ACTION_ABOUT");
    intent.setPackage(mAppPackageName);
    // NEW_TASK launches the About screen in a new task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mActivity.startActivity(intent);
    return true;
  }

  /**
   * OnClick behaviour for the Report A Problem button.
   * @return processed or not the click.
   */
  private boolean onReportAProblemClick() {
    Clickstream.logAction(A9Actions.LEFT_PANEL_REPORT_A_PROBLEM);
    boolean started = false;
    // A MapsException thrown in this block is shown as an alert, and the click counts as not
    // processed.
    try {
      final FeedbackMenuController menuController = MissingRequiredControllerException
          .castToOrThrow(FeedbackMenuController.class,
              Required.from(mActivity, RootController.class).findController("menufeedback"));
      menuController.startFeedbackMenu();
      started = true;
    } catch (MapsException mex) {
      final AlertProvider alertProvider = Required.from(mActivity, AlertProvider.class);
      alertProvider.showAlert(mex);
    }
    return started;
  }

  /**
   * OnClick behaviour for the Feedback button.
   * @return processed or not the click.
   */
  private boolean onFeedbackClick() {
    boolean started = false;
    final Feedback feedback = new RateYourExperienceFeedback();

    Clickstream.logAction(A9Actions.LEFT_PANEL_RATE_YOUR_EXPERIENCE);

    MapControl mapControl = Required.from(mSearchUIController, MapControl.class);
    // TrafficService is optional and may be null when passed to setMapInfo.
    TrafficService trafficService = Optional.from(mActivity, TrafficService.class);

    // The feedback is filled in before the registrar is asked for a controller, since
    // getController receives it.
    feedback.setTestMode(mActivity);
    feedback.setAppInfo(mActivity);
    feedback.setCustomerInfo(mActivity.getApplicationContext());
    feedback.setMapInfo(mapControl, trafficService);

    final FeedbackControllerRegistrar feedbackControllerReg = Required.from(mActivity,
        FeedbackControllerRegistrar.class);
    final FeedbackController feedbackController = feedbackControllerReg.getController(feedback);

    try {
      feedbackController.startFeedback(feedback);
      started = true;
    } catch (MapsException mex) {
      final AlertProvider alertProvider = Required.from(mActivity, AlertProvider.class);
      alertProvider.showAlert(mex);
    }
    return started;
  }

  /**
   * OnClick behaviour for the Settings button.
   * @return process or not the click.
   */
  private boolean onSettingsClick() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // An implicit VIEW intent narrowed by this category and the app's own package.
    intent.addCategory("amazon.intent.category.SETTINGS");
    intent.setPackage(mAppPackageName);
    mActivity.startActivity(intent);
    return true;
  }

  /**
   * Called by the side panel to indicate that the user has requested more info for the
   * given Bookmark.
   * @param currBookmark the Bookmark to be displayed in Maps.
   */
  private void selectBookmarkPlace(Bookmark currBookmark) {
    // The bookmark is touched before the place is shown.
    mBookmarkController.touchBookmark(currBookmark);

    final PlaceResultSet set = new PlaceResultSetBuilder().place(currBookmark.buildPlace()).build();

    // Push an empty root state before showing the bookmark as a search result.
    mSearchUIController.pushRootState(DisplayMode.EMPTY.toURI());
    // The single-place result set is shown as a bookmark search.
    mSearchUIController.setSearchResults(set, SearchType.BOOKMARK, true);
    
    mSessionMetrics.addCounter(SP_BOOKMARK_SELECTED, 1.0);
  }

  /**
   * Called by the side panel to indicate that the user has requested a route to be created
   * for the selected bookmark.
   * @param currBookmark the selected Bookmark.
   */
  private void selectBookmarkDirection(Bookmark currBookmark) {
    // The bookmark is touched before its route is requested, as when its place is shown.
    mBookmarkController.touchBookmark(currBookmark);
    mSearchUIController.handlePlaceAction(currBookmark.buildPlace(), PlaceAction.DIRECTIONS_ONLY);
    
    mSessionMetrics.addCounter(SP_DIRECTIONS_TO_BOOKMARK, 1.0);
  }

  /**
   * Method handling the request to View the details of a previous selected search
   * with the user.
   * @param currHistoryItem previous selected Place.
   */
  private void selectSearchHistory(SearchHistoryItem currHistoryItem) {
    // With no data source, nothing runs and no metric is counted.
    if (mSearchHistoryDataSource != null) {

      // Records the item again with its stored fields before its search is re-run.
      mSearchHistoryDataSource.addOrUpdateSearchHistory(currHistoryItem.getDisplayName(),
          currHistoryItem.getDetails(), currHistoryItem.getHint(), currHistoryItem.getLookup(),
          currHistoryItem.getGeolocation(), currHistoryItem.getType());

      SearchSuggestion suggestion = new HistorySearchSuggestion(currHistoryItem);
      mSearchUIController.doQuerySearch(suggestion);
      
      mSessionMetrics.addCounter(SP_HISTORY_SELECTED, 1.0);
    }
  }

  /**
   * Method handling the request to display a route to a previous selected
   * search with the user.
   * @param searchHistoryItem previous selected search.
   */
  private void selectSearchHistoryDirection(SearchHistoryItem searchHistoryItem) {
    // Only the display name is used to build the destination place.
    mSearchUIController.handlePlaceAction(
        PlaceUtils.getDummyNamePlace(searchHistoryItem.getDisplayName()), PlaceAction.DIRECTIONS_ONLY);
    
    mSessionMetrics.addCounter(SP_DIRECTIONS_TO_HISTORY, 1.0);
  }

  /**
   * Method used to safely provide Long - Id received in side panel by it's controller and
   * pass that to Integer - Ids used in side panel scheme.
   * @param l - long value.
   * @return Integer - casted long and checked in domain.
   */
  private static int safeLongToInt(long l) {
    // A value outside the int range maps to NULL_VIEW_TAG. For example, 4294967296L would cast to
    // 0, but here it yields -1.
    int i = (int) l;
    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
      MapsLog.error(TAG, "Warning: Long not casted safely to Integer in Sidepanel Item Id!");
      i = NULL_VIEW_TAG;
    }
    return i;
  }
}

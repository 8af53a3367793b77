/*
 * Coordinates the map side panels. It builds a SidePanelScheme to handle clicks, registers itself
 * for bookmark changes and with the search history source, and owns a fixed list of satellite and
 * traffic layers. Panel views are found and attached only after the map has loaded, either at once
 * in onActivityCreate or from a one-shot map load listener. Enabled flags set before the panels
 * exist are kept and applied when they load. Bookmark callbacks and layer option changes all go
 * through onNotifyDataChange, which refreshes whichever panels are attached.
 */
package com.amazon.geo.client.maps.sidepanels;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkPresenterListener;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapControl;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller component for the Maps application side panel.
 */
@RegisteredComponent("comp.activity.geo.SidePanelController")
public class SidePanelController extends ActivityComponentInner implements BookmarkPresenterListener {

  public enum SidePanelType {
    LEFT, RIGHT
  }

  private static final String TAG = MapsLog.getTag(SidePanelController.class);

  private View mSidePanelLayout;

  private SidePanelMenu mLeftPanelView;
  private SidePanelMenu mRightPanelView;

  private SidePanelScheme mSidePanelScheme;

  private List<SidePanelLayer> mLayers;

  /**
   * Both flags start true and are kept, so that a disable requested before the panels are attached
   * can be applied in loadSidePanels.
   */
  private boolean mRightPanelEnabled = true;
  private boolean mLeftPanelEnabled = true;

  public SidePanelController(Activity activity) {
    super(activity);

    SearchUIController searchActivityComponent = Required.from(getActivityContext(), SearchUIController.class);

    BookmarksController bookmarksController = Required.from(getActivityContext(), BookmarksController.class);

    SearchHistoryDataSource historyDataSource = Required.from(getActivityContext(), SearchHistoryDataSource.class);

    // This registration is what routes the bookmark list and cache callbacks below into panel
    // refreshes.
    bookmarksController.addBookmarksPresenterListener(this);

    historyDataSource.setSidePanelControllerRef(this);

    mSidePanelScheme = new SidePanelScheme(activity, searchActivityComponent, bookmarksController, historyDataSource);

    mLeftPanelView = null;
    mRightPanelView = null;
    mLayers = new ArrayList<SidePanelLayer>();
    // getLayers returns the layers in this order, and findLayerById scans them in this order.
    mLayers.add(new SatelliteSidePanelLayer(this));
    mLayers.add(new TrafficSidePanelLayer(this));
  }

  public View getSidePanelLayout() {
    return mSidePanelLayout;
  }

  private void loadSidePanels() {
    Activity activity = Required.from(getActivityContext(), Activity.class);
    mSidePanelLayout = MissingViewException.findViewByIdOrThrow(activity, R.id.layout_side_panel, View.class);

    // A lazy layout must inflate its panels before the content views below can be found.
    if (mSidePanelLayout instanceof LazySidePanelLayout) {
      ((LazySidePanelLayout)mSidePanelLayout).inflateSidePanels();
    }

    View leftPanel = mSidePanelLayout.findViewById(R.id.left_panel_content);
    View rightPanel = mSidePanelLayout.findViewById(R.id.right_panel_content);

    // If either view is missing or is not a SidePanelMenu, its field stays null, and every later
    // call that checks for null skips that panel.
    attachLeftPanelView(leftPanel);
    attachRightPanelView(rightPanel);

    // Only a stored disable needs to be reapplied. For example, calling setPanelEnabled(LEFT,
    // false) before load stores false, and here the newly attached left menu is closed and made
    // non-interactive.
    if (!mLeftPanelEnabled && mLeftPanelView != null) {
      setPanelEnabled(SidePanelType.LEFT, mLeftPanelEnabled);
    }

    if (!mRightPanelEnabled && mRightPanelView != null) {
      setPanelEnabled(SidePanelType.RIGHT, mRightPanelEnabled);
    }
  }

  @Override
  public void onActivityCreate(Bundle savedInstanceState) {
    // Loading is skipped when either panel is already attached.
    if (mLeftPanelView == null && mRightPanelView == null) {
      MapControl mapControl = Required.from(getActivityContext(), MapControl.class);
      if (mapControl.isMapLoaded()) {
        loadSidePanels();
      } else {
        mapControl.addMapLoadListener(new SidePanelMapLoadListener());
      }
    }

    // Layers are created on every call, whether or not the map has loaded, so their MapControl
    // lookups do not wait for the panels.
    for (SidePanelLayer layer : mLayers) {
      layer.onCreate();
    }
  }

  @Override
  public void onActivityDestroy() {
    for (SidePanelLayer layer : mLayers) {
      layer.onDestroy();
    }
  }

  private void attachLeftPanelView(View currentView) {
    if (currentView instanceof SidePanelMenu) {
      mLeftPanelView = (SidePanelMenu)currentView;
      mLeftPanelView.attachController(this, true);
      mLeftPanelView.refreshData();
    }
  }

  private void attachRightPanelView(View currentView) {
    if (currentView instanceof SidePanelMenu) {
      mRightPanelView = (SidePanelMenu)currentView;
      mRightPanelView.attachController(this, false);
      mRightPanelView.refreshData();
    }
  }

  /**
   * Opens the map side panel menu, if available.
   * 
   * @param leftPanel true for the left panel, false otherwise.
   */
  public void openMenu(boolean leftPanel) {
    // Picks the left or right panel by the flag. A missing panel or one that is already open is
    // left alone.
    SidePanelMenu mLeftPanelView = leftPanel ? this.mLeftPanelView : this.mRightPanelView;
    if (mLeftPanelView != null && !mLeftPanelView.isMenuOpened()) {
      mLeftPanelView.openMenu();
    }
  }

  /**
   * Closes the opened map side panel menu.
   * 
   * @return true if an opened side panel was closed, false otherwise.
   */
  public boolean closeMenu() {
    // At most one panel is closed, and the left one is checked first. The result is false when
    // neither panel is open.
    boolean closed = true;
    if (mLeftPanelView != null && mLeftPanelView.isMenuOpened()) {
      mLeftPanelView.closeMenu();
    } else if (mRightPanelView != null && mRightPanelView.isMenuOpened()) {
      mRightPanelView.closeMenu();
    } else {
      closed = false;
    }

    return closed;
  }

  public boolean onMenuItemClick(Object clickedItem, int clickedView) {
    // Without a scheme the click counts as unprocessed. Otherwise the scheme routes it by the type
    // of the clicked item.
    return mSidePanelScheme != null ? mSidePanelScheme.onMenuItemClick(clickedItem, clickedView) : false;
  }

  /**
   * Signal to the side panel system to set them interactive or not as per param
   * 
   * @param panel the side panel whose interaction status is set.
   * @param enabled true if the side panel should become interactive, false
   *          otherwise
   */
  public void setPanelEnabled(SidePanelType panel, boolean enabled) {
    // The flag is stored even when the panel is not attached yet, so that loadSidePanels can
    // reapply it later.
    if (panel == SidePanelType.LEFT) {
      mLeftPanelEnabled = enabled;
      setPanelEnabled(mLeftPanelView, enabled);
    } else if (panel == SidePanelType.RIGHT) {
      mRightPanelEnabled = enabled;
      setPanelEnabled(mRightPanelView, enabled);
    }
  }

  private void setPanelEnabled(SidePanelMenu panelMenu, boolean enabled) {
    if (panelMenu != null) {
      // The panel is closed before it loses interaction, so a disabled panel is never left open.
      if (enabled == false) {
        panelMenu.closeMenu();
      }
      panelMenu.setInteractive(enabled);
    }
  }

  public List<Bookmark> getControllerBookmarks() {
    return mSidePanelScheme.getControllerBookmarks();
  }

  public List<SearchHistoryItem> getControllerSearchHistory() {
    return mSidePanelScheme.getControllerSearchHistory();
  }

  /**
   * Notifies current side panels of data change and forces refresh of side
   * panel data
   */
  public void onNotifyDataChange() {
    // Each attached panel pulls fresh data. A panel that is not attached yet gets its first
    // refresh when attachLeftPanelView or attachRightPanelView runs.
    if (mLeftPanelView != null) {
      mLeftPanelView.refreshData();
    }
    if (mRightPanelView != null) {
      mRightPanelView.refreshData();
    }
  }

  public List<SidePanelLayer> getLayers() {
    return mLayers;
  }

  public SidePanelLayer findLayerById(int layerItemId) {
    for (SidePanelLayer layer : mLayers) {
      // Returns the first layer whose item id matches, or null when none matches.
      if (layer.getItemId() == layerItemId)
        return layer;
    }
    return null;
  }

  @Override
  public void notifyBookmarksListChange() {
    onNotifyDataChange();
  }

  @Override
  public void onCacheBookmarkRemoved(List<Bookmark> bookmarkList) {
    onNotifyDataChange();
  }

  @Override
  public void onCacheBookmarkAdded(List<Bookmark> bookmarkList) {
    onNotifyDataChange();
  }

  @Override
  public void onCacheBookmarkUpdated(List<Bookmark> bookmarkList) {
    onNotifyDataChange();
  }

  private class SidePanelMapLoadListener implements MapControl.MapLoadListener {
    @Override
    public void onMapLoadStart(MapControl mapControl, boolean isFirstLoad) {
    }

    @Override
    public void onMapLoadEnd(MapControl mapControl, boolean isFirstLoad) {
      // Panels load on the first load end this listener sees. It then removes itself, so later map
      // loads do not attach the panels again.
      loadSidePanels();

      mapControl.removeMapLoadListener(this);
    }

    @Override
    public void onMapUnload(MapControl mapControl) {
    }
  }

}

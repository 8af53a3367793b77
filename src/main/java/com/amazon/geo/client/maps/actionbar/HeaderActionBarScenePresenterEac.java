/*
 * Drives the HEADER scene on a header action bar widget. The constructor finds the bar, a subtitle
 * row and its icon, installs a click listener and an empty menu, and creates a
 * HidableViewController for scroll-linked hiding. Each onSchemeAttached rebuilds the bar from the
 * scheme: navigation mode, title, one always-shown icon per item, subtitle visibility and the list
 * the header follows. Menu taps map back to scheme items through each menu item's order, which
 * onSchemeAttached sets to the item's index, so the two must stay in step.
 */
package com.amazon.geo.client.maps.actionbar;

import amazon.widget.HeaderActionBar;
import amazon.widget.HidableViewController;

import android.app.Activity;
import android.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TextUtils;

public class HeaderActionBarScenePresenterEac extends BaseActionBarScenePresenter {
    private static final String TAG = MapsLog.getTag(HeaderActionBarScenePresenterEac.class);
    private final AmazonActionBar mHeaderBar;
    private final View mSubtitleContainer;
    private final TextView mSubtitle;
    private final View mSubtitleIcon;
    private final HidableViewController mHideVC;
    public HeaderActionBarScenePresenterEac(ActionBar btActionBar, View sceneRoot) {
        super(btActionBar, sceneRoot);
        mHeaderBar = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.header_navigation_bar, AmazonActionBar.class);
        mSubtitleContainer = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.subtitle_container, View.class);
        mSubtitle = MissingViewException.findViewByIdOrThrow(mSubtitleContainer, R.id.subtitle, TextView.class);
        mSubtitleIcon = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.subtitle_icon, View.class);
        mHeaderBar.setOnHeaderActionBarClickListener(new MenuClickListener());
        // Set up a fallback empty menu first
        mHeaderBar.setActionsMenu(R.menu.menu_empty);
        mHideVC = new HidableViewController(mActionBar.getActivityContext());
    }
    @Override
    public void onSchemeAttached(ActionBarScheme visibleScheme) {
        final HeaderActionBar.NavigationSetting navSetting = (visibleScheme.isUpNavigationEnabled()
                ? HeaderActionBar.NavigationSetting.UP : HeaderActionBar.NavigationSetting.NONE);
        mHeaderBar.setNavigationSetting(navSetting);
        mHeaderBar.setTitle(visibleScheme.getPrimaryText());
        final ActionBarItem[] itemList = visibleScheme.getActionBarItems();
        // Setup menu items
        final Menu menu = mHeaderBar.getActionsMenu();
        // Clearing first keeps items of an earlier scheme from lingering; a scheme with no items
        // leaves the menu empty.
        menu.clear();
        for (int index = 0; index < itemList.length; index++) {
            final ActionBarItem item = itemList[index];
            final int description = getItemContentDescription(item, visibleScheme);
            // The item's order is its index in the scheme's items, used on click
            final MenuItem headerItem = menu.add(-1, -1, index, description);
            final int headerIconId = getHeaderIconId(item);
            headerItem.setIcon(headerIconId);
            headerItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        mHeaderBar.invalidateActionsMenu();
        // Blank subtitle text hides both the container and its icon; the text is set either way.
        final int subtitleBarVisibility = (TextUtils.isBlank(visibleScheme.getSubtitleText())
                ? View.GONE : View.VISIBLE);
        mSubtitleContainer.setVisibility(subtitleBarVisibility);
        mSubtitleIcon.setVisibility(subtitleBarVisibility);
        mSubtitle.setText(visibleScheme.getSubtitleText());
        updateAttachedScrollView(visibleScheme);
    }
    /**
     * Only null throws; any item outside the five listed logs a warning and gets the close icon.
     */
    protected int getHeaderIconId(ActionBarItem item) {
        if (item == null) {
            throw new IllegalArgumentException("item cannot be null");
        }
        final int iconRes;
        switch (item) {
            case CLOSE:
                iconRes = R.drawable.close_button_states;
                break;
            case SUBMIT:
                iconRes = R.drawable.submit_button_states;
                break;
            case EDIT:
                iconRes = R.drawable.edit_button_states;
                break;
            case DELETE:
                iconRes = R.drawable.clear_button_states;
                break;
            case MAP:
                iconRes = R.drawable.back_to_map_button_states;
                break;
            default:
                MapsLog.warn(TAG,  "Unsupported header ActionBarItem: " + item.name());
                iconRes = R.drawable.close_button_states;
                break;
        }
        return  iconRes;
    }
    private class MenuClickListener implements HeaderActionBar.OnHeaderActionBarClickListener {
        @Override
        public void onActionClick(MenuItem item) {
            final ActionBarScheme scheme = getCurrentScheme();
            if (scheme != null) {
                final ActionBarItem[] items = scheme.getActionBarItems();
                // If the current scheme now has fewer items than the menu was built from, say 2
                // items and a tap on order 3, the click is logged as menu size = 2, index = 3 and
                // ignored.
                final int itemIndex = item.getOrder();
                if (itemIndex < items.length) {
                    scheme.onActionBarItemClick(mActionBar, items[itemIndex]);
                } else {
                    MapsLog.warn(TAG, "Clicked HeaderNavigationBar item index is larger than expected menu size: "
                            + String.format("menu size = %d, index = %d",
                                    items.length, itemIndex));
                }
            }
        }
        @Override
        public void onNavigationClick(HeaderActionBar.NavigationSetting navigationSetting) {
            // Only UP triggers navigation; taps with NONE do nothing.
            if (HeaderActionBar.NavigationSetting.UP.equals(navigationSetting)) {
                final Activity activity = Required.from(mSubtitle.getContext(), Activity.class);
                if (activity != null) {
                    activity.onNavigateUp();
                }
            }
        }
    }
    /**
     * Points the HidableViewController at the scheme's list view and sets whether scrolling can
     * bring the header back. With no list view, a header attached before is shown again.
     */
    private void updateAttachedScrollView(final ActionBarScheme scheme) {
        final View currentAttached = mHideVC.getScrollableView();
        final int scrollViewId = scheme.getScrollViewId();
        final boolean shouldHeaderAnimateScroll = scheme.shouldHeaderAnimateWithScrollView();
        View schemeScrollView = null;
        // NO_ID means the scheme has no scroll view; any other id must name a ListFragment, or the
        // lookup throws.
        if (scrollViewId != View.NO_ID) {
            final ListFragment listFragmentBase = MissingViewException.findFragmentByIdOrThrow(mActionBar.getActivityContext(), scrollViewId, ListFragment.class);
            schemeScrollView = listFragmentBase.getListView();
        }
        if (schemeScrollView != null) {
            // Setup runs only when the list view differs from the attached one; the whole scene
            // root is what moves with the scroll.
            if (schemeScrollView != currentAttached) {
                // Attach the header to the new scrollable view
                mHideVC.setScrollableView(schemeScrollView);
                mHideVC.setHidableHeader(new HidableViewController.HidableViewConfiguration(mSceneRoot));
                mHideVC.setHideMode(HidableViewController.HideMode.MoveWithScroll);
            }
            // The direction is set on every attach, even for the same list, so each scheme's
            // animation choice applies: DISABLED if it turns header animation off, otherwise UP.
            if (!shouldHeaderAnimateScroll) {
                mHideVC.setHeaderShowDirection(HidableViewController.ScrollDirection.DISABLED);
            } else {
                mHideVC.setHeaderShowDirection(HidableViewController.ScrollDirection.UP);
            }
        } else if (currentAttached != null) {
            // The scheme has no list view but one was attached before: the header is forced
            // visible, and the direction changes only when animation is turned off.
            mHideVC.showHeader();
            if (!shouldHeaderAnimateScroll) {
                mHideVC.setHeaderShowDirection(HidableViewController.ScrollDirection.DISABLED);
            }
        }
    }
}

/*
 * Fills the main side panel menu. refreshData loads a menu resource and inserts one row per
 * available layer from the controller right after the layers group header. When a boolean resource
 * enables it, bookmark rows are also inserted after the bookmarks group header. Layer rows use a
 * multi-select row layout taken from the view's attributes, with a built-in default.
 */
package com.amazon.geo.client.maps.sidepanels;

import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuItem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.eac.R;

import java.util.List;

/**
 * Side panel main listing of the menu
 */
public class MainSPMenuView extends MapsNavigationPane {

    private static final int DEFAULT_SIDEPANEL_MULTISELECT_ITEM = R.layout.sidepanel_base_multiselect_item;

    private final boolean mShowBookmarks;

    private final int mMultiSelectLayout;

    public MainSPMenuView(final Context context) {
        this(context, null);
    }

    public MainSPMenuView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSPMenuView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SidePanelMenu);
            try {
                // Index 2 of the SidePanelMenu styleable. A missing attribute falls back to the
                // default multi-select layout, as does a view built without attributes.
                mMultiSelectLayout = a.getResourceId(2, DEFAULT_SIDEPANEL_MULTISELECT_ITEM);
            } finally {
                a.recycle();
            }
        } else {
            mMultiSelectLayout = DEFAULT_SIDEPANEL_MULTISELECT_ITEM;
        }

        final MapsResources resources = Required.from(context, MapsResources.class);

        mShowBookmarks = resources.getBoolean(R.string.sidepanel_bookmarks_in_left);
    }

    @Override
    public void refreshData() {
        setMenu(R.menu.menu_main);

        final NavigationPaneMenu menu = getMenu();

        final NavigationPaneMenuItem layersHeader = menu.findItemById(R.id.sidepanel_group_layers);
        // Without a layers header, -1 + 1 gives 0 and the layers go at the top of the menu. With
        // the header at index 3, they start at 4.
        final int layerStartIndex = (layersHeader != null ? menu.indexOf(layersHeader) : -1) + 1;

        addLayerItems(menu, layerStartIndex);

        if (mShowBookmarks) {
            // Looked up after the layer rows are inserted, so its index already includes the shift
            // those rows caused.
            final NavigationPaneMenuItem bookmarksHeader = menu.findItemById(R.id.sidepanel_group_bookmarks);
            if (bookmarksHeader != null) {
                addBookmarkItems(menu, menu.indexOf(bookmarksHeader) + 1);
            }
        }
    }

    private void addLayerItems(final NavigationPaneMenu menu, int startIndex) {
        final List<SidePanelLayer> layers = mController.getLayers();
        for (final SidePanelLayer layer : layers) {
            if (layer.isAvailable()) {
                // startIndex++ keeps the layers in controller order. Each row carries its layer as
                // data, which the click listener and the adapter read back.
                final NavigationPaneMenuItem item =
                        menu.insertItem(startIndex++, getContext().getString(layer.getTitleId()),
                                NavigationPaneMenu.MenuItemType.NORMAL, layer.getItemId());
                item.setCustomLayoutResourceId(mMultiSelectLayout);
                item.setData(layer);
            }
        }
    }
}

/*
 * Binds each side panel row view from the data object stored on its menu item. Layers get a title
 * and tick marks. Bookmarks and search history entries get an icon, a title, an optional address
 * and distance, and a directions button. The string tags of more rows get the more text, and null
 * data gets the add-bookmarks instructions. Directions taps are routed back through the owning
 * MapsNavigationPane as deferred clicks. Only group views are bound; child views are left as
 * generated.
 */
package com.amazon.geo.client.maps.sidepanels;

import amazon.widget.NavigationPaneMenuAdapterInterceptor;
import amazon.widget.NavigationPaneMenuItem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocationDefinition;
import com.amazon.geo.client.maps.bookmarks.util.BookmarkUtils;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.widget.BaseImageView;

/**
 * Default adapter for menu items and views in a side panel.
 */
public class MapsNavigationPaneMenuAdapter implements NavigationPaneMenuAdapterInterceptor {

    private final MapsNavigationPane mNavigationPane;

    private final MessageFormatter mFormatter;

    private final String mMoreString;

    private final Context mContext;

    public MapsNavigationPaneMenuAdapter(final MapsNavigationPane navigationPane) {
        mNavigationPane = navigationPane;
        mContext = mNavigationPane.getContext();
        mFormatter = Required.from(mContext, MessageFormatter.class);
        mMoreString = mContext.getString(R.string.sidepanel_more_item);
    }

    @Override
    public void updateChildView(final int groupPosition, final int childPosition,
        final boolean isLastChild, final View generatedView, final NavigationPaneMenuItem item) {
    }

    @Override
    public void updateGroupView(final int groupPosition, final boolean isExpanded,
        final View generatedView, final NavigationPaneMenuItem item) {
        // Data of any type not listed below leaves the view as generated.
        final Object panelItem = item.getData();
        if (panelItem != null) {
            if (panelItem instanceof SidePanelLayer) {
                bindLayer(generatedView, (SidePanelLayer) panelItem);
            } else if (panelItem instanceof Bookmark) {
                bindBookmarkItem(generatedView, (Bookmark) panelItem);
            } else if (panelItem instanceof SearchHistoryItem) {
                bindSearchHistoryItem(generatedView, (SearchHistoryItem) panelItem);
            } else if (panelItem instanceof String) {
                // We have a "More" item
                String tag = (String) panelItem;
                String title = tag;
                // The tags inserted by MapsNavigationPane for bookmarks and history are shown as
                // the localized more text, while any other string is used as the title itself.
                // iconId 0 hides the icon.
                if (tag == "MoreBookmarks" || tag == "MoreHistory") {
                    title = mMoreString;
                }
                bindSearchItem(generatedView, 0, title, null, null, null);
            }
        } else {
            // The only time for now that the item's data object is null is when we are showing the
            // click to add bookmarks text so we need to set up the text for the click to add
            // bookmarks list item
            final TextView instructions =
                (TextView) generatedView.findViewById(R.id.add_bookmark_text);
            if (instructions != null) {
                // Null data covers the add-bookmarks prompt. Rows whose layout lacks this text
                // view are left as generated.
                final CharSequence spannable =
                    BookmarkUtils.createBookmarksEmptyInstruction(mContext,
                        R.drawable.bookmark_btn_icon_dark);
                instructions.setText(spannable);
                instructions.setContentDescription(mContext.getString(R.string.cd_list_bookmarks_empty_instructions));
            }
        }
    }

    private void bindLayer(final View view, final SidePanelLayer layer) {
        final boolean isEnabled = layer.isEnabled();
        final boolean isActivated = layer.isActivated();

        // findViewByIdOrThrow means every layer row layout must contain the text view and both
        // tick views.
        final TextView itemText =
            MissingViewException.findViewByIdOrThrow(view, R.id.menu_item_text, TextView.class);
        itemText.setText(mContext.getString(layer.getTitleId()));
        itemText.setEnabled(isEnabled);

        final View checkmarkIcon =
            MissingViewException.findViewByIdOrThrow(view, R.id.tick_icon, View.class);
        final View checkmarkIconDisabled =
            MissingViewException.findViewByIdOrThrow(view, R.id.tick_icon_disabled, View.class);

        // Set the tick marks visibility for layers.
        checkmarkIcon.setVisibility(isEnabled && isActivated ? View.VISIBLE : View.GONE);
        checkmarkIconDisabled.setVisibility(isEnabled || !isActivated ? View.GONE
            : View.VISIBLE);
    }

    private void bindBookmarkItem(final View view, final Bookmark bookmark) {
        int iconId = R.drawable.search_icon_bookmark;
        final SpecialLocationDefinition category = bookmark.getSpecialLocationId();
        // A special location's category supplies its own icon; other bookmarks keep the generic
        // bookmark icon.
        if (category != null) {
            iconId = category.getIconId();
        }

        final String addr = BookmarkUtils.getRecommendedDisplayAddress(bookmark, view.getResources());
        bindSearchItem(view, iconId, bookmark.getDisplayName(), addr, bookmark
            .getDistance(), bookmark);
    }

    private void bindSearchHistoryItem(final View view, final SearchHistoryItem item) {
        bindSearchItem(view, R.drawable.search_icon_recent, item.getDisplayName(), null,
            null, item);
    }

    private void bindSearchItem(final View view, final int iconId, final String title, final String detail,
            final String distance, final Object item) {
        // The icon and title are required in every search-style row layout. The detail, distance
        // and directions views are optional and checked for null.
        final BaseImageView icon =
            MissingViewException.findViewByIdOrThrow(view, R.id.icon, BaseImageView.class);
        final TextView titleText =
            MissingViewException.findViewByIdOrThrow(view, R.id.title_text, TextView.class);
        final View directionsIcon =
            view.findViewById(R.id.directions_icon);
        TextView detailText = (TextView) view.findViewById(R.id.detail_text);
        TextView distanceText = (TextView) view.findViewById(R.id.distance_text);

        if (iconId != 0) {
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        titleText.setText(title);
        // Descriptions are reset to null, so the view's own text is read aloud unless a distance
        // is appended below.
        titleText.setContentDescription(null);

        if (detailText != null) {
            if (detail != null) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(detail);
                detailText.setContentDescription(null);
            } else {
                detailText.setVisibility(View.GONE);
                detailText.setContentDescription(null);
            }
        }

        if (distanceText != null) {
            if (distance != null) {
                distanceText.setVisibility(View.VISIBLE);
                distanceText.setText(distance);

                // Append distance to TextView ContentDescription for accessibility.
                if (detail == null || detailText == null) {
                    addItemAccessibilityText(titleText, distance);
                } else {
                    addItemAccessibilityText(detailText, distance);
                }
            } else {
                distanceText.setVisibility(View.GONE);
            }
        }

        // Only rows with a data item get a directions target. The tap is deferred through
        // closeAndFireClickEvent with R.id.directions_layout as the view id, which lets the
        // controller tell it apart from a row click (-1).
        if (item != null && directionsIcon != null) {
            // Setup directions hit point
            final View directionsLayout = view.findViewById(R.id.directions_layout);
            directionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Notify our parent to initiate directions flow
                    mNavigationPane.closeAndFireClickEvent(item,
                        R.id.directions_layout);
                }
            });
        }

        titleText.setVisibility(View.VISIBLE);
        if (directionsIcon != null) {
            // Hidden on more rows, where item is null, so those rows show no directions button.
            directionsIcon.setVisibility(item != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Append distance to {@link TextView} ContentDescription for accessibility.
     *
     * @param view the {@link TextView} to contain the accessibility text
     * @param distanceText The distance text to append to the current content description.
     */
    private void addItemAccessibilityText(final TextView view, final String distanceText) {
        // The description is built from the view's current text, so this must run after that text
        // is set.
        String distanceAway = mFormatter.formatDistanceAway(distanceText);
        String description = view.getText() + " . " + distanceAway;
        view.setContentDescription(description);
    }
}

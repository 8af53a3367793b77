package com.amazon.geo.client.maps.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ViewSwitcher;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.presentation.PlacePresenter;
import com.amazon.geo.client.maps.search.presentation.SearchSliderViewPresenter;
import com.amazon.geo.client.maps.search.presentation.ViewPresenter;
import com.amazon.geo.client.maps.util.DeviceUtils;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.widget.SlidingDrawer;
import com.amazon.geo.client.maps.util.widget.ViewHelper;
import com.amazon.geo.client.maps.util.widget.ViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * Adapter helper to convert "PlacePresenter" descriptions into View objects.
 */
public class SearchResultsSliderAdapter extends BaseAdapter
        implements PlacePresenterAdapter {

    private SlidingDrawer.DrawerState mDrawerState = SlidingDrawer.DrawerState.CLOSED;

    private final SearchResultsSliderFragment.SlidingDrawerListener mDrawerListener;

    private final SearchResultSipManager mSipManager;

    private final int mPixelOffset; // allowing left/right offset in the slider window

    private final int mMaxWidth;

    boolean mOptionalUIEnbled = false;

    boolean mOptionalUIShown = false;


    private List<PlacePresenter> mPresenters = Collections.emptyList();

    public SearchResultsSliderAdapter(SlidingDrawer.DrawerState initialDrawerState,
            SearchResultsSliderFragment.SlidingDrawerListener drawerListener,
            Context context) {
        // The restored drawer state is applied to every view bound from now on, and it controls
        // whether the open-drawer accessibility instructions are used.
        mDrawerState = initialDrawerState;
        mDrawerListener = drawerListener;
        // This may be null when no SearchResultSipManager is available; makeSippable checks for
        // that.
        mSipManager = Optional.from(context, SearchResultSipManager.class);

        // Read layout params thru style
        final TypedArray a = context.obtainStyledAttributes(
                new int[] { R.attr.galleryPanel_offset });
        // The finally block returns the TypedArray even if reading the dimension throws. If the
        // theme does not set the attribute, the offset falls back to 1 pixel.
        try {
            // Load associated attrs
            mPixelOffset = a.getDimensionPixelSize(0, 1);
        } finally {
            a.recycle();
        }

        // Cards are never wider than the screen, however wide the parent is.
        mMaxWidth = DeviceUtils.getScreenWidth(context);
    }

    public void setPresenters(List<PlacePresenter> presenters) {
        // A null list becomes an empty list, so getCount returns 0 instead of throwing.
        if (presenters == null) {
            mPresenters = Collections.emptyList();
        } else {
            // The list is kept as given and is not copied.
            mPresenters = presenters;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPresenters.size();
    }

    @Override
    public Object getItem(int position) {
        return mPresenters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item across setPresenters calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlidingDrawer root;
        ViewHolder holder;

        // Check if we are recycling an existing View.
        if (convertView == null) {
            // Create our root node, a slidingdrawer
            root = createNewPropertySheet(parent);

            // Create a ViewHolder to reduce number of findViewById() calls.
            holder = new ViewHolder(root);
            // The holder is stored on the root so that a recycled convertView can find it again
            // below.
            ViewHelper.setViewHolder(root, holder);

            View handleContent = root.findViewById(R.id.handle_content);
            // SIP registration happens only once, when the view is created, and not on every
            // rebind.
            makeSippable(handleContent);
        } else {
            // Recycled views are assumed to be drawers built by createNewPropertySheet, since only
            // those carry a ViewHolder.
            root = (SlidingDrawer)convertView;
            holder = ViewHelper.getViewHolder(root, ViewHolder.class);
        }

        ViewSwitcher viewSwitcher = holder.findViewOrThrow(R.id.content,
                ViewSwitcher.class);
        // A recycled view may still show another child of the switcher, so it is reset to the
        // first child.
        viewSwitcher.setDisplayedChild(0);
        // Without this, a recycled drawer would keep the open or closed state it had at its
        // previous position.
        root.setDrawerState(mDrawerState);

        // Tear down existing views
        final ViewPresenter viewPresenter =
                ViewPresenter.getViewPresenter(root);
        // The old presenter is detached first so that a recycled root is never bound to two
        // presenters. A fresh root has no presenter.
        if (viewPresenter != null) {
            viewPresenter.detachView(root);
        }

        // Bind the slider presenter of this position to the view
        PlacePresenter placePresenter = (PlacePresenter) getItem(position);
        ViewPresenter cardPresenter = placePresenter
                .getPresenter(PlacePresenter.ViewPresenterType.SLIDER);
        cardPresenter.attachView(root);

        // See if we have to force a layout update
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // The width leaves mPixelOffset free on each side. For example, a parent 1080 wide with an
        // offset of 24 gives 1080 - 48 = 1032, capped at the screen width.
        int requestedWidth =
                Math.min(parent.getWidth() - mPixelOffset * 2, mMaxWidth);
        // Layout is requested only when the width actually changes, which avoids a layout pass on
        // every bind.
        if (layoutParams.width != requestedWidth) {
            layoutParams.width = requestedWidth;
            root.requestLayout();
        }
        addAccessibilityText(root, position);
        return root;
    }

    /**
     * Add the a11y text not currently in the tree.
     *
     * @param view The View that is generated for the current PlacePresenter
     * @param position The index of the currently selected view.
     */
    private void addAccessibilityText(View view, int position) {
        // Add accessibility location
        View poiResultPositionText = view.findViewById(R.id.poiResultPosition);

        if (poiResultPositionText != null) {
            Context context = view.getContext();
            MessageFormatter formatter = Required.from(context,
                    MessageFormatter.class);
            // The position is 1-based for the listener, so index 0 of 5 is read as result 1 of 5.
            poiResultPositionText.setContentDescription(formatter
                    .formatSearchResultPosition(position + 1, getCount()));
        }

        // Update the instructions text
        updateAccessibilityInstructionsText(getPlacePresenter(position));
    }

    /**
     * Update the a11y data based on the current selected presenter.
     */
    private void updateAccessibilityInstructionsText(PlacePresenter presenter) {
        ViewPresenter viewPresenter = presenter
                .getPresenter(PlacePresenter.ViewPresenterType.SLIDER);
        // Only SearchSliderViewPresenter has instructions text; other slider presenters are left
        // unchanged.
        if (viewPresenter instanceof SearchSliderViewPresenter) {
            SearchSliderViewPresenter place = (SearchSliderViewPresenter)viewPresenter;
            place.updateAccessibilityInstructionsText(mDrawerState != SlidingDrawer.DrawerState.CLOSED);
        }
    }

    @Override
    public PlacePresenter getPlacePresenter(int position) {
        return mPresenters.get(position);
    }

    public SlidingDrawer.DrawerState getDrawerState() {
        return mDrawerState;
    }

    /**
     * Should only be called from {@link SearchResultsSliderFragment}.
     */
    void setDrawerState(SlidingDrawer.DrawerState drawerState) {
        // This updates only the stored state and the accessibility text. The fragment moves the
        // drawers that are already shown.
        mDrawerState = drawerState;

        // Force update all the accessibility text
        for (PlacePresenter presenter : mPresenters) {
            updateAccessibilityInstructionsText(presenter);
        }
    }

    /**
     * Builds the default {@link SlidingDrawer} for the search results. This
     * function also ensures that all the wires are connected inside of the
     * sliding drawer and return a drawer ready to bind in the flow of
     * building views in {@link #getView(int, View, ViewGroup)}.
     *
     * @param parent
     *            The parent that the new sliding drawer will be returned to.
     * @return A new {@link SlidingDrawer} ready to bind class to show results.
     */
    private SlidingDrawer createNewPropertySheet(ViewGroup parent) {
        LayoutInflater inflater =
                LayoutInflater.from(parent.getContext());
        TypedValue tv = new TypedValue();

        // Use the theme's property sheet layout if one is set, else the default layout.
        int rid = R.layout.property_sheet;
        if (parent.getContext().getTheme().resolveAttribute(
                R.attr.property_sheet_layout, tv, true)) {
            rid = tv.resourceId;
        }
        // The parent is passed with attachToRoot false so the drawer gets layout params, which
        // getView reads, without being added to the parent.
        SlidingDrawer view = (SlidingDrawer)inflater.inflate(rid, parent, false);
        // One listener instance is shared by every drawer; it ignores events from drawers that are
        // not selected.
        view.setDrawerStateChangeListener(mDrawerListener);
        view.addOnDrawerScrollListener(mDrawerListener);
        view.addOnLayoutChangeListener(mDrawerListener);
        return view;
    }


    /**
     * Associates a SIP with the provided view and registers it for the
     * context menu.
     *
     * @param view The view to make sippable; ignored if null.
     */
    private void makeSippable(View view) {
        if (mSipManager != null && view != null) {
            mSipManager.setSippable(view);
            mSipManager.registerForContextMenu(view);
        }
    }
}

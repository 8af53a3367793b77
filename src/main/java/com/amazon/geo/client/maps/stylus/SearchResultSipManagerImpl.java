/*
 * Lets a stylus SIP gesture or a context menu copy a search result's place card to the clipboard.
 * setSippable attaches one shared flow handler to a view. When a flow arrives, that handler first
 * sends a result covering the view's own bounds and then copies the card. For the context menu,
 * creation records the pressed view, item selection copies from that view, and closing the menu
 * forgets it. Copying climbs to the nearest ancestor that has a ViewPresenter, reads its Place,
 * renders the rating bar inside it to a bitmap and passes both to the CardManager.
 */
package com.amazon.geo.client.maps.stylus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentListenerAdapter;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.search.SearchResultSipManager;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.presentation.PlacePresenter;
import com.amazon.geo.client.maps.search.presentation.ViewPresenter;
import com.amazon.geo.client.maps.sharing.CardManager;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.widget.RatingBar;

public class SearchResultSipManagerImpl extends ActivityComponentListenerAdapter
        implements SearchResultSipManager {

    private static final String TAG = MapsLog.getTag(SearchResultSipManagerImpl.class);

    private final Activity mActivity;
    private final StylusManager mStylusManager;
    private final CardManager mCardManager;

    /**
     * One handler instance serves every view registered through setSippable and keeps only the
     * latest session id.
     */
    private SipFlowHandler mSipFlowHandler;
    /**
     * Set when a menu is created, read when an item is chosen, and cleared when the menu closes.
     */
    private View mMenuView;

    public SearchResultSipManagerImpl(Activity activity,
                                      StylusManager stylusManager,
                                      CardManager cardManager) {
        mActivity = activity;
        mStylusManager = stylusManager;
        mCardManager = cardManager;
        mSipFlowHandler = new SipFlowHandler();

    }

    @Override
    public void setSippable(View view) {
        mStylusManager.setSippable(view, mSipFlowHandler);
    }


    /*
     * Context Menu Code
     *
     * The view passed to onActivityCreateContextMenu is saved in an instance variable,
     * since onActivityContextItemSelected does not receive it and needs it to copy the card.
     */

    @Override
    public void registerForContextMenu(View view) {
        mActivity.registerForContextMenu(view);
    }

    @Override
    public boolean onActivityCreateContextMenu(ActivityComponent component, ContextMenu menu,
            View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        View returnValue;
        // For a ListView, the menu info holds the adapter position of the pressed row, which is
        // turned into an on-screen child index. For example, position 12 with first visible
        // position 10 gives getChildAt(2).
        if (v instanceof ListView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // child indices are relative to the first visible item
            v = ((ListView) v).getChildAt(info.position - ((ListView) v).getFirstVisiblePosition());
        }

        // A menu is built only when v or one of its ancestors carries a ViewPresenter. mMenuView
        // stores v itself, and the copy climbs to the presenter again later.
        View presenterView = getViewWithPresenter(v);
        if (presenterView != null) {
            MapsLog.warn(TAG, "Creating a context menu for a view with a PlacePresenter.  This may be a mistake!");
            mMenuView = v;
            MenuInflater inflater = mActivity.getMenuInflater();
            inflater.inflate(R.menu.cab_sip_menu, menu);
            returnValue = v;
        }
        else {
            returnValue = null;
        }

        // returnValue is v only in the matched branch, so true means menu items were inflated.
        return returnValue != null;
    }

    @Override
    public void onActivityContextMenuClosed(ActivityComponent component, Menu menu) {
        // Make sure this is cleared when the menu closes
        mMenuView = null;
    }

    @Override
    public boolean onActivityContextItemSelected(ActivityComponent component, MenuItem item) {
        boolean itemSelected = false;
        // Both checks are needed, since mMenuView is null unless this component built the open
        // menu.
        if ((mMenuView != null) && (item.getItemId() == R.id.sip_menu_item_copy)) {
            copyCardToClipboard(mMenuView);
            itemSelected = true;
        }
        return itemSelected;
    }

    /**
     * Returns the nearest view, the start view included, that has a ViewPresenter. The walk stops
     * with null once a parent is not a View.
     */
    private View getViewWithPresenter(View view) {
        View result = null;
        while (view != null) {
            ViewPresenter presenter = ViewPresenter.getViewPresenter(view);
            if (presenter != null)
            {
                result = view;
                break;
            }

            //go up the parent tree looking for someone with a ViewPresenter
            ViewParent parent = view.getParent();
            if (parent instanceof View)
            {
                view = (View) parent;
            }
            else
            {
                view = null;
            }
        }

        return result;
    }

    /**
     * Gets the Place through the view's PlacePresenter. The result is null when the view has no
     * ViewPresenter.
     */
    private Place getPlaceForView(View view) {
        ViewPresenter viewPresenter = ViewPresenter.getViewPresenter(view);
        final Place place;
        if (viewPresenter == null) {
            place = null;
        } else {
            PlacePresenter placePresenter = viewPresenter.getPlacePresenter();
            place = placePresenter.getPlace();
        }
        return place;
    }

    private void copyCardToClipboard(View view) {
        View viewPresenterView = getViewWithPresenter(view);
        Place place = getPlaceForView(viewPresenterView);

        // The card image is taken from the rating bar inside the presenter view, not from the
        // whole view. If no rating bar is found, the bitmap passed on is null.
        final View ratingBarView = viewPresenterView.findViewById(R.id.ratingBar);
        RatingBar ratingBar = (RatingBar) ratingBarView;

        // Without a Place nothing is copied and only a warning is logged.
        if (place != null) {
            Bitmap bitmap = getBitmapForView(ratingBar);
            mCardManager.addMapCardToClipboard(place, bitmap);
        } else {
            MapsLog.warn(TAG, "No place found for view");
        }
    }

    private Bitmap getBitmapForView(View view) {
        Bitmap b;
        if (view == null) {
            b = null;
        } else {
            // A view that is already laid out is drawn at its current size. Otherwise UNSPECIFIED
            // lets the view take its natural size, and laying out at the origin makes the drawing
            // fill the bitmap. A zero width or height makes createBitmap throw.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }

            // ARGB_8888 keeps transparency and uses 4 bytes per pixel, so a 200x40 view gives a
            // 32,000-byte bitmap.
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.draw(c);
        }
        return b;
    }

    private class SipFlowHandler implements StylusSipFlowHandler {

        /**
         * Holds the id of the latest flow so sendResult can echo it back. Each new flow overwrites
         * it.
         */
        int mSessionId = 0;

        @Override
        public void onSipFlow(View view, float x, float y, int externalSessionId) {
            // Stored before sendResult runs, because sendResult reads this field rather than
            // taking the id as a parameter.
            mSessionId = externalSessionId;
            // The result goes to the stylus manager before the card is copied, and both use the
            // same view.
            sendResult(view);
            copyCardToClipboard(view);
        }

        // required to satisfy StylusSipFlowHandler, but we don't care about these
        @Override
        public void onAnimationComplete(View draggedView, int externalSessionId) {
        }
        @Override
        public void cancelSipFlow(View view, int externalSessionId) {
        }

        private void sendResult(View view) {
            StylusSipFlowResult res = new StylusSipFlowResult();
            // The destination is the view's own bounds starting at 0,0. animationData is left
            // unset.
            res.finalDestination = new Rect(0, 0, view.getWidth(), view.getHeight());
            res.isSip = true;
            mStylusManager.sendSipFlowResult(view, res, mSessionId);
        }
    }
}

/*
 * Shows the feedback menu as a list and turns each tap into either a navigation or a feedback
 * submission. The list always holds Map and Other, and holds Search and Routing only when
 * setEnabled has switched them on; FeedbackMenuController calls setEnabled before pushing the menu
 * state and calls refreshAdapter when it shows the fragment again. Items that carry a submenu URI
 * push that root state; Map and Other build a Feedback, fill it with app, customer and map
 * details, and pass it to the controller that the registrar returns. The enabled flags and the
 * hidden state survive recreation through the saved-instance Bundle.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.CartoFeedback;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.FeedbackControllerRegistrar;
import com.amazon.geo.client.maps.feedback.GeneralFeedback;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.MapControl;

import java.net.URI;

/**
 * Fragment that handles the presentation of the feedback menu.
 */
public class FeedbackMenuFragment extends ListFragment {
    /** Tag for log and debug output. */
    public static final String TAG = MapsLog.getTag(FeedbackMenuFragment.class);

    /**
     * Bundle keys written in onSaveInstanceState; the two flags are read back in onViewCreated and
     * the hidden state in onActivityCreated.
     */
    private static final String SEARCH_ENABLED = "FeedbackMenuFragment_SearchEnabled";
    private static final String ROUTING_ENABLED = "FeedbackMenuFragment_RoutingEnabled";
    private static final String HIDDEN = "FeedbackMenuFragment_Hidden";

    /** The model item. */
    private class MenuItem {
        /**
         * Click handling switches on these ids, and isEnabled gates only ID_SEARCH and ID_ROUTING;
         * any other id always counts as enabled.
         */
        private static final int ID_MAP = 0;
        private static final int ID_SEARCH = 1;
        private static final int ID_ROUTING = 2;
        private static final int ID_OTHER = 3;

        private final int mId;
        private final String mTitle;
        private final String mNotAvailableMessage;
        /**
         * A non-null value makes a click navigate to this URI instead of starting feedback.
         */
        private final URI mSubmenuURI;

        /**
         * Items built here have no submenu and no not-available message, so a click falls through
         * to the feedback switch, and a disabled row shows no alert.
         */
        private MenuItem(int id, int titleRes, Context context) {
            mId = id;
            mTitle = context.getString(titleRes);
            mNotAvailableMessage = null;
            mSubmenuURI = null;
        }

        private MenuItem(int id,
                int titleRes,
                int messageRes,
                URI subMenuUri,
                Context context) {
            mId = id;
            mTitle = context.getString(titleRes);
            mNotAvailableMessage = context.getString(messageRes);
            mSubmenuURI = subMenuUri;
        }

        public int getId() {
            return mId;
        }

        public URI getSubmenuURI() {
            return mSubmenuURI;
        }

        /**
         * ArrayAdapter shows each item's toString() in the R.id.menu_item_title view, so the title
         * is what appears in the list.
         */
        @Override
        public String toString() {
            return mTitle;
        }

        public String getNotAvailableMessage() {
            return mNotAvailableMessage;
        }
    }

    /**
     * Both start false, so until setEnabled or a saved state sets them, the list shows only Map
     * and Other.
     */
    private boolean mIsSearchEnabled;
    private boolean mIsRoutingEnabled;
    private ArrayAdapter<MenuItem> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutId = ThemeUtils.getOptionalResourceId(getActivity(),
                R.attr.feedback_menu_layout, R.layout.feedback_menu);
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flags are restored before the adapter is built, so the first refreshAdapter below
        // already reflects them.
        if (savedInstanceState != null) {
            mIsSearchEnabled = savedInstanceState.getBoolean(SEARCH_ENABLED, false);
            mIsRoutingEnabled = savedInstanceState.getBoolean(ROUTING_ENABLED, false);
        }

        final Context context = view.getContext();
        final int layoutId = ThemeUtils.getOptionalResourceId(context,
                R.attr.feedback_menu_item_layout, R.layout.feedback_menu_item);
        // The adapter starts empty; refreshAdapter fills it, and it must exist before
        // setListAdapter is called.
        mAdapter = new ArrayAdapter<MenuItem>(context, layoutId, R.id.menu_item_title);
        refreshAdapter();
        setListAdapter(mAdapter);

        final View aboutButton = view.findViewById(R.id.feedback_about_button);
        // The layout is picked through a theme attribute, so the about button may be absent;
        // without it, no listener is set.
        if (aboutButton != null) {
            aboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Clickstream.logAction(A9Actions.FEEDBACK_MENU_ABOUT);
                    final RootController rootController = Required.from(
                            getActivity(), RootController.class);
                    rootController.pushRootState(Controllers.ABOUT_FEEDBACK_URI);
                }
            });
        }
    }

    /**
     * Update the menu, such as search and routing, depending on whether feedback for these menu
     * items has previously been sent.
     *
     * @param isSearchEnabled {@code true} if search feedback is enabled; otherwise {@code false}
     * @param isRoutingEnabled {@code true} if routing feedback is enabled; otherwise{@code false}
     */
    public void setEnabled(boolean isSearchEnabled, boolean isRoutingEnabled) {
        // The list is rebuilt only when a flag actually changes; for example, calling
        // setEnabled(true, false) twice refreshes the list once.
        if (mIsSearchEnabled != isSearchEnabled || mIsRoutingEnabled != isRoutingEnabled) {
            mIsSearchEnabled = isSearchEnabled;
            mIsRoutingEnabled = isRoutingEnabled;
            // The adapter will be null if this method is called before the view being created,
            // in which case refreshing the adapter is not required.
            refreshAdapter();
        }
    }

    /**
     * Maps a menu id to its enabled flag; ids other than search and routing are treated as always
     * enabled.
     */
    private boolean isEnabled(int menuId) {
        final boolean isEnabled;
        if (menuId == MenuItem.ID_SEARCH) {
            isEnabled = mIsSearchEnabled;
        } else if (menuId == MenuItem.ID_ROUTING) {
            isEnabled = mIsRoutingEnabled;
        } else {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Clears the list and rebuilds it in a fixed order: Map, then Search if enabled, then Routing
     * if enabled, then Other. With search on and routing off, the list holds three items. It does
     * nothing before onViewCreated has created the adapter.
     */
    void refreshAdapter() {
        if (mAdapter != null) {
            final Context context = getActivity();
            mAdapter.clear();
            mAdapter.add(new MenuItem(MenuItem.ID_MAP, R.string.feedback_menu_item_map, context));
            if (isEnabled(MenuItem.ID_SEARCH)) {
                mAdapter.add(new MenuItem(MenuItem.ID_SEARCH,
                        R.string.feedback_menu_item_search,
                        R.string.feedback_menu_search_not_available,
                        FeedbackMenuController.SEARCH_URI,
                        context));
            }
            if (isEnabled(MenuItem.ID_ROUTING)) {
                mAdapter.add(new MenuItem(MenuItem.ID_ROUTING,
                        R.string.feedback_menu_item_routing,
                        R.string.feedback_menu_route_not_available,
                        FeedbackMenuController.ROUTING_URI,
                        context));
            }
            mAdapter.add(new MenuItem(MenuItem.ID_OTHER, R.string.feedback_menu_item_other, context));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The mAdapater is re-constructed
        super.onSaveInstanceState(outState);
        outState.putBoolean(SEARCH_ENABLED, mIsSearchEnabled);
        outState.putBoolean(ROUTING_ENABLED, mIsRoutingEnabled);
        // The hidden flag is stored so that a recreated fragment can be hidden again in
        // onActivityCreated.
        outState.putBoolean(HIDDEN, isHidden());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restore the hidden state of the fragment.
        if (savedInstanceState != null) {
            // Re-hides the fragment in its own transaction, because the controller decides which
            // fragment is visible from isHidden() when it first looks this fragment up.
            final boolean hidden = savedInstanceState.getBoolean(HIDDEN);
            if (hidden) {
                getActivity().getFragmentManager()
                        .beginTransaction()
                        .hide(this)
                        .commit();
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The item is read through the ListView rather than the adapter, and a null result is only
        // logged.
        final MenuItem item = (MenuItem) listView.getItemAtPosition(position);
        if (item == null) {
            // This should not happen, but if it does, handle it gracefully.
            MapsLog.error(TAG, "No menu item found at the selected position");
        } else {
            final Activity activity = getActivity();
            // A disabled row never navigates or submits anything; it shows an alert only if the
            // item carries a not-available message.
            if (view.isEnabled()) {
                if (item.getSubmenuURI() != null) {
                    final RootController rootController = Required.from(activity, RootController.class);
                    rootController.pushRootState(item.getSubmenuURI());
                } else {
                    // Only Map and Other reach this switch, since Search and Routing always carry
                    // a submenu URI.
                    final Feedback feedback;
                    switch (item.getId()) {
                    case MenuItem.ID_MAP:
                        feedback = new CartoFeedback();
                        break;
                    case MenuItem.ID_OTHER:
                        feedback = new GeneralFeedback();
                        break;
                    // An unknown id returns early, before any feedback details are collected.
                    default:
                        MapsLog.error(TAG, "Unhandled feedback menu item id: " + item.getId());
                        return;
                    }

                    // MapControl must be present, but TrafficService may be absent, so setMapInfo
                    // can receive null.
                    final MapControl mapControl = Required.from(activity, MapControl.class);
                    final TrafficService trafficService = Optional.from(activity, TrafficService.class);
                    feedback.setAppInfo(activity);
                    feedback.setCustomerInfo(mapControl.getApplicationContext());
                    feedback.setMapInfo(mapControl, trafficService);
                    feedback.setTestMode(activity);
                    // Feedback started from this menu is always marked negative.
                    feedback.setPositive(false);
                    final FeedbackControllerRegistrar feedbackControllerReg = Optional.from(
                            activity,
                            FeedbackControllerRegistrar.class);
                    // Without a registrar the click ends silently, with no alert.
                    if (feedbackControllerReg != null) {
                        final FeedbackController feedbackController = feedbackControllerReg
                                .getController(feedback);
                        try {
                            feedbackController.startFeedback(feedback);
                        } catch (MapsException mex) {
                            Required.from(activity, AlertProvider.class).showAlert(mex);
                        }
                    }
                }
            } else {
                if (item.getNotAvailableMessage() != null) {
                    final AlertProvider alertProvider = Required.from(activity, AlertProvider.class);
                    alertProvider.showConfirmationAlert(item.getNotAvailableMessage(),
                            AlertProvider.ConfirmationAlertStyle.NORMAL);
                }
            }
        }
    }
}

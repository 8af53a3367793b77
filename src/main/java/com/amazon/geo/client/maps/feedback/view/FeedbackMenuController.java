package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.mvcp.controller.ComponentisedController;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.client.framework.mvcp.controller.UnhandledStateException;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsFeatureController;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.PersistentFeedbackDataSource;
import com.amazon.geo.client.maps.feedback.RouteFeedbackProvider;
import com.amazon.geo.client.maps.feedback.model.RouteFeedbackInfo;
import com.amazon.geo.client.maps.feedback.model.SearchFeedbackInfo;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements a feed back menu based on ACF-MVCP.
 */
@RegisteredComponent("comp.activity.geo.FeedbackMenuController")
public class FeedbackMenuController extends ComponentisedController implements MapsFeatureController {

    /**
     * Tag of the main menu fragment; the FragmentManager looks it up by this tag, so it must match
     * the tag used when adding the fragment.
     */
    private static final String FRAGMENT_TAG = "FeedbackMenu";
    private static final String SEARCH_FRAGMENT_TAG = "SearchFeedbackMenu";
    private static final String ROUTE_FRAGMENT_TAG = "RouteFeedbackMenu";

    /** The search fragment frame name for navigating to the search sub-menu. */
    private static final String SEARCH_FRAGMENT = "search";

    /** The search URI to navigate the search fragment. */
    static URI SEARCH_URI = URI.create("/menufeedback#" + SEARCH_FRAGMENT);

    /** The fragment frame name for navigating to the route sub-menu. */
    private static final String ROUTING_FRAGMENT = "routing";

    /** The URI to navigate the routing fragment. */
    static URI ROUTING_URI = URI.create("/menufeedback#" + ROUTING_FRAGMENT);

    /**
     * The about menu item, we use a fixed identifier for the "about" fragment tag, because it is
     * not recreated based on the navigation stack (it is not part of the navigation flow).
     */
    private static final String ABOUT_FRAGMENT = "about";

    /** The tag used for logging. */
    public static final String TAG = MapsLog.getTag(FeedbackMenuController.class);

    /**
     * One shared array is returned to every scheme instance, so callers must not modify it.
     */
    private static final ActionBarItem[] FEEDBACK_MENU_ACTION_BAR_ITEMS = new ActionBarItem[] {
        ActionBarItem.CLOSE
    };

    /** The main feedback menu. */
    private FeedbackMenuFragment mFragment;
    /** The submenu fragment. */
    private Fragment mSubmenuFragment;
    /** The visible fragment tag for controlling what is visible. */
    private String mVisibleFragmentTag;
    /** The map for associated a fragment tag for a given state {@link URI} fragment. */
    private final Map<String, String> mFragmentTagMap = new HashMap<String, String>(3);

    /** The instance of {@link RouteFeedbackProvider}, for submitting route feedback. */
    private RouteFeedbackProvider mRouteFeedbackProvider;

    /**
     * Creates a new FeedbackMenuController.
     *
     * @param parent the parent component, and context
     * @param parentController the parent controller
     */
    public FeedbackMenuController(ActivityComponent parent, RootController parentController) {
        super(parent, "menufeedback", parentController);

        // A state URI with no fragment part gives getFragment() == null, and HashMap accepts a
        // null key, so "/menufeedback" maps to the main menu.
        mFragmentTagMap.put(null, FRAGMENT_TAG);
        mFragmentTagMap.put(SEARCH_FRAGMENT, SEARCH_FRAGMENT_TAG);
        mFragmentTagMap.put(ROUTING_FRAGMENT, ROUTE_FRAGMENT_TAG);
        // This tag is matched by its literal value in setFragmentVisible, so the two places must
        // stay in sync.
        mFragmentTagMap.put(ABOUT_FRAGMENT, "AboutRAP");
    }

    /** Set route feedback provider. */
    public void setRouteFeedbackProvider(RouteFeedbackProvider routeFeedbackProvider) {
        mRouteFeedbackProvider = routeFeedbackProvider;
    }

    /**
     * Starts the feedback menu.
     */
    public void startFeedbackMenu() throws MapsException {
        // Check whether any feedback has been submitted for the corresponding submenus.
        boolean isSearchEnabled = false;
        boolean isRouteEnabled = false;
        // Each submenu is offered only when the data source reports at least one recent entry of
        // its kind.
        final PersistentFeedbackDataSource persistentDataSource =
                Required.from(getActivityContext(), PersistentFeedbackDataSource.class);
        if (persistentDataSource.getRecentFeedbackCount(SearchFeedbackInfo.class, 3) > 0) {
            isSearchEnabled = true;
        }
        if (persistentDataSource.getRecentFeedbackCount(RouteFeedbackInfo.class, 2) > 0) {
            isRouteEnabled = true;
        }

        // Update the menu based on the current state
        getFeedbackMenuFragment().setEnabled(isSearchEnabled, isRouteEnabled);

        // Navigate to the feedback menu states
        pushRootState(Controllers.MENU_FEEDBACK_URI);
    }

    /**
     * Lazily resolves the main menu: first by tag, which covers a fragment restored by the
     * framework, otherwise by creating and adding one. commit() is asynchronous, so the returned
     * fragment may not have a view yet.
     */
    private FeedbackMenuFragment getFeedbackMenuFragment() {
        final Activity activity = Required.from(getActivityContext(), Activity.class);

        if (mFragment == null) {
            final FragmentManager fm = activity.getFragmentManager();
            mFragment = (FeedbackMenuFragment) fm.findFragmentByTag(FRAGMENT_TAG);

            // Create and add the feedback menu
            if (mFragment == null) {
                mFragment = new FeedbackMenuFragment();
                fm.beginTransaction()
                        .add(R.id.fragment_frame, mFragment, FRAGMENT_TAG)
                        .commit();
            }

            // A restored fragment that was saved hidden leaves the visible tag unchanged; a new
            // one is visible and is recorded.
            if (!mFragment.isHidden()) {
                mVisibleFragmentTag = FRAGMENT_TAG;
            }
        }
        return mFragment;
    }

    /**
     * The cached submenu is reused only when its tag is the visible one. Otherwise the
     * FragmentManager is asked, which may return null.
     */
    private Fragment getSubmenuFragment(String fragmentTag) {
        Fragment fragment;
        if (fragmentTag.equals(mVisibleFragmentTag) && mSubmenuFragment != null) {
            fragment = mSubmenuFragment;
        } else {
            // Refresh the fragment from the activity, the fragment might have been recreated by the
            // framework (e.g. after rotating the screen)
            final Activity activity = Required.from(getActivityContext(), Activity.class);
            final FragmentManager fm = activity.getFragmentManager();
            fragment = fm.findFragmentByTag(fragmentTag);
        }
        return fragment;
    }

    @Override
    public Presentation findLocalPresentation(int presentationId) {
        // A new scheme is built per request, so up-navigation reflects mVisibleFragmentTag at that
        // moment.
        if (presentationId == R.id.action_bar) {
            return new FeedbackMenuActionBarScheme();
        } else {
            return null;
        }
    }

    @Override
    public boolean exitState(URI oldState, String[] relativeOldState) throws UnhandledStateException {
        super.exitState(oldState, relativeOldState);
        handleStateUri(oldState, false);
        return false;
    }

    @Override
    public boolean enterState(URI newState, String[] relativeNewState)
            throws UnhandledStateException {
        super.enterState(newState, relativeNewState);
        handleStateUri(newState, true);
        return false;
    }

    @Override
    public boolean onEnteredStateChange(URI newState, String[] relativeNewState)
            throws UnhandledStateException {
        super.onEnteredStateChange(newState, relativeNewState);
        handleStateUri(newState, true);
        return false;
    }

    /**
     * Maps the URI fragment to a tag. An unknown fragment, such as "#foo", throws before any
     * transaction starts.
     */
    private void handleStateUri(URI state, boolean entering) throws UnhandledStateException {
        final String fragmentTag = state.getFragment();
        final String rootStateFragmentTag = mFragmentTagMap.get(fragmentTag);

        if (rootStateFragmentTag == null) {
            throw new UnhandledStateException(fragmentTag, entering);
        }

        final Activity activity = Required.from(getActivityContext(), Activity.class);
        final FragmentManager fm = activity.getFragmentManager();

        final FragmentTransaction transaction = fm.beginTransaction();
        // Re-entering the tag that is already visible, for example through onEnteredStateChange,
        // skips the hide so the same fragment is not hidden and shown in one transaction.
        if (mVisibleFragmentTag != null && !mVisibleFragmentTag.equals(rootStateFragmentTag)) {
            // Hide the visible fragment
            setFragmentVisible(mVisibleFragmentTag, false, transaction);
        }

        // Navigate to the fragment of the new state
        setFragmentVisible(rootStateFragmentTag, entering, transaction);

        // Hiding the old fragment and showing or removing the new one share this single commit, so
        // the switch is applied together.
        transaction.commit();

        // After an exit nothing is tracked as visible, so the next entry has nothing to hide.
        mVisibleFragmentTag = entering ? rootStateFragmentTag : null;
    }

    private void setFragmentVisible(String fragmentTag,
            boolean visible,
            FragmentTransaction transaction) {
        // The main menu is only shown and hidden, never removed; submenus are added and removed.
        if (fragmentTag.equals(FRAGMENT_TAG)) {
            // When hiding and no main menu exists yet, it is skipped so that hiding never creates
            // one.
            if (visible || mFragment != null) {
                // Display or hide the main feedback menu
                final FeedbackMenuFragment fragment = getFeedbackMenuFragment();
                if (visible && fragment.isHidden()) {
                    MapsLog.debug(TAG, "Showing main feedback menu");
                    transaction.show(fragment);
                    // Update the adapter as part of the transaction for a smoother transition
                    fragment.refreshAdapter();
                } else if (!visible && !fragment.isHidden()) {
                    MapsLog.debug(TAG, "Hiding main feedback menu");
                    transaction.hide(fragment);
                }
            }
        } else if (fragmentTag.equals("AboutRAP")) {

            // The about screen bypasses the shared transaction; FeedbackAboutFragment adds or
            // removes it itself.
            final Activity activity = Required.from(getActivityContext(), Activity.class);
            FeedbackAboutFragment.addRemoveFragment(activity, visible);

        } else {
            Fragment fragment = getSubmenuFragment(fragmentTag);
            // Create only when becoming visible with none present, and remove only when hiding one
            // that exists; other combinations are no-ops.
            if (fragment == null && visible) {
                // Create and add the sub-menu fragment
                MapsLog.debug(TAG, "Adding " + fragmentTag + "Fragment");
                fragment = createChildFragment(fragmentTag);
                transaction.add(R.id.fragment_frame, fragment, fragmentTag);
                // Only one submenu is tracked at a time; this reference is cleared again when it
                // is removed.
                mSubmenuFragment = fragment;
            } else if (fragment != null && !visible) {
                // Remove the sub-menu fragment
                MapsLog.debug(TAG, "Removing " + fragmentTag + "Fragment");
                transaction.remove(fragment);
                mSubmenuFragment = null;
            } else {
                MapsLog.debug(TAG, fragmentTag + "Fragment is already in expected state");
            }
        }
    }

    /**
     * Returns null for any tag other than the search and route tags; the main and about tags are
     * handled before this is reached.
     */
    private Fragment createChildFragment(final String fragmentTag) {
        PersistentFeedbackMenuFragment fragment = null;
        if (SEARCH_FRAGMENT_TAG.equals(fragmentTag)) {
            // Logged on every creation, and submenus are removed on exit, so every visit is
            // counted.
            Clickstream.logAction(A9Actions.FEEDBACK_MENU_SEARCH);
            fragment = new SearchFeedbackMenuFragment();
        } else if (ROUTE_FRAGMENT_TAG.equals(fragmentTag)) {
            Clickstream.logAction(A9Actions.FEEDBACK_MENU_ROUTING);
            // The provider in place right now is passed in, so setRouteFeedbackProvider must run
            // before the routing state is entered, or the fragment receives null.
            fragment = new RouteFeedbackMenuFragment(mRouteFeedbackProvider);
        }
        return fragment;
    }

    @Override
    public boolean displayCompassLocatorAndLegend(URI state) {
        return false;
    }

    @Override
    public boolean hyperCameraEnabled(URI state) {
        return true;
    }

    @Override
    public boolean mapIsVisible(URI state) {
        return false;
    }

    @Override
    public boolean borderEnabled(URI state) {
        return false;
    }

    @Override
    public boolean panelIsEnabled(URI state, SidePanelController.SidePanelType panelType) {
        // Returns false in order to disable the all side panels.
        return false;
    }

    @Override
    public DesaturationController.DesaturationType getDesaturationType(URI state) {
        return DesaturationController.DesaturationType.NO_CHANGE;
    }

    /**
     * The action bar for the feedback menu: used for re-implementing up-navigation.
     */
    private class FeedbackMenuActionBarScheme extends ActionBarSchemeAdapter {

        // We hard-code an ActionBarScheme, as it only appears in a very specific context.
        // At the moment, we are not using any caching mechanism for ActionBarSchemes.
        private String mTitle;
        private boolean mUpNavigationEnabled;

        public FeedbackMenuActionBarScheme() {
            mTitle = FeedbackMenuController.this.getResources().getString(R.string.feedback_form_title);
            // Up-navigation is on whenever the main menu is not the visible fragment, including
            // when no fragment is tracked.
            mUpNavigationEnabled = !FRAGMENT_TAG.equals(mVisibleFragmentTag);
        }

        @Override
        public ActionBarScene getScene() {
            return ActionBarScene.HEADER;
        }

        @Override
        public boolean isUpNavigationEnabled() {
            return mUpNavigationEnabled;
        }

        @Override
        public CharSequence getPrimaryText() {
            return mTitle;
        }

        @Override
        public ActionBarItem[] getActionBarItems() {
            return FEEDBACK_MENU_ACTION_BAR_ITEMS;
        }

        @Override
        public boolean onActionBarItemClick(ActionBar actionBar, ActionBarItem actionBarItem) {
            boolean handled = false;
            // Only CLOSE is handled; any other item returns false.
            if (actionBarItem == ActionBarItem.CLOSE) {
                handled = FeedbackMenuController.this.popDocumentRootState();
            }
            return handled;
        }
    }

}

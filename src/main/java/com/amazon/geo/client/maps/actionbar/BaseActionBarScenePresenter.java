package com.amazon.geo.client.maps.actionbar;

import android.view.View;

import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Base class to implement the generic boilerplate for an action bar scene presenter.
 */
public abstract class BaseActionBarScenePresenter implements ActionBarScenePresenter {

    private static final String TAG = MapsLog.getTag(BaseActionBarScenePresenter.class);

    protected final ActionBar mActionBar;

    protected final View mSceneRoot;

    /**
     * One listener serves every registered view and resolves the scheme at click time, so buttons
     * need no re-registration when the scheme changes.
     */
    private final ItemClickListener mClickListener = new ItemClickListener();

    private ActionBarScheme mCurrentScheme;
    
    public BaseActionBarScenePresenter(final ActionBar actionBar, final View sceneRoot) {
        mActionBar = actionBar;
        mSceneRoot = sceneRoot;
    }
    
    @Override
    public View getRootView() {
        return mSceneRoot;
    }

    @Override
    public View getFocalRegionTrackingView() {
        return mSceneRoot;
    }

    @Override
    public ActionBarScheme getCurrentScheme() {
        return mCurrentScheme;
    }

    @Override
    public Presentation findPresentationById(int id) {
        // Only the action bar id resolves, and it yields the current scheme, which may be null.
        return id == R.id.action_bar ? mCurrentScheme : null;
    }

    @Override
    public void attachScheme(ActionBarScheme newScheme) {
        // Re-attaching the same scheme never detaches it; only a dynamic scheme gets
        // onSchemeAttached again, and null to null does nothing.
        if (mCurrentScheme == newScheme) {
            if (mCurrentScheme != null && mCurrentScheme.isDynamic()) {
                MapsLog.debug(TAG, true, "Refreshing scheme "
                        + mCurrentScheme.getClass().getSimpleName());
                onSchemeAttached(mCurrentScheme);
            }
        } else {
            // Check to see if there is a current scheme that we need
            // to detach
            if (mCurrentScheme != null) {
                MapsLog.debug(TAG, true, "Detaching scheme "
                        + mCurrentScheme.getClass().getSimpleName());
                // The old scheme is detached while it is still the current scheme.
                onSchemeDetached(mCurrentScheme);
            }
            // Now that the current scheme has been detached,
            // attach the new scheme
            mCurrentScheme = newScheme;
            // The field is updated before onSchemeAttached, so getCurrentScheme returns the new
            // scheme during attachment; passing null only detaches.
            if (newScheme != null) {
                MapsLog.debug(TAG, true, "Attaching scheme "
                        + mCurrentScheme.getClass().getSimpleName());
                onSchemeAttached(newScheme);
            }
        }
    }

    @Override
    public void detachScheme() {
        // Calling this again with nothing attached does nothing.
        if (mCurrentScheme != null) {
            MapsLog.debug(TAG, true, "Detaching scheme "
                    + mCurrentScheme.getClass().getSimpleName());
            onSchemeDetached(mCurrentScheme);
            mCurrentScheme = null;
        }
    }

    /**
     * Called when a scheme is attached to this presenter.
     * <p>
     * Implementations should populate their UI with the current values of the
     * scheme.
     * 
     * @param newScheme
     *            the scheme being attached or refreshed
     */
    public abstract void onSchemeAttached(ActionBarScheme newScheme);

    /**
     * Called when a scheme is detached from this presenter, i.e., when a new
     * scheme for this scene comes along.
     * <p>
     * Implementations can override this to free up memory or cause other side
     * effects, such as stop animations.
     * 
     * @param oldScheme
     *            the scheme being detached from this presenter
     */
    public void onSchemeDetached(ActionBarScheme oldScheme) {
        // Do nothing by default.
    }

    @Override
    public void showKeyboard() {
        // Do nothing by default.
    }

    @Override
    public CharSequence getInputText(ActionBarInput input) {
        // Do nothing by default.
        return "";
    }

    @Override
    public void setInputText(ActionBarInput input, CharSequence text) {
        // Do nothing by default.
    }

    @Override
    public void setInputFocus(ActionBarInput input) {
        // Do nothing by default.
    }

    @Override
    public ActionBarInput getFocusedInput() {
        // Do nothing by default.
        return null;
    }

    @Override
    public void enableOptionalUI() {
        // Do nothing by default.
    }

    @Override
    public void showOptionalUI() {
        // Do nothing by default.
    }

    @Override
    public void hideOptionalUI() {
        // Do nothing by default.
    }

    /**
     * Registers a button as 'dumb', meaning it displays the same
     * {@link ActionBarItem} regardless of scheme change.
     * <p>
     * Internally this method sets the click listener ensuring the click event will be propagated
     * to the current {@link ActionBarScheme}.
     * 
     * @param button the button to register
     */
    protected void registerButton(final ActionBarItemButton button) {
        button.setOnClickListener(mClickListener);
    }

    /**
     * Registers a given view as a button. The given {@link ActionBarItem} will
     * be sent to the scheme when the button is clicked.
     * <p>
     * Internally this method sets the click listener ensuring the click event will be propagated
     * to the current {@link ActionBarScheme}.
     * 
     * @param button the button to register
     * @param item the ActionBarItem
     */
    protected void registerButton(final View button, final ActionBarItem item) {
        button.setTag(R.id.actionbar_item_tag, item);
        button.setOnClickListener(mClickListener);
    }

    /**
     * Binds a button to a particular {@link ActionBarItem} depending on the
     * attached scheme. If the list of items has less entries than the given
     * index, the button will be hidden.
     * 
     * @param button
     *            the target button
     * @param scheme
     *            the attached scheme
     * @param index
     *            the index of the item to display
     * @return the ActionBarItem that had been bound, or <code>null</code> if
     *         the button was hidden
     */
    protected ActionBarItem bindButtonToItem(final ActionBarItemButton button,
            final ActionBarScheme scheme, final int index) {
        final ActionBarItem[] items = scheme.getActionBarItems();
        // An index at or past the end hides the button, e.g. index 2 with two items gives GONE and
        // null; a negative index throws.
        if (items.length > index) {
            final ActionBarItem item = items[index];
            button.setItem(item);
            button.setVisibility(View.VISIBLE);
            // Uses the scheme's override when it has one, otherwise the item's own description.
            final int contentDesc = getItemContentDescription(item, scheme);
            button.setContentDescription(mSceneRoot.getContext().getString(contentDesc));
            return item;
        } else {
            button.setVisibility(View.GONE);
            return null;
        }
    }

    /**
     * Returns the content description string resource id to use.
     * 
     * @param item
     *            the ActionBarItem for which a content description is needed
     * @param scheme
     *            the currently attached {@link ActionBarScheme} that will be
     *            queried for an alternative content description
     */
    protected static int getItemContentDescription(final ActionBarItem item,
            final ActionBarScheme scheme) {
        int descResId = scheme.getItemContentDescription(item);
        // -1 means the scheme has no alternative description
        if (descResId == -1) {
            descResId = item.getContentDescription();
        }
        return descResId;
    }

    /**
     * Default click listener that dispatches the click to the attached scheme.
     * Supports both registered ActionBarItemButton objects and ordinary views
     * registered to an ActionBarItem with
     * <code>{@link #registerButton(View, ActionBarItem)}</code>.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final ActionBarScheme scheme = getCurrentScheme();
            // Clicks arriving while no scheme is attached are logged and dropped.
            if (scheme == null) {
                MapsLog.debug(TAG, "Item clicked without scheme attached, presenter = "
                        + BaseActionBarScenePresenter.this.getClass().getSimpleName());
                return;
            }
            // An ActionBarItemButton reports its current item, so its tag is ignored; plain views
            // need the tag set by registerButton(View, ActionBarItem).
            if (v instanceof ActionBarItemButton) {
                scheme.onActionBarItemClick(mActionBar, ((ActionBarItemButton) v).getItem());
            } else {
                final Object tag = v.getTag(R.id.actionbar_item_tag);
                if (tag instanceof ActionBarItem) {
                    scheme.onActionBarItemClick(mActionBar, (ActionBarItem) tag);
                } else {
                    MapsLog.warn(TAG, "Action bar view clicked without registered item");
                }
            }
        }
    }

}

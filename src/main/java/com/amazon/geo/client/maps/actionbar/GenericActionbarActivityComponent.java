/*
 * Runs the action bar as a fragment implementing ActionBar: it finds the ActionBarScheme to show
 * in the controller tree and forwards display, keyboard and input calls to an
 * ActionBarViewController chosen by class name. onLocalAttach builds that view controller,
 * onActivityCreated gives it the fragment's view and only then applies a scheme, and a controller
 * observer repeats the scheme lookup whenever the root state changes. Every scheme change goes
 * through forceApplyScheme, which deactivates the old scheme, activates the new one and pushes it
 * to the view controller; requests made before the view is set are held and applied once it is.
 */
package com.amazon.geo.client.maps.actionbar;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.activity.ActivityComponentFragment;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.ControllerLocal;
import com.amazon.client.framework.mvcp.controller.ControllerObserver;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;

import java.lang.reflect.Constructor;
import java.net.URI;

public class GenericActionbarActivityComponent extends ActivityComponentFragment implements ActionBar {
    protected static final String TAG = MapsLog.getTag(GenericActionbarActivityComponent.class);

    /**
     * Scheme last accepted by forceApplyScheme once the view was set; null before that or after a
     * lookup finds none.
     */
    private ActionBarScheme mCurrentScheme;

    private ActionBarViewController mActionBarViewController;

    private final ControllerObserver mControllerObserver = new ActionBarControllerObserver();

    /**
     * Becomes true once the view controller has its view; until then forceApplyScheme only records
     * its argument.
     */
    private boolean mSetViewCalled;

    /**
     * Latest scheme requested before the view existed; a later request replaces an earlier one,
     * and the field is cleared once applied.
     */
    private ActionBarScheme mForceApplyOnCreate;

    public static GenericActionbarActivityComponent addActionBarToScene(final Activity activity, 
            final int parentContainer) {
        FragmentManager fmgr = activity.getFragmentManager();
        GenericActionbarActivityComponent actionBar = new GenericActionbarActivityComponent();
        // commit is asynchronous, so none of the fragment's lifecycle methods have run when the
        // component is returned.
        fmgr.beginTransaction().replace(parentContainer, actionBar).commit();
        return actionBar;
    }
    
    @Override
    public CharSequence getInputText(final ActionBarInput input) {
        final ActionBarScenePresenter presenter = mActionBarViewController.getScenePresenter();
        // Without a scene presenter a fixed fallback is returned instead of querying one.
        return (presenter != null) ? presenter.getInputText(input) : "";
    }

    @Override
    public void setInputText(final ActionBarInput input, final CharSequence text) {
        final ActionBarScenePresenter presenter = mActionBarViewController.getScenePresenter();
        if (presenter != null) {
            presenter.setInputText(input, text);
        }
    }

    @Override
    public void setInputFocus(final ActionBarInput input) {
        final ActionBarScenePresenter presenter = mActionBarViewController.getScenePresenter();
        if (presenter != null) {
            presenter.setInputFocus(input);
        }
    }

    @Override
    public ActionBarInput getFocusedInput() {
        final ActionBarScenePresenter presenter = mActionBarViewController.getScenePresenter();
        return (presenter != null) ? presenter.getFocusedInput() : null;
    }

    @Override
    public void showKeyboard() {
        final ActionBarScenePresenter presenter = mActionBarViewController.getScenePresenter();
        if (presenter != null) {
            presenter.showKeyboard();
        }
    }

    @Override
    public void hideKeyboard() {
        mActionBarViewController.hideKeyboard();
    }

    @Override
    public void showActionBar() {
        mActionBarViewController.showActionBar();
    }

    @Override
    public void hideActionBar(final boolean skipAnimation) {
        mActionBarViewController.hideActionBar(skipAnimation);
    }

    @Override
    public boolean isActionBarShowing() {
        return mActionBarViewController.isActionBarShowing();
    }

    @Override
    public final void refreshActionBarScheme() {
        final RootController rootController = Optional.from(this, RootController.class);
        if (rootController != null) {
            // The lookup starts at the active controller, or at the root controller when nothing
            // is active.
            final Controller activeController = rootController.getActiveController();
            if (activeController != null) {
                refreshActionBarSchemeInternal(activeController);
            } else {
                refreshActionBarSchemeInternal(rootController);
            }
        } else {
            // Without a controller tree there is nothing to look up, so the current scheme is
            // pushed to the view again.
            forceApplyScheme(mCurrentScheme);
        }
    }

    @Override
    public final void forceApplyScheme(final ActionBarScheme newScheme) {
        // Before onActivityCreated has set the view, the request is only stored; onActivityCreated
        // applies it later.
        if (!mSetViewCalled) {
            mForceApplyOnCreate = newScheme;
            return;
        }
        // Activation callbacks run only on a real change; re-applying the same scheme skips them
        // but still reaches the view controller below.
        if (mCurrentScheme != newScheme) {
            // Let interested parties know that we are switching the scheme
            if (mCurrentScheme != null) {
                mCurrentScheme.onSchemeDeactivated(this);
            }

            // Update the scheme
            mCurrentScheme = newScheme;

            // A null scheme still deactivates the old one and clears the field, but returns before
            // the view controller is called.
            if (newScheme == null) {
                MapsLog.error(TAG, "State set to null !");
                return;
            }
            // Notify the new scheme
            newScheme.onSchemeActivated(this);
        }
        if (mActionBarViewController != null) {
            // Apply scheme to the view
            mActionBarViewController.forceApplyScheme(newScheme);    
        }
    }

    @Override
    public final ActionBarScheme getCurrentScheme() {
        return mCurrentScheme;
    }

    @Override
    public void enableOptionalUI() {
        mActionBarViewController.enableOptionalUI();
    }

    @Override
    public void showOptionalUI() {
        mActionBarViewController.showOptionalUI();
    }

    @Override
    public void hideOptionalUI() {
        mActionBarViewController.hideOptionalUI();
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Check if a root controller is available
        final RootController rootController =
            Optional.from(this, RootController.class);

        if (rootController != null) {
            // Root state changes now trigger scheme lookups through the observer; onDestroy
            // removes it.
            rootController.startObservingController(mControllerObserver);
        }


        // Initialize our view manager
        mActionBarViewController.onActivityCreate(savedInstanceState);

        // Set the root view of the view manager
        final View actionBarRoot = getView();
        // The view built in onCreateView is expected to be a ViewGroup; anything else stops
        // creation with an exception.
        if (!(actionBarRoot instanceof ViewGroup)) {
            throw new IllegalStateException("Action bar root is not a ViewGroup");
        }
        mActionBarViewController.setView(getActivity(), (ViewGroup) actionBarRoot, savedInstanceState);
        // Set only after setView, so forceApplyScheme calls from this point on reach a view
        // controller that already has its view.
        mSetViewCalled = true;
        // Refresh the scheme now that we have a view
        if (mForceApplyOnCreate != null) {
            // A pending request wins; otherwise a lookup runs when no scheme is set, or an already
            // current scheme is only pushed to the view without activation callbacks.
            forceApplyScheme(mForceApplyOnCreate);
            mForceApplyOnCreate = null;
        } else if (mCurrentScheme == null) {
            refreshActionBarScheme();
        } else {
            mActionBarViewController.forceApplyScheme(mCurrentScheme);
        }
        // Post-create runs only after a scheme has been applied to the view.
        mActionBarViewController.onActivityPostCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        return TouchInterceptorFrameLayout.wrap(R.layout.actionbar_container, null, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and resume reach the view controller after the superclass; pause and stop reach it
        // before, mirroring that order.
        mActionBarViewController.onActivityStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActionBarViewController.onActivityResume();
    }

    @Override
    public void onPause() {
        mActionBarViewController.onActivityPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mActionBarViewController.onActivityStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        final RootController rootController =
                Optional.from(this, RootController.class);
        if (rootController != null) {
            rootController.stopObservingController(mControllerObserver);
        }
        // Guarded because the view controller stays null if onLocalAttach did not build it.
        if (mActionBarViewController != null) {
            mActionBarViewController.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLocalAttach(final Activity activity) {
        // Extract the action bar view controller from the action bar view
        // attributes
        final TypedArray typedArray = activity.obtainStyledAttributes(R.styleable.ActionBar);
        try {
            // The attribute at index 1 of the ActionBar styleable, read from the activity's theme,
            // names the view controller class in full.
            String viewControllerClassName = typedArray.getString(1);
            if (viewControllerClassName == null) {
                // Use the default view controller instead
                viewControllerClassName = getString(R.string.controller_actionbar_generic);
            }
            final Class<ActionBarViewController> controllerBaseClass = ActionBarViewController.class;
            final Class<?> viewController = Class.forName(viewControllerClassName);
            // The class needs a public constructor taking (ActionBar, Bundle); it receives this
            // fragment and a null Bundle.
            final Constructor<?> viewControllerCtor =
                viewController.getConstructor(ActionBar.class, Bundle.class);
            mActionBarViewController =
                controllerBaseClass.cast(viewControllerCtor.newInstance(this, (Bundle) null));
        } catch (Exception e) {
            // Any failure, such as an unknown class, a missing constructor, a throwing constructor
            // or a class that is not an ActionBarViewController, becomes an IllegalStateException,
            // so attaching fails instead of leaving no controller.
            throw new IllegalStateException(e);
        } finally {
            // Runs on success and on failure, so the TypedArray is always recycled.
            typedArray.recycle();
        }
    }

    protected final ActionBarViewController getActionBarViewController() {
        return mActionBarViewController;
    }

    private void refreshActionBarSchemeInternal(final Controller activeController) {
        // The given controller is asked first through its full presentation lookup.
        ActionBarScheme newScheme = (ActionBarScheme) activeController.findPresentation(R.id.action_bar);
        if (newScheme == null) {
            // Walk back up the controller tree to see if we can
            // pick up a local presentation to drive our view
            Controller parentController = activeController.getParentController();
            // Only ControllerLocal ancestors are asked, and the first non-null result stops the
            // walk. For example, with active C, ControllerLocal parent P holding no scheme and
            // ControllerLocal grandparent G holding S, C and P yield null, G yields S, and S is
            // applied.
            while (parentController != null) {
                if (parentController instanceof ControllerLocal) {
                    newScheme =
                            (ActionBarScheme) ((ControllerLocal) parentController)
                            .findLocalPresentation(R.id.action_bar);
                    if (newScheme != null) {
                        break;
                    }
                }
                parentController = parentController.getParentController();
            }
        }
        // A null result is applied too, which deactivates and clears the current scheme.
        forceApplyScheme(newScheme);
    }

    private final class ActionBarControllerObserver implements ControllerObserver {

        @Override
        public void onRootStateChange(final Controller enteredController,
                final URI oldState, final URI newState) {
            // The lookup starts from the controller that was entered.
            refreshActionBarSchemeInternal(enteredController);
        }

        /**
         * Entered-state changes leave the scheme untouched; only root state changes trigger a
         * lookup.
         */
        @Override
        public void onEnteredStateChange(Controller changedController, boolean isEntered) {
        }
    }
}

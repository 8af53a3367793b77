/*
 * Action bar scheme for the route-input scene. It holds the start and end text typed into the two
 * inputs and passes each text or focus change to the suggestion controller, with the active field
 * first. On GO or Enter it submits the route with the current transport mode. attachController
 * must run before activation: onSchemeActivated, item clicks and input callbacks all use the route
 * input controller it obtains. A listener registered on attach replaces the transport mode with
 * the first found route's mode. Start text, end text and mode are parceled in that order.
 */
package com.amazon.geo.client.maps.routing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.MissingRequiredControllerException;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarInput;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.actionbar.ActionBarScene;
import com.amazon.geo.client.maps.actionbar.ActionBarSchemeAdapter;
import com.amazon.geo.client.maps.routing.history.RoutingSuggestionController;

import java.util.List;

public class RouteInputActionBarScheme extends ActionBarSchemeAdapter
{

    /**
     * onActionBarItemClick handles exactly these two items: CLOSE and SWAP.
     */
    private static final ActionBarItem[] ACTION_BAR_ITEMS = new ActionBarItem[] { ActionBarItem.CLOSE,
            ActionBarItem.SWAP, };

    protected RoutingActivityController mActivityController;
    protected RouteInputController mInputController;

    /**
     * Both texts start empty, so getInputText returns empty text for both inputs before any edit.
     */
    private CharSequence mStartText = "";
    private CharSequence mEndText = "";

    /**
     * The same listener instance is passed to add and remove, so detach unregisters exactly what
     * attach registered.
     */
    private final SchemeFindRouteListener mListener;
    private TransportationMode mTransMode;

    public RouteInputActionBarScheme()
    {
        mListener = new SchemeFindRouteListener();
        mTransMode = TransportationMode.DRIVE;
    }

    @Override
    public void attachController(final Controller controller)
    {
        // Only a RoutingActivityController is accepted. Registering the listener next lets
        // successful route finds update mTransMode.
        mActivityController = MissingRequiredControllerException.castToOrThrow(RoutingActivityController.class, controller);
        mActivityController.addFindRouteListener(mListener);
        mInputController = mActivityController.getRouteInputController();
    }

    @Override
    public void detachController()
    {
        // The listener is unregistered before the reference is cleared. After detach, any callback
        // that uses either controller would dereference null until the next attach.
        mActivityController.removeFindRouteListener(mListener);
        mActivityController = null;
        mInputController = null;
    }

    public void setTransportMode(final TransportationMode mode)
    {
        mTransMode = mode;
    }

    public TransportationMode getTransportMode()
    {
        return mTransMode;
    }

    /**
     * The edited or focused field's text comes first and the other field's text second. The two
     * callers swap these arguments depending on which field is active.
     */
    private void updateSuggestions(final CharSequence currentText, final CharSequence otherText)
    {
        RoutingSuggestionController suggestionController = mInputController.getRoutingSuggestionController();
        // When no suggestion controller is present, the refresh is skipped.
        if (suggestionController != null) {
            suggestionController.refreshSuggestions(currentText, otherText);
        }
    }

    void setStartText(final CharSequence start)
    {
        mStartText = start;
    }

    void setEndText(final CharSequence end)
    {
        mEndText = end;
    }

    @Override
    public ActionBarScene getScene()
    {
        return ActionBarScene.ROUTE_INPUT;
    }

    @Override
    public void onSchemeActivated(final ActionBar actionBar)
    {
        super.onSchemeActivated(actionBar);
        // Pairs with detachActionBarScheme in onSchemeDeactivated.
        mInputController.attachActionBarScheme(this);
    }

    @Override
    public void onSchemeDeactivated(final ActionBar actionBar)
    {
        mInputController.detachActionBarScheme();
    }

    @Override
    public ActionBarItem[] getActionBarItems()
    {
        return ACTION_BAR_ITEMS;
    }

    @Override
    public boolean onActionBarItemClick(final ActionBar actionBar, final ActionBarItem item)
    {
        // The result defaults to handled, so only items outside CLOSE and SWAP return false.
        boolean handled = true;
        switch (item) {
        case CLOSE:
            mActivityController.popRootState();
            break;
        case SWAP:
            mInputController.swap();
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    @Override
    public CharSequence getInputText(final ActionBarInput input)
    {
        // Any input other than ROUTE_START or ROUTE_END yields null.
        return input == ActionBarInput.ROUTE_START ? mStartText : input == ActionBarInput.ROUTE_END ? mEndText : null;
    }

    @Override
    public void onInputTextChanged(
            final ActionBar actionBar,
            final ActionBarInput input,
            final CharSequence text,
            final int start,
            final int before,
            final int count)
    {
        // For example, typing in the end field stores the text in mEndText and refreshes with (end
        // text, start text).
        if (input == ActionBarInput.ROUTE_START) {
            mStartText = text;
            updateSuggestions(mStartText, mEndText);
        } else if (input == ActionBarInput.ROUTE_END) {
            mEndText = text;
            updateSuggestions(mEndText, mStartText);
        }
    }

    @Override
    public void onInputFocusChange(final ActionBar actionBar)
    {
        // Any focused input other than ROUTE_START, including none, refreshes suggestions for the
        // end field.
        if (actionBar.getFocusedInput() == ActionBarInput.ROUTE_START) {
            updateSuggestions(mStartText, mEndText);
        } else {
            updateSuggestions(mEndText, mStartText);
        }
    }

    @Override
    public boolean onInputAction(
            final ActionBar actionBar,
            final ActionBarInput input,
            final int actionId,
            final KeyEvent event)
    {
        boolean handled;
        // Submits when actionId is IME_ACTION_GO, or when the key event is Enter. For example, an
        // unspecified actionId with a null event returns false, and nothing is submitted.
        if (actionId != EditorInfo.IME_ACTION_GO && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            handled = false;
        } else {
            mInputController.submitInput(mTransMode);
            handled = true;
        }
        return handled;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // The write order must match the parcel constructor: start text, end text, then the mode
        // name.
        TextUtils.writeToParcel(mStartText, dest, flags);
        TextUtils.writeToParcel(mEndText, dest, flags);
        // The mode is written with toString and read back with valueOf, which relies on toString
        // giving the enum constant's name.
        dest.writeString(mTransMode.toString());
    }

    public static final Parcelable.Creator<RouteInputActionBarScheme> CREATOR = new Parcelable.Creator<RouteInputActionBarScheme>() {
        @Override
        public RouteInputActionBarScheme createFromParcel(final Parcel in)
        {
            return new RouteInputActionBarScheme(in);
        }

        @Override
        public RouteInputActionBarScheme[] newArray(final int size)
        {
            return new RouteInputActionBarScheme[size];
        }
    };

    private RouteInputActionBarScheme(final Parcel in) {
        super(in);
        mStartText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mEndText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mTransMode = TransportationMode.valueOf(in.readString());
        // The listener is recreated here, but controllers are not restored from the parcel;
        // attachController must set them again.
        mListener = new SchemeFindRouteListener();
    }

    private class SchemeFindRouteListener implements FindRouteListener
    {
        @Override
        public void onFindRouteStart(FindRouteCommand command)
        {
        }

        @Override
        public void onFindRouteSuccess(FindRouteCommand command, List<Route> routes)
        {
            // Only the first route's mode is kept, and the next submitInput uses it.
            mTransMode = routes.get(0).getTransportationMode();
        }

        @Override
        public void onFindRouteCancel(FindRouteCommand command)
        {
        }

        @Override
        public void onFindRouteFail(FindRouteCommand command, Throwable cause)
        {
        }
    }
}

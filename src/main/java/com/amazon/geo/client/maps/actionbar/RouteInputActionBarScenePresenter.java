/*
 * Drives a route-entry action bar with start and end input boxes, a transport-mode toggle, a swap
 * button and a close button. initializeUI looks up and wires the views. It runs at construction
 * and again whenever the responsive layout calls its initializer, so the fields always point at
 * the root's current views. Attaching a scheme copies its start and end texts into the boxes,
 * chooses which box gets focus, syncs the toggle with the scheme's mode and registers the toggle
 * with the optional UI controller. Detaching clears the title, hides the keyboard and undoes that
 * registration. Text edits, editor actions, focus and mode changes go to the current scheme,
 * tagged with the matching input.
 */
package com.amazon.geo.client.maps.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.OptionalUIComponentController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.RouteInputActionBarScheme;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.util.widget.OrientationResponsiveLayout;
import com.amazon.geo.client.maps.util.widget.RouteModeToggleGroup;

/**
 * Presenter responsible for managing the behavior
 * of the route input action bar.
 */
public class RouteInputActionBarScenePresenter extends BaseActionBarScenePresenter {

	private ActionBarInputBox mStartInput;
	private ActionBarInputBox mEndInput;
	private RouteModeToggleGroup mRouteModeToggle;
	private ActionBarItemButton mSwapButton;
	private View mCloseButton;
	private OptionalUIComponentController mOptionalUiController;
	/**
	 * Kept apart from mRouteModeToggle because initializeUI can replace that field later, and
	 * detach must unregister the exact instance that attach registered.
	 */
	private RouteModeToggleGroup mRegisteredRouteModeToggle;

	public RouteInputActionBarScenePresenter(final ActionBar actionBar, final View sceneRoot) {
		super(actionBar, sceneRoot);
		initializeUI(actionBar, sceneRoot);
		// Registers initializeUI as the initializer for the responsive frame so the same lookup
		// and wiring repeat whenever that helper invokes it.
		OrientationResponsiveLayout.setLayoutInitializer(R.id.endpoint_input_responsive_frame, sceneRoot, false,
				new OrientationResponsiveLayout.LayoutInitializer() {
					@Override
					public void initialize() {
						initializeUI(actionBar, sceneRoot);
					}
		});
	}

	private void initializeUI(final ActionBar actionBar, final View sceneRoot) {
		mStartInput = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.route_start_input,
				ActionBarInputBox.class);
		mEndInput = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.route_end_input,
				ActionBarInputBox.class);
		mRouteModeToggle = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.route_mode_toggle,
				RouteModeToggleGroup.class);
		mCloseButton = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.close_button, View.class);
		mSwapButton = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.swap_button,
				ActionBarItemButton.class);

		final Resources resources = sceneRoot.getContext().getResources();
		// The start box gets the NEXT action and the end box GO; both reach the scheme through the
		// forwarding listener, tagged ROUTE_START or ROUTE_END.
		mStartInput.setActionMode(ActionBarInputBox.ActionMode.NEXT);
		mStartInput.setLabelVisible(true);
		mStartInput.setInputContentDescription(resources.getString(R.string.route_from));
		mStartInput.setContentDescription(resources.getString(R.string.route_from));

		mEndInput.setActionMode(ActionBarInputBox.ActionMode.GO);
		mEndInput.setLabelVisible(true);
		mEndInput.setInputContentDescription(resources.getString(R.string.route_to));
		mEndInput.setContentDescription(resources.getString(R.string.route_to));

		mRouteModeToggle.setListener(new RouteModeListener());

		mSwapButton.setItem(ActionBarItem.SWAP);
		mSwapButton.setContentDescription(resources.getString(R.string.cd_actionbar_switch_points));
		registerButton(mSwapButton);
		registerButton(mCloseButton, ActionBarItem.CLOSE);

		// One listener serves both boxes and maps the calling box back to its input through
		// getInputFromView.
		final ForwardingInputListener inputListener = new ForwardingInputListener();
		mStartInput.setListener(inputListener);
		mEndInput.setListener(inputListener);

		setupOptionalTextEncasements();

		// Looked up as optional, so this may be null; attach and detach check for null before
		// registering or unregistering the toggle.
		mOptionalUiController = Optional.from(sceneRoot.getContext(), OptionalUIComponentController.class);
	}

	private boolean setupOptionalTextEncasements() {
		// Runs if either box supports encasing, and then both boxes receive the same pair of
		// inflated views and current-location string.
		if (mStartInput.supportsEncasing() || mEndInput.supportsEncasing()) {
			final Context context = mStartInput.getContext();
			final LayoutInflater inflater = LayoutInflater.from(context);

			final TextView notFocusedEncasement = (TextView) inflater.inflate(
					R.layout.current_location_encasement_not_focused, null);
			final TextView focusedEncasement = (TextView) inflater.inflate(
					R.layout.current_location_encasement_focused, null);

			// Add the currentLocationDrawable
			notFocusedEncasement.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_current_location, 0, 0, 0);
			focusedEncasement.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_current_location, 0, 0, 0);

			final String curLoc = context.getString(R.string.current_location);
			mStartInput.setupEncasements(notFocusedEncasement, focusedEncasement, curLoc);
			mEndInput.setupEncasements(notFocusedEncasement, focusedEncasement, curLoc);
			return true;
		}
		return false;
	}

	@Override
	public void onSchemeAttached(final ActionBarScheme newScheme) {
		Required.from(mStartInput.getContext(), Activity.class).setTitle(R.string.cd_route_input_title);

		mStartInput.setText(newScheme.getInputText(ActionBarInput.ROUTE_START));
		mEndInput.setText(newScheme.getInputText(ActionBarInput.ROUTE_END));

		// An empty start text puts focus there. Otherwise the end text is selected and the end box
		// is focused; for example, start "Home" and end "Work" leave the end box focused with
		// "Work" selected.
		if (mStartInput.getText().length() == 0) {
			mStartInput.requestInputFocus(true);
		} else {
			mEndInput.selectAll();
			mEndInput.requestInputFocus(true);
		}

		// Only route-input schemes carry a transport mode; other schemes leave the toggle as it
		// is.
		if (newScheme instanceof RouteInputActionBarScheme) {
			final RouteInputActionBarScheme routeInputScheme = (RouteInputActionBarScheme) newScheme;
			mRouteModeToggle.setTransportationMode(routeInputScheme.getTransportMode());
		}

		if (mOptionalUiController != null) {
			mRouteModeToggle.registerOptionalUiViews(mOptionalUiController);
			mRegisteredRouteModeToggle = mRouteModeToggle;
		}
	}

	@Override
	public void onSchemeDetached(final ActionBarScheme oldScheme) {
		Required.from(mStartInput.getContext(), Activity.class).setTitle("");
		mActionBar.hideKeyboard();

		// The registered toggle is null until an attach registers one and again after a detach, so
		// repeated detaches unregister only once.
		if (mOptionalUiController != null && mRegisteredRouteModeToggle != null) {
			mRegisteredRouteModeToggle.unregisterOptionalUiViews(mOptionalUiController);
			mRegisteredRouteModeToggle = null;
		}
	}

	@Override
	public void showKeyboard() {
		if (mStartInput.hasFocus()) {
			mStartInput.showKeyboard();
		} else if (mEndInput.hasFocus()) {
			mEndInput.showKeyboard();
		}
	}

	@Override
	public CharSequence getInputText(final ActionBarInput input) {
		switch (input) {
			case ROUTE_START:
				return mStartInput.getText();

			case ROUTE_END:
				return mEndInput.getText();

			// Any input other than the two route inputs reads as empty text.
			default:
				return "";
		}
	}

	@Override
	public void setInputText(final ActionBarInput input, final CharSequence text) {
		// Inputs other than ROUTE_START and ROUTE_END fall through with no effect, here and in
		// setInputFocus.
		switch (input) {
			case ROUTE_START:
				mStartInput.setText(text);
				break;

			case ROUTE_END:
				mEndInput.setText(text);
				break;
		}
	}

	@Override
	public void setInputFocus(final ActionBarInput input) {
		switch (input) {
			case ROUTE_START:
				mStartInput.requestInputFocus(true);
				break;

			case ROUTE_END:
				mEndInput.requestInputFocus(true);
				break;
		}
	}

	@Override
	public ActionBarInput getFocusedInput() {
		// The start box is checked first; null means neither box has focus.
		return mStartInput.hasFocus() ? ActionBarInput.ROUTE_START : (mEndInput.hasFocus() ? ActionBarInput.ROUTE_END
				: null);
	}

	private ActionBarInput getInputFromView(final ActionBarInputBox inputBox) {
		return inputBox == mStartInput ? ActionBarInput.ROUTE_START : (inputBox == mEndInput ? ActionBarInput.ROUTE_END
				: null);
	}

	private final class ForwardingInputListener implements ActionBarInputBox.InputBoxListener {

		@Override
		public boolean onEditorAction(final ActionBarInputBox inputBox, final int actionId, final KeyEvent event) {
			final ActionBarScheme scheme = RouteInputActionBarScenePresenter.this.getCurrentScheme();
			final ActionBarInput input = getInputFromView(inputBox);
			// Returns false, leaving the action unhandled, when no scheme is attached or the box
			// is not one of the two current boxes.
			return scheme != null && input != null ? scheme.onInputAction(mActionBar, input, actionId, event) : false;
		}

		@Override
		public void onTextChanged(final ActionBarInputBox inputBox, final CharSequence s,
				final int start, final int before, final int count) {
			final ActionBarScheme scheme = RouteInputActionBarScenePresenter.this.getCurrentScheme();
			final ActionBarInput input = getInputFromView(inputBox);
			if (scheme != null && input != null) {
				scheme.onInputTextChanged(mActionBar, input, s, start, before, count);
			}
		}

		@Override
		public void onFocusChange(final ActionBarInputBox inputBox, final boolean hasFocus) {
			final ActionBarScheme currentScheme = RouteInputActionBarScenePresenter.this.getCurrentScheme();
			// Only gaining focus is forwarded: it opens the keyboard for the focused box, then
			// notifies the scheme.
			if (hasFocus && currentScheme != null) {
				showKeyboard();
				currentScheme.onInputFocusChange(mActionBar);
			}
		}
	}

	private final class RouteModeListener implements RouteModeToggleGroup.OnRouteModeChangedListener {

		@Override
		public void onModeChanged(final TransportationMode transportationMode) {
			final ActionBarScheme scheme = RouteInputActionBarScenePresenter.this.getCurrentScheme();
			// instanceof also rejects a null scheme, so mode changes made while no scheme is
			// attached are dropped.
			if (scheme instanceof RouteInputActionBarScheme) {
				((RouteInputActionBarScheme) scheme).setTransportMode(transportationMode);
			}
		}
	}
}

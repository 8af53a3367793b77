/*
 * Drives an action bar with a single search input box and a close button. Construction sets the
 * box up for search, with a hint and no label, and registers the close button as the CLOSE item.
 * Attaching a scheme sets the activity title, loads the scheme's SEARCH text, selects it and
 * focuses the box; detaching clears the title and hides the keyboard. Events from the box go to
 * the current scheme as the SEARCH input.
 */
package com.amazon.geo.client.maps.actionbar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;

/**
 * Presenter responsible for managing the behavior
 * of the search input action bar.
 */
public class SearchInputActionBarScenePresenter extends BaseActionBarScenePresenter {

	private final ActionBarInputBox mSearchInput;
	private final View mCloseButton;

	public SearchInputActionBarScenePresenter(final ActionBar actionBar, final View sceneRoot) {
		super(actionBar, sceneRoot);
		mSearchInput = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.search_input,
				ActionBarInputBox.class);
		mCloseButton = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.close_button, View.class);

		final Resources resources = sceneRoot.getContext().getResources();
		mSearchInput.setActionMode(ActionBarInputBox.ActionMode.SEARCH);
		mSearchInput.setLabelVisible(false);
		mSearchInput.setHint(resources.getString(R.string.action_bar_search_hint));
		final String searchString = resources.getString(R.string.search);
		mSearchInput.setInputContentDescription(searchString);
		mSearchInput.setContentDescription(searchString);
		mSearchInput.setListener(new ForwardingInputListener());

		registerButton(mCloseButton, ActionBarItem.CLOSE);
	}

	@Override
	public void onSchemeAttached(final ActionBarScheme newScheme) {
		Required.from(mSearchInput.getContext(), Activity.class).setTitle(R.string.cd_search_input_title);
		mSearchInput.setText(newScheme.getInputText(ActionBarInput.SEARCH));

		// The loaded text is selected before focus is requested, then postInvalidate queues a
		// redraw of the box after the text and selection change.
		mSearchInput.selectAll();
		mSearchInput.requestInputFocus(true);
		mSearchInput.postInvalidate();
	}

	@Override
	public void onSchemeDetached(final ActionBarScheme oldScheme) {
		Required.from(mSearchInput.getContext(), Activity.class).setTitle("");
		mActionBar.hideKeyboard();
	}

	@Override
	public void showKeyboard() {
		mSearchInput.showKeyboard();
	}

	@Override
	public CharSequence getInputText(final ActionBarInput input) {
		// Only SEARCH is backed by a view, so any other input reads as empty, and setting or
		// focusing it does nothing.
		return ActionBarInput.SEARCH == input ? mSearchInput.getText() : "";
	}

	@Override
	public void setInputText(final ActionBarInput input, final CharSequence text) {
		if (ActionBarInput.SEARCH == input) {
			mSearchInput.setText(text);
		}
	}

	@Override
	public void setInputFocus(final ActionBarInput input) {
		if (ActionBarInput.SEARCH == input) {
			mSearchInput.requestInputFocus(true);
		}
	}

	@Override
	public ActionBarInput getFocusedInput() {
		return mSearchInput.hasFocus() ? ActionBarInput.SEARCH : null;
	}

	private final class ForwardingInputListener implements ActionBarInputBox.InputBoxListener {

		@Override
		public boolean onEditorAction(final ActionBarInputBox inputBox, final int actionId, final KeyEvent event) {
			final ActionBarScheme scheme = SearchInputActionBarScenePresenter.this.getCurrentScheme();
			// The identity check ties events to this presenter's own box; with no scheme attached,
			// the action is reported as unhandled by returning false.
			return scheme != null && inputBox == mSearchInput ? scheme.onInputAction(
					mActionBar, ActionBarInput.SEARCH, actionId, event) : false;
		}

		@Override
		public void onTextChanged(final ActionBarInputBox inputBox,
				final CharSequence s, final int start, final int before, final int count) {
			final ActionBarScheme scheme = SearchInputActionBarScenePresenter.this.getCurrentScheme();
			if (scheme != null && inputBox == mSearchInput) {
				scheme.onInputTextChanged(mActionBar, ActionBarInput.SEARCH, s, start, before, count);
			}
		}

		@Override
		public void onFocusChange(final ActionBarInputBox inputBox, final boolean hasFocus) {
			final ActionBarScheme currentScheme = SearchInputActionBarScenePresenter.this.getCurrentScheme();
			// Losing focus is ignored; gaining focus while a scheme is attached shows the keyboard
			// and then notifies the scheme.
			if (hasFocus && currentScheme != null) {
				showKeyboard();
				currentScheme.onInputFocusChange(mActionBar);
			}
		}
	}
}

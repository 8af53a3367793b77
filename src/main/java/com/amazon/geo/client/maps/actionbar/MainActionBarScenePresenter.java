/*
 * Binds the main action bar's views to the attached scheme. The scheme's primary text fills a
 * label, its first item becomes the primary item triggered by tapping the search bar or that
 * label, and its second and third items go to two buttons. The scene root's content description
 * and the search icon's visibility follow the primary item: EDIT gives a formatted result
 * description, SEARCH a search description with the icon shown, and any other value an empty
 * description. One shared click listener forwards taps to the current scheme, or opens the
 * side-panel menu from the left-panel button when the layout has one.
 */
package com.amazon.geo.client.maps.actionbar;

import android.view.View;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.ibm.icu.text.MessageFormat;

/**
 * Presenter responsible for managing the behavior
 * of the main action bar.
 */
public class MainActionBarScenePresenter extends BaseActionBarScenePresenter {

	/**
	 * Reset on each scheme attach from the scheme's first item, and null when the scheme has no
	 * items; the click listener reads it, so taps on the bar or label do nothing while it is null.
	 */
	private ActionBarItem mPrimaryItem;

	private final View mLeftPanelButton;
	private final View mSearchBar;
	private final View mSearchIcon;
	private final TextView mPrimaryText;
	private final ActionBarItemButton mSecondaryButton;
	private final ActionBarItemButton mTertiaryButton;

	public MainActionBarScenePresenter(final ActionBar actionBar, final View sceneRoot) {
		super(actionBar, sceneRoot);
		mSearchBar = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.search_bar, View.class);
		mSearchIcon = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.search_icon, View.class);
		mPrimaryText = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.primary_text, TextView.class);
		mSecondaryButton = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.secondary_button,
				ActionBarItemButton.class);
		mTertiaryButton = MissingViewException.findViewByIdOrThrow(sceneRoot, R.id.tertiary_button,
				ActionBarItemButton.class);

		final PrimaryClickListener listener = new PrimaryClickListener();
		mSearchBar.setOnClickListener(listener);
		mPrimaryText.setOnClickListener(listener);

		registerButton(mSecondaryButton);
		registerButton(mTertiaryButton);

		// Looked up without throwing, unlike the views above, so a layout without this button
		// still works; the field is then null and gets no listener.
		mLeftPanelButton = sceneRoot.findViewById(R.id.leftpanel_button);
		if (mLeftPanelButton != null) {
			mLeftPanelButton.setOnClickListener(listener);
		}
	}

	@Override
	public View getFocalRegionTrackingView() {
		return mSearchBar;
	}

	@Override
	public void onSchemeAttached(final ActionBarScheme newScheme) {
		mPrimaryText.setText(newScheme.getPrimaryText());

		final ActionBarItem[] items = newScheme.getActionBarItems();
		// An empty item array leaves the primary item null, which also sends the description logic
		// below into the final branch.
		mPrimaryItem = items.length > 0 ? items[0] : null;

		// Indices 1 and 2 skip the first item, because the search bar and label handle that one.
		super.bindButtonToItem(mSecondaryButton, newScheme, 1);
		super.bindButtonToItem(mTertiaryButton, newScheme, 2);

		if (mPrimaryItem == ActionBarItem.EDIT) {
			final String pattern = mSceneRoot.getContext().getString(R.string.cd_actionbar_search_result);
			final String resultString = MessageFormat.format(pattern, newScheme.getPrimaryText());
			mSceneRoot.setContentDescription(resultString);
			setSearchIconVisible(false);
		} else if (mPrimaryItem == ActionBarItem.SEARCH) {
			mSceneRoot.setContentDescription(mSceneRoot.getContext().getString(R.string.search));
			setSearchIconVisible(true);
		} else {
			mSceneRoot.setContentDescription("");
			setSearchIconVisible(false);
		}
	}

	protected void setSearchIconVisible(final boolean visible) {
		mSearchIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private class PrimaryClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			final ActionBarScheme scheme = MainActionBarScenePresenter.this.getCurrentScheme();
			if (scheme != null) {
				// The same listener serves three views, so the source view decides whether to
				// forward the primary item or open the side panel.
				if ((v == mSearchBar) || (v == mPrimaryText)) {
					if (mPrimaryItem != null) {
						scheme.onActionBarItemClick(mActionBar, mPrimaryItem);
					}
				} else if (v == mLeftPanelButton) {
					final SidePanelController controller;
					controller = Required.from(mActionBar.getActivityContext(), SidePanelController.class);
					controller.openMenu(true);
				}
			}
		}
	}
}

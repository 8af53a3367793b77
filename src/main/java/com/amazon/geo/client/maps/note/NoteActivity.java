/*
 * Hosts note mode: it inflates the note layout, wires a NitroNoteView, a
 * ContextualActionBarManager and two CAB providers, then starts the base CAB. Ink selection events
 * from InkSelectionListener swap between the base CAB and the selection CAB. Back and Up presses
 * go through the running CAB provider before the activity itself. Leaving with ink on the page
 * asks whether to save, and saving or sharing hands the rendered bitmap to NoteImageManager.
 * Stopping the base CAB through ContextualActionBarManager.stopMode ends the activity.
 */
package com.amazon.geo.client.maps.note;

import amazon.widget.HeaderModeViewContainer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentManager;
import com.amazon.client.framework.acf.activity.ComponentisedActivity;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.util.ActivityThemeOverrideHelper;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.nitro.note.controller.ContextualSelectionListener;

/**
 * Activity used for note mode.
 */
public class NoteActivity extends ComponentisedActivity {
	
	/**
	 * Array containing all selected elements
	 */
	private int[] mSelectedIds = null;
	
	/**
	 * Handles transitions between note mode and selection
	 */
	private ContextualActionBarManager mCabManager;

	/**
	 * Handles the ink drawn and its behaviour
	 */
	private NitroNoteView mNoteView;
	
	/**
	 * Global with app related strings / placeholders
	 */
	private MessageFormatter mFormatter;

	/**
	 * Base for all cab
	 */
	private HeaderModeViewContainer.ContextualHeaderBarProvider mBaseProvider;

	/**
	 * Note Cab in selection mode.
	 */
	private HeaderModeViewContainer.ContextualHeaderBarProvider mSelectionProvider;

	/**
	 * Manager for file operations regarding notes
	 */
	private NoteImageManager mImageManager;

	/**
	 * Selection and deselection listener
	 */
	private InkSelectionListener mInkSelectionListener;

	
	public NoteActivity() {
		super("NoteActivity");
	}
	
	@Override
	protected void onLocalCreate(final ActivityComponentManager componentManager,
			final Bundle bundle) {
		// The content view must be set before NitroNoteView and ContextualActionBarManager are
		// built, since both look up views by id and throw if they are missing. createProviders
		// must also run before showCab, which starts mBaseProvider.
		mImageManager = new NoteImageManager(this);
		mInkSelectionListener = new InkSelectionListener();
		mFormatter = Required.from(this, MessageFormatter.class);
		setContentView(R.layout.note_mode_layout);
		mNoteView = new NitroNoteView(this);
		mNoteView.setContextualSelectionListener(mInkSelectionListener);
		createProviders();
		mCabManager = new ContextualActionBarManager(this);
		showCab();
		Required.from(this, 
		        ActivityThemeOverrideHelper.class).applyThemeOverrideOnCreate(this);
	}
	
	@Override
	public void onBackPressed() {
		// goBack returns true only while a CAB mode is running, after passing the click to the
		// current provider's onBackClick. With no mode running, the default back handling runs.
		if (!mCabManager.goBack()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onNavigateUp() {
		// Up navigation takes the same path as Back, so unsaved ink still triggers the save
		// prompt. Returning true marks the event handled.
		onBackPressed();
		return true;
	}
	
	@ThreadRestricted("UI")
	@Override
    public final void onLocalDestroy() {
		mBaseProvider = null;
		mCabManager = null;
		mSelectedIds = null;
		mSelectionProvider = null;
		mImageManager = null;
		mNoteView = null;
		mFormatter = null;
		mInkSelectionListener = null;
	}

	/**
	 * Creates all Cab providers
	 */
	private void createProviders() {
		mBaseProvider = new NoteCabProvider(this);
		mBaseProvider.setTitle(getString(R.string.note_cab_title));
		mBaseProvider.setActionsMenu(R.menu.cab_note_menu);
		mSelectionProvider = new InkSelectionProvider(this);
		mSelectionProvider.setActionsMenu(R.menu.cab_note_menu_selection);
	}
	
	/**
	 * CAB provider used in note mode
	 */
	private class NoteCabProvider extends HeaderModeViewContainer.ContextualHeaderBarProvider {
		public NoteCabProvider(Context context) {
			super(context);
		}

		@Override
		public boolean onBackClick() {
			// With ink present, the dialog decides how to leave. On an empty note, stopMode clears
			// the current provider, so onStopMode below finishes the activity.
			if (!mNoteView.isClear()) {
				showDialog();
			} else {
				mCabManager.stopMode();
			}
			return true;
		}

		@Override
		public void onStopMode() {
			// The current provider is null only after ContextualActionBarManager.stopMode.
			// startCabMode sets the new provider before stopping the old one, so switching to the
			// selection CAB leaves it non-null and the activity stays open.
			if (mCabManager.getCurrentProvider() == null) {
				onBackPressed();
			}
			super.onStopMode();
		}

		public void onActionClick(final MenuItem menuItem) {
			final int actionId = menuItem.getItemId();
			// The bitmap is rendered for every action id, including ids that match neither branch.
			final Bitmap bitmap = getImage();
			if (actionId == R.id.note_menu_item_share) {
				mImageManager.shareImage(bitmap);
			} else if (actionId == R.id.note_menu_item_save) {
				mImageManager.saveImage(bitmap);
				// Stopping after a save clears the current provider, which ends the activity
				// through onStopMode.
				mCabManager.stopMode();
			}
		}
	}

	/**
	 * CAB Provider for selected ink
	 */
	private class InkSelectionProvider extends HeaderModeViewContainer.ContextualHeaderBarProvider {
		public InkSelectionProvider(Context context) {
			super(context);
		}

		@Override
		public boolean onBackClick() {
			mCabManager.stopMode();
			return true;
		}

		@Override
		public void onStopMode() {
			super.onStopMode();
			// When selection mode ends, the ink selection is cleared and the base CAB is
			// restarted, so note mode continues.
			mNoteView.clearNoteSelection();
			mCabManager.startCabMode(mBaseProvider);
		}

		public void onActionClick(final MenuItem menuItem) {
			final int actionId = menuItem.getItemId();
			if (actionId == R.id.note_menu_item_remove) {
				// The ids are the array last delivered by selectionStart or selectionChanged.
				mNoteView.deleteNoteElements(mSelectedIds);
			}
		}
	}

	@ThreadRestricted("UI")
	private void showCab() {
	    if (!mCabManager.isModeRunning()) {
	        mCabManager.startCabMode(mBaseProvider);
	    }
    }
	
	/**
	 * Updates the texts of the Note Cab with currently selected
	 * strokes
	 */
	private void updateSelectionProvider() {
		// A null selection counts as zero. For example, three selected ids format the title
		// pattern with 3.
		int selection = mSelectedIds == null ? 0 : mSelectedIds.length;
		final String selectedStrokes = mFormatter.format(
				R.string.note_cab_selection_pattern, selection);
		mSelectionProvider.setTitle(selectedStrokes);
	}
	
	/**
	 * Gets the image information of the current strokes
	 * and background
	 * 
	 * @return Bitmap with information
	 */
	private Bitmap getImage() {
		return mNoteView.getImage();
	}
	
	/**
	 * Listens to the selected ink and calls the NoteActivity to respond
	 * when a selection begins and ends
	 */
	private class InkSelectionListener implements ContextualSelectionListener {
		@Override
		public void selectionChanged(final int[] selectedNoteElements) {
			mSelectedIds = selectedNoteElements;
			updateSelectionProvider();
		}

		@Override
		public void selectionEnd() {
			// This stops only when the selection provider is the current one, so a selection
			// ending while the base CAB runs changes nothing.
			mCabManager.stopCabIfMode(mSelectionProvider);
		}

		@Override
		public void selectionStart(final int[] selectedNoteElements) {
			mSelectedIds = selectedNoteElements;
			// startCabMode returns early if this provider is already current, so repeated
			// selection starts do not restart the CAB. The title is still refreshed.
			mCabManager.startCabMode(mSelectionProvider);
			updateSelectionProvider();
		}
	}
	
	/**
	 * Prepares and shows Dialog if user tries to exit with
	 * unsaved note
	 */
	private void showDialog() {
		final DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.dismiss();
                // The save runs on a background task, and stopMode then exits note mode without
                // waiting for it.
                mImageManager.saveImage(getImage());
                mCabManager.stopMode();
            }
        };

		final DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                // The negative button leaves note mode without saving the ink.
                mCabManager.stopMode();
            }
        };

		final AlertDialog.Builder dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.exit_note_dialog_message)
		        .setPositiveButton(R.string.save, positiveButtonListener)
		        .setNegativeButton(R.string.cancel, negativeButtonListener);
		dialog.create().show();
	}
}

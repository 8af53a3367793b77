package com.amazon.geo.client.maps.note;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.note.controller.ContextualSelectionListener;
import com.amazon.nitro.note.view.NoteView;

/**
 * Manages NoteView, displaying the information and the behaviour of note mode.
 */
public class NitroNoteView {
	
	/**
	 * noteview attributes when in note mode-on
	 */
	private static final int NOTE_MODE_ATTRS = 7;
	
	/**
	 * noteview attributes when in note mode-off
	 */
	private static final int NOTE_MODE_OFF_ATTRS = 5;
	
	/**
	 * Activity the NitroView is in
	 */
	private final Activity mActivity;

	/**
	 * View to display and handle the drawing
	 */
	private NoteView mNoteView;

	/**
	 * Information to display the background and the ink 
	 * in a note that has already been saved
	 */
	private NoteViewConfig mNoteViewConfig;

	/**
	 * Finds the NoteView and applies the saved note configuration
	 */
	public NitroNoteView(final Activity activity) {
		mActivity = activity;
		mNoteView = MissingViewException.findViewByIdOrThrow(
				activity, R.id.noteview, NoteView.class);
		mNoteViewConfig = Required.from(mActivity, NoteViewConfig.class);
		noteViewSetup();
	}
	
	/**
	 * Restores a previously saved note from the shared NoteViewConfig, then drops that data so it
	 * is replayed only once.
	 */
	private void noteViewSetup() {
        mNoteView.setNoteViewAttributes(NOTE_MODE_ATTRS);

        if (mNoteViewConfig.getBitmap() != null) {
            mNoteView.setBackground(new BitmapDrawable(
                    mActivity.getResources(), mNoteViewConfig.getBitmap()));
            // Unset after use so a later NitroNoteView built from the same config does not apply
            // this background again.
            mNoteViewConfig.setBitmap(null);
        }

        if (mNoteViewConfig.getStrokes() != null) {
            // Each array is one batch of strokes, replayed into the controller in stored order.
            for (Stroke[] strokes : mNoteViewConfig.getStrokes()) {
                mNoteView.getNoteController().onStrokeData(strokes);
            }
            // Dont need strokes anymore, free up room
            mNoteViewConfig.clearStrokes();
        }
        
    }

	/**
	 * Places the configured NoteView in the given container
	 * @param container container that holds the NoteView
	 */
	@ThreadRestricted("UI")
	public void addNoteViewToContainer(final FrameLayout container) {
		if (mNoteView.getParent() != container) {
			if (mNoteView.getParent() instanceof ViewGroup) {
				((ViewGroup) mNoteView.getParent()).removeView(mNoteView);
			}
			container.addView(mNoteView);
		}
	}
	
	/**
	 * Sets the selection listener on the note controller
	 * @param listener listener notified of selection changes
	 */
	public void setContextualSelectionListener(final ContextualSelectionListener listener) {
		mNoteView.getNoteController().setContextualSelectionListener(listener);
	}
	
	/**
	 * Begins note mode
	 */
	@ThreadRestricted("UI")
	public void startNoteMode() {
        mNoteView.setNoteViewAttributes(NOTE_MODE_ATTRS);
	}

	/**
	 * Exits note mode
	 */
	@ThreadRestricted("UI")
	public void stopNoteMode() {
		// Switching to the off attributes and then clearing discards the current drawing when note
		// mode ends.
		mNoteView.setNoteViewAttributes(NOTE_MODE_OFF_ATTRS);
		mNoteView.clear();
	}
	
	/**
	 * Gets the image of the note
	 * @return Bitmap with the background and ink
	 */
	public Bitmap getImage() {
		return mNoteView.getImage();
	}
	
	/**
	 * Clears the drawing
	 */
	public void clear() {
		mNoteView.clear();
	}
    
        /**
    	 * Check for current drawing.
    	 */
    	public boolean isClear() {
    		// A note counts as clear when its model has no child elements.
    		return mNoteView.getNoteController().
    				getNoteModel(false).getChildren().isEmpty();
    	}
    	
    	/**
    	 * Calls clearselection on the note controller
    	 */
    	public void clearNoteSelection() {
    		mNoteView.getNoteController().clearSelection();
    	}
    	
    	/**
    	 * Deletes the given note elements
        * via the note controller
    	 */
    	public void deleteNoteElements(final int[] ids) {
    		mNoteView.getNoteController().deleteNoteElements(ids);
    	}
}

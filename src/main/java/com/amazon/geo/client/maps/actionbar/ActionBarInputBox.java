package com.amazon.geo.client.maps.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.widget.EncasingEditText;
import com.amazon.geo.client.maps.util.widget.TextEncaser;

/**
 * This input box is an layout that is meant to be dropped into the ActionBar, and
 * has a similar method API to ActionBar. It defers control to ActionBar
 * (through a {@link InputBoxListener}) to ensure consistent behavior across
 * different layouts.
 *
 * ActionBarInputBox provides a mechanism to save its views state during
 * screen rotation.
 *
 */
public class ActionBarInputBox extends RelativeLayout {
    /**
     * Holds the superclass state and the EditText state together, because the EditText does not
     * save its own state.
     */
    private static final class SavedState implements Parcelable {
        final Parcelable state;
        final Parcelable textState;

        SavedState(final Parcelable state, final Parcelable textState) {
            this.state = state;
            this.textState = textState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The read order in the Parcel constructor must match this write order.
            dest.writeParcelable(state, flags);
            dest.writeParcelable(textState, flags);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        private SavedState(final Parcel in) {
            this.state = in.readParcelable(SavedState.class.getClassLoader());
            this.textState = in.readParcelable(SavedState.class.getClassLoader());
        }
    }

    /**
     * {@link InputBoxListener} is a controller defined by ActionBar to handle events
     * from ActionBarInputBox. The reason for this separation is so that future
     * layouts do not have to duplicate the behavior.
     *
     */
    public interface InputBoxListener {
        /**
         * Called when the text in the input box changes.
         *
         * @param view The input box whose text has changed
         * @param s the input text
         * @param start location where the text was inserted
         * @param before amount of the previous text
         * @param count amount of text inserted
         * @see TextWatcher for more information on these parameters
         */
        void onTextChanged(ActionBarInputBox view, CharSequence s, int start, int before, int count);

        /**
         * Called when ActionBarInputBox.onEditorAction() is invoked.
         *
         * @param view The input box in focus
         * @param actionId the editor action identifier
         * @param event the key event that triggered the action, if any
         * @return true if the action was handled, otherwise false
         */
        boolean onEditorAction(ActionBarInputBox view, int actionId, KeyEvent event);

        /**
         * Called when the input box gains or loses focus.
         *
         * @param view The focused input box
         * @param hasFocus whether or not the input box has focus
         */
        void onFocusChange(ActionBarInputBox view, boolean hasFocus);
    }

    /**
     * Enumerates the different action modes for the input box. These constants
     * affect the text action of the soft keyboard, setting either a "GO" search
     * action, a "search" action, or a "next" action.
     */
    public enum ActionMode {
        GO, SEARCH, NEXT
    }

    /**
     * Routes every EditText and clear-button event to the current listener. With no listener set,
     * events are dropped and editor actions report unhandled.
     */
    private class InputBoxEventForwarder implements TextView.OnEditorActionListener, TextWatcher,
            OnFocusChangeListener, OnClickListener {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            return mListener != null
                    ? mListener.onEditorAction(ActionBarInputBox.this, actionId, event) : false;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                final int count) {
            if (mListener != null) {
                mListener.onTextChanged(ActionBarInputBox.this, s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Runs after every text change so the clear button and search icon follow the current
            // text.
            update();
        }

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            if (mListener != null) {
                mListener.onFocusChange(ActionBarInputBox.this, hasFocus);
            }
        }

        @Override
        public void onClick(final View v) {
            if (v == mClearButton) {
                // Clearing the text fires afterTextChanged, which hides the clear button again.
                setText("");
                requestInputFocus(true);
            }
        }
    }

    private final EditText mEditText;
    private final View mClearButton;
    private final View mSearchIcon;

    private InputBoxListener mListener;
    private ActionMode mActionMode;

    private final TextView mLabel;
    private final TextView mLabelInverted;
    private final View mLabelFrame;
    /**
     * Padding as inflated, in left, top, right, bottom order; the left value is restored whenever
     * the label is hidden.
     */
    private final int[] mEditTextPadding;
    /**
     * Zero until the first layout with a visible label frame.
     */
    private int mLabelWidth;
    /**
     * Focusable states to restore; set by suspendFocusable() and reset by restoreFocusable().
     */
    private boolean mRestoreFocusable;
    private boolean mRestoreFocusableInTouchMode;

    public ActionBarInputBox(final Context context) {
        this(context, null);
    }

    public ActionBarInputBox(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarInputBox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        int layoutResId;
        final TypedArray actionBarAttrs = context.getTheme().obtainStyledAttributes(
                R.styleable.ActionBar);
        try {
            // The theme can override the inflated layout; otherwise the default input box layout
            // is used.
            layoutResId = actionBarAttrs.getResourceId(0, R.layout.actionbar_input_box);
        } finally {
            // Recycled in finally so the TypedArray is released even if the lookup throws.
            actionBarAttrs.recycle();
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layoutResId, this);

        // Find required child views.
        mEditText = MissingViewException.findViewByIdOrThrow(this,
                R.id.actionbar_input_edittext, EditText.class);
        // The edit text and clear button must exist in the layout, or construction fails.
        mClearButton = MissingViewException.findViewByIdOrThrow(this,
                R.id.actionbar_input_clear_btn, View.class);

        // Find optional views.
        mSearchIcon = findViewById(R.id.actionbar_input_search_icon);

        // Set up bindings.
        final InputBoxEventForwarder eventForwarder = new InputBoxEventForwarder();
        mEditText.setOnEditorActionListener(eventForwarder);
        mEditText.addTextChangedListener(eventForwarder);
        mEditText.setOnFocusChangeListener(eventForwarder);
        mClearButton.setOnClickListener(eventForwarder);

        // Set default values.
        mActionMode = ActionMode.GO;

        // Parse the custom attributes.
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ActionBarInputBox, defStyle, 0);
        CharSequence hint;
        CharSequence label;
        CharSequence labelInverted;
        try {
            // Set hint
            hint = attributes.getText(0);

            // Set labels
            label = attributes.getText(1);
            labelInverted = attributes.getText(2);
        } finally {
            attributes.recycle();
        }

        // Set the hint if it has been provided
        if (hint != null) {
            mEditText.setHint(hint);
        }

        // Collapsed labels are OPTIONAL. If this view doesn't have the label frame, don't bother
        // to show the collapsed labels at all.
        mLabelFrame = findViewById(R.id.actionbar_input_label_frame);
        // When the label frame exists, both label views inside it are required.
        if (mLabelFrame != null) {
            // Set label accordingly.
            mLabel = MissingViewException.findViewByIdOrThrow(mLabelFrame,
                    R.id.actionbar_input_label, TextView.class);
            mLabelInverted = MissingViewException.findViewByIdOrThrow(mLabelFrame,
                    R.id.actionbar_input_label_inverted, TextView.class);
            if (label != null) {
                mLabel.setText(label);
            }
            if (labelInverted != null) {
                mLabelInverted.setText(labelInverted);
            }
        } else {
            mLabel = null;
            mLabelInverted = null;
        }

        // Initialize the input type.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

        // Save the padding from the EditText.
        mEditTextPadding = new int[] { mEditText.getPaddingLeft(), mEditText.getPaddingTop(),
                mEditText.getPaddingRight(), mEditText.getPaddingBottom() };

        // Applies the default GO action to the keyboard before the box is shown.
        updateIME();

        // Tag the EditText individually.
        mEditText.setTag("EditText_" + getId());

        // Don't save the edit text state on its own; it is saved with this view's state.
        mEditText.setSaveEnabled(false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable state = super.onSaveInstanceState();

        final Parcelable editTextState = mEditText.onSaveInstanceState();

        return new SavedState(state, editTextState);
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Expects only the object built by onSaveInstanceState(); any other Parcelable fails the
        // cast.
        final SavedState savedState = (SavedState)state;

        super.onRestoreInstanceState(savedState.state);

        mEditText.onRestoreInstanceState(savedState.textState);
    }

    /**
     * @param listener to receive events from the {@link ActionBarInputBox}.
     */
    public void setListener(final InputBoxListener listener) {
        mListener = listener;
    }

    /**
     * @param actionMode to change the {@link ActionBarInputBox} to.
     */
    public void setActionMode(final ActionMode actionMode) {
        // The keyboard options are reapplied only when the mode changes.
        if (actionMode != mActionMode) {
            mActionMode = actionMode;
            updateIME();
        }
    }

    /**
     * @return the text contained in the input box. Could be null.
     */
    public CharSequence getText() {
        return mEditText.getText();
    }

    /**
     * Sets the text for the input box.
     *
     * @param text to set
     */
    public void setText(final CharSequence text) {
        mEditText.setText(text);
    }

    /**
     * Show the keyboard for this input box. If the keyboard was already
     * displayed for this box, it is a no-op.
     */
    public void showKeyboard() {
        final InputMethodManager keyboard = Optional.from(getContext(), InputMethodManager.class);
        // Does nothing if no InputMethodManager is available.
        if (keyboard != null) {
            keyboard.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Suspend the ability to focus on this input box. This is a no-op if this
     * input box was already suspended.
     */
    public void suspendFocusable() {
        // OR-ing keeps the first saved state, so a second suspend cannot overwrite it with the
        // already-cleared false values.
        mRestoreFocusable |= mEditText.isFocusable();
        mRestoreFocusableInTouchMode |= mEditText.isFocusableInTouchMode();

        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
    }

    /**
     * Restore this input box to be focusable in the same states as prior to the last call to
     * suspendFocusable().
     */
    public void restoreFocusable() {
        // Meant to follow suspendFocusable(). Called alone, both saved flags are false and the box
        // becomes unfocusable.
        mEditText.setFocusable(mRestoreFocusable);
        mEditText.setFocusableInTouchMode(mRestoreFocusableInTouchMode);

        // Cleared so the next suspend records fresh values.
        mRestoreFocusable = false;
        mRestoreFocusableInTouchMode = false;
    }

    /**
     * Request that this text field be in focus.
     *
     * @param showKeyboard whether or not the keyboard should be shown after
     *            requesting focus
     */
    public void requestInputFocus(final boolean showKeyboard) {
        mEditText.requestFocus();

        if (showKeyboard) {
            showKeyboard();
        }
    }

    /**
     * Moves the cursor to the end of the text in the input box, if there is any.
     */
    public void selectAll() {
        final CharSequence text = getText();
        final int length = text != null ? text.length() : 0;
        // An empty or null text leaves the selection unchanged.
        if (length > 0) {
            mEditText.setSelection(length);
        }
    }

    /**
     * Set the input box's content description.
     */
    public void setInputContentDescription(final CharSequence contentDesc) {
        mEditText.setContentDescription(contentDesc);
    }

    /**
     * Set the input box's hint to the given charsequence.
     */
    public void setHint(final CharSequence hint) {
        mEditText.setHint(hint);
    }

    /**
     * Toggles the label associated for this ActionBarInputBox.
     *
     * @param visible whether or not the label should be visible
     */
    public void setLabelVisible(final boolean visible) {
        if (mLabelFrame != null) {
            if (visible) {
                mLabelFrame.setVisibility(View.VISIBLE);
                // Before the first layout the label width is unknown, so the padding is left to
                // onLayout().
                if (mLabelWidth != 0) {
                    updateEditTextPadding(true);
                }
            } else {
                mLabelFrame.setVisibility(View.GONE);
                updateEditTextPadding(false);
            }
        }
    }

    /**
     * The encasemented EditText can support setting the font of the text without altering the font
     * of all hint text. This method determines if the current input box supports the necessary
     * functionality.
     *
     * @return true if the input box supports encasing EditText (TextEncaser), false otherwise.
     */
    public boolean supportsEncasing() {
        return mEditText instanceof EncasingEditText;
    }

    /**
     * Connect up the {@link TextEncaser} to this text.
     *
     * @param notFocusedEncased View that is presented when the view does not have focus.
     * @param focusedEncased View that is presented when the view has focus.
     * @param encasedString The text to encase.
     */
    public void setupEncasements(final TextView notFocusedEncased, final TextView focusedEncased,
            final String encasedString) {
        if (mEditText instanceof EncasingEditText) {
            final EncasingEditText edit = (EncasingEditText)mEditText;
            edit.setTextEncaser(TextEncaser.create(edit, notFocusedEncased, focusedEncased,
                    encasedString));
        }
    }

    /**
     * Sets the left padding of the edit text to the label width so text starts after the label.
     * For example, a 120 px label frame with an inflated left padding of 16 gives 120, and hiding
     * the label restores 16.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        super.onLayout(changed, l, t, r, b);

        if (mLabelFrame != null) {
            if (mLabelFrame.getVisibility() == View.VISIBLE) {
                final int labelWidth = mLabelFrame.getWidth();
                // The padding is updated only when the measured width changes, which avoids a
                // padding change on every layout pass.
                if (mLabelWidth != labelWidth) {
                    mLabelWidth = labelWidth;
                    updateEditTextPadding(true);
                }
            } else if (mEditText.getPaddingLeft() != mEditTextPadding[0]) {
                updateEditTextPadding(false);
            }
        }
    }

    /**
     * Top, right and bottom always keep their inflated values; only the left padding changes.
     */
    private void updateEditTextPadding(final boolean labelVisible) {
        mEditText.setPadding(labelVisible ? mLabelWidth : mEditTextPadding[0], mEditTextPadding[1],
                mEditTextPadding[2], mEditTextPadding[3]);
    }

    /**
     * Updates the state of this ActionBarInputBox, such as whether or not the
     * clear button should be visible.
     */
    private void update() {
        ActionMode actionMode = mActionMode;

        // Reapplies the keyboard options when the options on the edit text no longer match the
        // current mode.
        if (actionMode != determineActionMode()) {
            updateIME();
        }

        // Non-empty text shows the clear button and hides the search icon.
        if (mEditText.length() > 0) {
            mClearButton.setVisibility(View.VISIBLE);
            if (mSearchIcon != null) {
                mSearchIcon.setVisibility(View.GONE);
            }
        } else {
            mClearButton.setVisibility(View.GONE);
            // Empty text shows the search icon only in SEARCH mode; in other modes the icon keeps
            // its current visibility.
            if (mSearchIcon != null && actionMode == ActionMode.SEARCH) {
                mSearchIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateIME() {
        // Every mode sets IME_FLAG_NO_EXTRACT_UI, so the keyboard does not open a full-screen text
        // editor, for example in landscape.
        switch (mActionMode) {
            case GO:
                mEditText.setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                break;
            case SEARCH:
                mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                break;
            case NEXT:
                mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                break;
            default :
                break;
        }
    }

    private ActionMode determineActionMode() {
        final int imeMode = mEditText.getImeOptions();
        return ((imeMode & EditorInfo.IME_MASK_ACTION & EditorInfo.IME_ACTION_NEXT) != 0) ? ActionMode.NEXT
                : (imeMode & EditorInfo.IME_MASK_ACTION & EditorInfo.IME_ACTION_SEARCH) != 0 ? ActionMode.SEARCH
                        : ActionMode.GO;
    }
}

/*
 * Pairs a checkbox and its label with an EditText, so that the edit text's visibility, the label
 * text and the container background follow the checked state. Text and options come from style
 * attributes in the constructor, and onFinishInflate finds the three children by id and routes
 * clicks from both checkbox and label to onClick, which calls updateState. Instance state for the
 * whole group is saved in one SavedState holding the checked flag and edit text, and restore goes
 * through the same updateState path.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.common.R;

/**
 * A wrapper like view for {@link EditText} that creates a {@link CheckBox} associated with the edit text. The edit text
 * is only visible when the check box is checked. The view additionally includes a textview tied to the label of the
 * checkbox that changes when it is checked.
 */
public class CheckBoxEditText extends RelativeLayout implements View.OnClickListener {

    private final String mCheckBoxLabelText;
    private final String mEditLabelText;
    /**
     * When true, checking leaves the edit text's visibility alone, so it stays INVISIBLE once an
     * uncheck has hidden it.
     */
    private final boolean mHideEditText;
    private final int mInputType;
    /**
     * Default text put into a blank edit text each time the checked state is applied.
     */
    private CharSequence mEditTextValue;
    private final Drawable mSelectedBackground;
    /**
     * Captured in onFinishInflate and restored on uncheck, but only when a selected background
     * exists.
     */
    private Drawable mDefaultBackground;

    private CheckBox mCheckbox;
    private EditText mEditText;
    private TextView mCheckboxLabel;

    public CheckBoxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta =
                context.obtainStyledAttributes(attrs,
                        R.styleable.CheckBoxEditText);

        try {
            mCheckBoxLabelText = ta.getString(1);
            mEditLabelText = ta.getString(2);
            mEditTextValue = ta.getString(3);
            // Indices 0 to 5 follow the CheckBoxEditText styleable; the input type defaults to
            // plain text and the hide flag to false.
            mInputType = ta.getInt(0, InputType.TYPE_CLASS_TEXT);
            mSelectedBackground = ta.getDrawable(4);
            mHideEditText = ta.getBoolean(5, false);
        } finally {
            ta.recycle();
        }
        
        // checkboxLabel attr must be set
        if (mCheckBoxLabelText == null) {
            throw new IllegalArgumentException("checkBoxLabel attr must be set");
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Taken before any updateState call, so it is the layout-defined background rather than
        // the selected one.
        mDefaultBackground = getBackground();

        mCheckbox =
                MissingViewException.findViewByIdOrThrow(this, R.id.checkBox,
                        CheckBox.class);
        mCheckboxLabel =
                MissingViewException.findViewByIdOrThrow(this, R.id.checkBoxlabel,
                        TextView.class);

        // Setup checkbox
        mCheckbox.setContentDescription(mCheckBoxLabelText);
        mCheckbox.setOnClickListener(this);
        mCheckboxLabel.setOnClickListener(this);
        mCheckboxLabel.setText(mCheckBoxLabelText);

        // The checkbox already carries the label text as its content description, and the separate
        // label is kept out of accessibility.
        Accessibility.makeInaccessible(mCheckboxLabel);

        // Setup edit text
        mEditText =
                MissingViewException.findViewByIdOrThrow(this, R.id.editText,
                        EditText.class);
        mEditText.setText(mEditTextValue);
        mEditText.setInputType(mInputType);

        // Child state is saved and restored through this view's own SavedState
        mCheckbox.setSaveFromParentEnabled(false);
        mEditText.setSaveFromParentEnabled(false);
        mCheckboxLabel.setSaveFromParentEnabled(false);

        // Applies the checked state from the layout before any saved state is restored.
        updateState();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The edit text content is kept as a CharSequence and written with TextUtils in
        // writeToParcel.
        return new SavedState(mCheckbox.isChecked(), mEditText.getText(),
                super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects a state built by onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // setChecked does not go through onClick, so updateState is called explicitly below to
        // sync visibility, label and background.
        mCheckbox.setChecked(savedState.checked);
        mEditText.setText(savedState.editTextValue);

        updateState();
    }

    private void updateState() {
        if (isChecked()) {
            if (!mHideEditText) {
                // Only a blank field is refilled: for example "  " becomes the default value,
                // while "abc" is kept.
                if (getText().trim().isEmpty()) {
                    mEditText.setText(mEditTextValue);
                }
                mEditText.setVisibility(VISIBLE);
                mEditText.requestFocus();
            }
            if (mEditLabelText != null) {
                mCheckboxLabel.setText(mEditLabelText);
            }
            if (mSelectedBackground != null) {
                ViewHelper.setBackground(this, mSelectedBackground);
            }
        } else {
            mEditText.setVisibility(INVISIBLE);
            mCheckboxLabel.setText(mCheckBoxLabelText);
            // A view built without a selected background never has its background touched.
            if (mSelectedBackground != null) {
                ViewHelper.setBackground(this, mDefaultBackground);
            }
        }
    }

    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    // Set our edit text to the given text.
    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    // Returns the current value of our edit text
    public String getText() {
        return mEditText.getText().toString();
    }

    public CheckBox getCheckBox() {
        return mCheckbox;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Only later updateState calls that find the field blank use this; the current text is left
     * unchanged.
     */
    public void setDefaultEditTextValue(CharSequence editTextLabel) {
        mEditTextValue = editTextLabel;
    }

    private static class SavedState extends BaseSavedState {
        final boolean checked;
        final CharSequence editTextValue;

        SavedState(boolean checked, CharSequence editTextValue, Parcelable superState) {
            super(superState);
            this.checked = checked;
            this.editTextValue = editTextValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written in the order the Parcel constructor reads: super state, then 1 or 0 for
            // checked, then the text.
            dest.writeByte((byte) (checked ? 1 : 0));
            TextUtils.writeToParcel(editTextValue, dest, flags);
        }

        // Creator implementation.
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            checked = in.readByte() != 0;
            editTextValue = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        }
    }

    /**
     * Callback when a click event occurs on one of the views.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from other ids are ignored. A checkbox click has already toggled it, while a
        // label click toggles it here, so both paths reach updateState with the new state.
        if (id == R.id.checkBox || id == R.id.checkBoxlabel) {
            if (id == R.id.checkBoxlabel) {
                // Simulate the checkbox click.
                mCheckbox.toggle();
            }
            updateState();
        }
    }
}

/*
 * Keeps a TextProblem in sync with a text field and an optional checkbox. bind copies the model
 * into the controls, then installs listeners that write each edit or check change back to the
 * model. After every change it recomputes whether the problem is ready to submit: this depends on
 * the checkbox when one is bound, and on non-empty text otherwise.
 */
package com.amazon.geo.client.maps.feedback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amazon.client.framework.mvcp.view.IllegalBindingException;
import com.amazon.geo.client.maps.util.widget.CheckBoxEditText;

/**
 * Utility class for managing MVCP binding of a TextProblem to a TextView and CheckBox control.
 */
public class CheckBoxTextViewProblemAdapter {

    /**
     * Set only by the composite constructor, so only that path records the initial text as the
     * default.
     */
    private CheckBoxEditText mCheckBoxEditText;

    private final TextProblem mProblem;
    private final TextView mBoundValueControl;
    private final CheckBox mBoundSelectionControl;

    public CheckBoxTextViewProblemAdapter(Problem problem, TextView valueControl, CheckBox selectionControl) {
        // Either control may be null; only the problem is checked, and it must be a TextProblem.
        if (problem == null) {
            throw new IllegalArgumentException("problem cannot be null");
        }
        else if (!(problem instanceof TextProblem)) {
            throw new IllegalBindingException(String.format("Unable to bind CheckBoxEditText to Problem of type %s",
                    problem.getClass().getName()));
        }
        mProblem = (TextProblem) problem;
        mBoundValueControl = valueControl;
        mBoundSelectionControl = selectionControl;
    }

    public CheckBoxTextViewProblemAdapter(Problem problem, CheckBoxEditText cbet) {
        this(problem, cbet.getEditText(), cbet.getCheckBox());
        mCheckBoxEditText = cbet;
    }

    public void bind() {
        if (mBoundValueControl != null) {
            final String value = mProblem.getValue();
            // A null model value leaves the field's current text untouched.
            if (value != null) {
                mBoundValueControl.setText(value);
                if (mCheckBoxEditText != null) {
                    mCheckBoxEditText.setDefaultEditTextValue(value);
                }
            }
            // Listeners are installed after the initial values are set, so filling the controls
            // neither writes back to the model nor recomputes readiness.
            mBoundValueControl.addTextChangedListener(mValueWatcher);
        }

        if (mBoundSelectionControl != null) {
            mBoundSelectionControl.setChecked(mProblem.getSelected());
            mBoundSelectionControl.setOnCheckedChangeListener(mSelectionListener);
        }
    }

    /**
     * Reads the live control rather than the model.
     */
    public String getValue() {
        return mBoundValueControl.getText().toString();
    }

    public boolean hasValue() {
        return !TextUtils.isEmpty(getValue());
    }

    public boolean getSelected() {
        return mBoundSelectionControl.isChecked();
    }

    private TextWatcher mValueWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable edit) {
            mProblem.setValue(edit.toString());
            updateReadyForSubmit();
        }
    };

    private CompoundButton.OnCheckedChangeListener mSelectionListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mProblem.setSelected(isChecked);
            updateReadyForSubmit();
        }
    };

    /**
     * Example: with a checkbox bound, typed text alone does not make the problem ready while the
     * box is unchecked. With no checkbox, the text "abc" makes it ready and clearing the text
     * makes it not ready.
     */
    private void updateReadyForSubmit() {
        boolean isReady;
        if (mBoundSelectionControl != null) {
            isReady = getSelected();
        }
        else {
            isReady = hasValue();
        }
        mProblem.setReadyForSubmit(isReady);
    }
}

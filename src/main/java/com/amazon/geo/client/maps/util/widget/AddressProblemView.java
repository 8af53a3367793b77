/*
 * Shows a checkbox plus one editable row per address line, and writes the user's input back into a
 * bound AddressProblem. After inflation the existing children are counted as fixed, and
 * bindProblem, which may succeed only once, appends one hidden row per address line. Checking the
 * box reveals those rows and sets the problem's selected flag, and each row's text watcher writes
 * its text back to the problem by line index.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.AddressProblem;
import com.amazon.geo.client.maps.feedback.Problem;

/**
 * <p>
 * A view that allows reporting of an AddressProblem to the user.
 * </p>
 * The view is composed of a checkbox and a list of textfields,
 * one for each line of the address.
 */
public class AddressProblemView extends LinearLayout {

    private final int mRowLayout;

    /**
     * Children at or beyond this index are the address rows added by bindProblem, and
     * setChildrenVisible toggles only those.
     */
    private int mRegularChildCount;
    private CheckBox mCheckBox;
    private AddressProblem mProblem;

    public AddressProblemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.AddressProblemView);

        try {
            // Row layout comes from the first styleable attribute and defaults to
            // address_problem_line; it must contain an EditText with id address_line_edit_text or
            // findViewByIdOrThrow throws while binding.
            mRowLayout =
                    ta.getResourceId(0, R.layout.address_problem_line);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Read before bindProblem appends rows, so the count covers only the inflated children.
        mRegularChildCount = getChildCount();

        TextView checkBoxLabel = (TextView) findViewById(R.id.checkBoxlabel);
        if (checkBoxLabel != null) {
            checkBoxLabel.setText(R.string.feedback_form_address);
            // A label tap toggles the checkbox, which then runs MyCheckListener exactly as a
            // direct tap would.
            checkBoxLabel.setOnClickListener(new MyClickListener());
        }

        mCheckBox =
                MissingViewException.findViewByIdOrThrow(this, R.id.checkBox,
                        CheckBox.class);
        mCheckBox.setOnCheckedChangeListener(new MyCheckListener());
    }

    /** Bind a problem to the view and show it. */
    public void bindProblem(Problem problem) {
        // A second bind throws, so the rows from the first problem are never duplicated.
        if (mProblem != null) {
            throw new IllegalStateException("Already bound to a problem");
        }

        if (!(problem instanceof AddressProblem)) {
            throw new IllegalArgumentException(
                    "AddressProblemView requires an AddressProblem");
        }
        mProblem = (AddressProblem) problem;

        // Create a row for each line of the address
        int numLines = mProblem.getSize();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < numLines; ++i) {
            View row = inflater.inflate(mRowLayout, this, false);
            row.setVisibility(GONE);
            EditText rowText =
                    MissingViewException.findViewByIdOrThrow(row,
                            R.id.address_line_edit_text,
                            EditText.class);
            // All rows share the same EditText id, so framework state saving is turned off and
            // each row's text comes only from the problem.
            rowText.setSaveEnabled(false);
            rowText.setText(mProblem.getValue(i));
            // The watcher is added after setText, so filling in the initial value does not write
            // it back; index i ties each row to line i.
            rowText.addTextChangedListener(new MyTextWatcher(i));
            addView(row);
        }

        // The check listener fires only on a change: if the problem is unselected the box stays
        // unchecked and the rows stay GONE from creation.
        mCheckBox.setChecked(mProblem.isSelected());
    }

    private void setChildrenVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        int childCount = getChildCount();
        for (int i = mRegularChildCount; i < childCount; ++i) {
            getChildAt(i).setVisibility(visibility);
        }
        if (visible) {
            // Focus is requested only when rows are revealed, not when they are hidden.
            requestFocus();
        }
    }

    private class MyCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            setChildrenVisible(checked);
            // Selection is stored even though the rows may have no text yet; the values already
            // sit in the problem from binding.
            mProblem.setSelected(checked);
        }
    }

    private class MyClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mCheckBox.toggle();
        }
    }

    private class MyTextWatcher implements TextWatcher {

        private final int mIndex;

        public MyTextWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Nothing to do
        }

        @Override
        public void afterTextChanged(Editable s) {
            mProblem.setValue(mIndex, s.toString());
        }

    }
}

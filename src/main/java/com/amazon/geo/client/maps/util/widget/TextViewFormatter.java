package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Formats a {@link TextView}'s text with {@link String#format(String, Object...)}: the text the
 * view was inflated with is the format, so each call formats from it again.
 */
public class TextViewFormatter {
    private final TextView mTextView;
    private final String mFormat;

    public TextViewFormatter(final TextView textView, final Context context,
            final AttributeSet attrs) {
        mTextView = textView;
        mFormat = textView.getText().toString();
    }

    public void format(final Object... formatArgs) {
        mTextView.setText(String.format(mFormat, formatArgs));
    }
}

/*
 * A TextView whose format calls go to a TextViewFormatter, built in the constructor from this
 * view, its context and the same inflation attributes; getTextView returns this view itself.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A {@link TextView} that can be formatted using
 * {@link String#format(String, Object...)}.
 * 
 */
public class FormattedTextView extends TextView implements FormattableTextView {
    private final TextViewFormatter mFormatter;

    public FormattedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mFormatter = new TextViewFormatter(this, context, attrs);
    }

    @Override
    public void format(final Object... formatArgs) {
        mFormatter.format(formatArgs);
    }

    @Override
    public TextView getTextView() {
        return this;
    }
}

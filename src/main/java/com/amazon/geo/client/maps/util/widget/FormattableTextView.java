package com.amazon.geo.client.maps.util.widget;

import android.widget.TextView;

/**
 * A {@link TextView} that can be formatted using {@link String#format(String, Object...)}.
 * 
 */
public interface FormattableTextView {
    /**
     * Formats the text content of this {@link FormattableTextView} using {@link String#format(String, Object...)}. The
     * format arguments can either be provided at call time or during inflation
     * 
     * @param formatArgs
     *            the format arguments
     */
    public abstract void format(Object... formatArgs);

    /**
     * @return the {@link TextView}
     */
    public abstract TextView getTextView();
}

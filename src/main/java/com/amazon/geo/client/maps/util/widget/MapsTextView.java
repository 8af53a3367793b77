/*
 * A TextView exposed through BaseTextView: setText(Spanned) forwards the styled text, and getView
 * returns this same object so interface holders can use it as a View.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MapsTextView extends TextView implements BaseTextView {

    public MapsTextView(final Context context) {
        super(context);
    }

    public MapsTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MapsTextView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(final Spanned text) {
        // Spanned is a CharSequence, so this resolves to TextView's CharSequence setter.
        super.setText(text);
    }

    @Override
    public View getView() {
        return this;
    }
}

/*
 * Adapts the platform HeaderActionBar widget to the AmazonActionBar interface without adding
 * behaviour; the three constructors pass straight through for creation from code and from XML,
 * with or without a default style.
 */
package com.amazon.geo.client.maps.actionbar;

import amazon.widget.HeaderActionBar;

import android.content.Context;
import android.util.AttributeSet;

public class FireOsActionBar extends HeaderActionBar implements AmazonActionBar {

    public FireOsActionBar(Context context) {
        super(context);
    }

    public FireOsActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FireOsActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

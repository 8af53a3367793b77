/*
 * ViewFacade whose text can be set from styled Spanned content.
 */
package com.amazon.geo.client.maps.util.widget;

import android.text.Spanned;

public interface BaseTextView extends ViewFacade {
    void setText(Spanned spanned);
}

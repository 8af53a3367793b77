/*
 * Image-setting operations, by drawable or resource id, for a ViewFacade.
 */
package com.amazon.geo.client.maps.util.widget;

import android.graphics.drawable.Drawable;

public interface BaseImageView extends ViewFacade {
    void setImageDrawable(Drawable drawable);

    void setImageResource(int resource);
}

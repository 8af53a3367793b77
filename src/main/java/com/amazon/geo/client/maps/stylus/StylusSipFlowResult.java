package com.amazon.geo.client.maps.stylus;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * SipFlow result data container for passing into {@link StylusManager#sendSipFlowResult(android.view.View, StylusSipFlowResult, int)}.
 */
public class StylusSipFlowResult {
    /**
     * Destination rectangle
     */
    public Rect finalDestination;
    /**
     * True if this is a SIP result
     */
    public boolean isSip;
    /**
     * Thumbnail for the SIP animation
     */
    public Bitmap animationData;
}

// Stand-in for the stylus device's SIP library.
package com.amazon.sipflow;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for the stylus device's SIP library: how a view answers a SIP gesture (whether it is
 * taken, where the animation ends, and its thumbnail).
 */
public class SipFlowResult {
    public final boolean isSip;
    public final Rect finalDestination;
    public final Bitmap animationData;

    public SipFlowResult(boolean isSip, Rect finalDestination, Bitmap animationData) {
        this.isSip = isSip;
        this.finalDestination = finalDestination;
        this.animationData = animationData;
    }
}

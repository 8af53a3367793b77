// Stand-in for the stylus device's SIP ("flick to share") library.
package com.amazon.sipflow;

import android.view.View;

/**
 * Stand-in for the stylus device's SIP ("flick to share") library: told of a SIP gesture on a
 * sippable view and of its end.
 */
public interface SipFlowHandler {
    void onSipFlow(View view, float x, float y, int externalSessionId);

    void onAnimationComplete(View draggedView, int externalSessionId);

    void cancelSipFlow(View view, int externalSessionId);
}

/*
 * Keeps a label-layer occlusion box matched to a view's on-screen area. The constructor registers
 * a layout listener that copies the view's global visible rectangle into a shared Rect and, if a
 * box exists, pushes the new bounds to the label layer. update adds, resizes or removes the box
 * based on visibility, reading that same Rect.
 */
package com.amazon.geo.client.maps.util.occlusion;

import android.graphics.Rect;
import android.view.View;

import com.amazon.geo.client.renderer.labeling.LabelLayer;

/** Helper class to add occlusion box for the given view. */
public class OcclusionMixIn {
    private final View mView;
    private final Rect mRect = new Rect();
    /**
     * Handle returned by LabelLayer.addOcclusionBox; 0 means no box is registered, and both the
     * listener and update test this before calling the label layer.
     */
    private long mOcclusionPointer = NULL;
    private static final long NULL = 0;

    private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top,
                int right, int bottom, int oldLeft, int oldTop, int oldRight,
                int oldBottom) {
            // The rect is refreshed on every layout even when no box exists, so a later visible
            // update creates the box with current bounds; bounds are passed as left, right,
            // bottom, top.
            v.getGlobalVisibleRect(mRect);
            if (mOcclusionPointer != NULL) {
                LabelLayer.setOcclusionBoxBounds(mOcclusionPointer,
                        mRect.left, mRect.right, mRect.bottom, mRect.top);

            }
        }

    };

    public OcclusionMixIn(View view) {
        mView = view;
        mView.addOnLayoutChangeListener(mLayoutListener);
    }

    public void update(int visibility) {
        // A box exists only while the argument is VISIBLE and the view and its ancestors are
        // shown.
        if ((visibility == View.VISIBLE) && (mView.isShown())) {
            if (mOcclusionPointer == NULL) {
                mOcclusionPointer = LabelLayer.addOcclusionBox(
                        Integer.MAX_VALUE, 65535, mRect.left, mRect.right,
                        mRect.bottom, mRect.top);
            } else {
                LabelLayer.setOcclusionBoxBounds(mOcclusionPointer,
                        mRect.left, mRect.right, mRect.bottom, mRect.top);
            }
        } else {
            // Resetting the handle makes the next visible update add a fresh box instead of
            // resizing a removed one.
            if (mOcclusionPointer != NULL) {
                LabelLayer.removeOcclusionBox(mOcclusionPointer);
                mOcclusionPointer = NULL;
            }
        }
    }
}

/*
 * Renders a text string once into a bitmap and places it on the map as windsock labels at several
 * locations, adding or removing all of them as a group. The constructor draws the text through the
 * given TextView. show() then adds one label per location to LabelLayer, with priority highest
 * near the middle of the list, and stores the returned handles. hide() removes them, and
 * containsPortal() matches handles against them. mVisible makes repeated show() or hide() calls
 * no-ops.
 */
package com.amazon.geo.client.maps.routing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.List;

/**
 * Label data type for tracking a labels in groups and performing
 * grouped add/remove operations.
 */
class RouteLabel {
    /**
     * An UNSPECIFIED spec with size 0 lets the TextView measure to its natural text size.
     */
    private static final int MEASURE_SPEC =
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private final int mDedupeId;
    /**
     * One handle per location, filled by show() from addWindsockLabel.
     */
    private final long[] mPortals;
    private final Vector3d[] mLocations;
    private final Bitmap mStaff;
    private final Bitmap mEndcap;
    private final int mRenderOrder;
    private final Bitmap mContent;

    private boolean mVisible;

    public RouteLabel(String text, TextView textView, Bitmap staff, Bitmap endcap,
            int dedupeId, int renderOrder, List<double[]> locations) {

        // A null or empty location list throws, so every label has at least one position.
        if (locations == null || locations.size() == 0) {
            throw new IllegalArgumentException("Cannot create a route label without a location");
        }
        // Stored one above the given id: a dedupeId of 0 is passed to the label layer as 1.
        mDedupeId = dedupeId + 1;
        mPortals = new long[locations.size()];
        mLocations = new Vector3d[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            mLocations[i] = new Vector3d(locations.get(i));
        }
        mStaff = staff;
        mEndcap = endcap;
        mRenderOrder = renderOrder;

        // Sets the text on the caller's TextView, measures and lays it out, and draws it into an
        // ARGB_8888 bitmap of exactly the measured size.
        textView.setText(text);
        textView.measure(MEASURE_SPEC, MEASURE_SPEC);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

        mContent = Bitmap.createBitmap(
            textView.getMeasuredWidth(),
            textView.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mContent);
        textView.draw(canvas);

        mVisible = false;
    }

    /**
     * Hiding through this method always animates.
     */
    public void setVisible(final boolean visible) {
        if (visible) {
            show();
        } else {
            hide(true);
        }
    }

    /**
     * Add labels to the scenegraph. Labels nearer the middle of the list
     * of locations get a higher priority.
     */
    void show() {
        if (!mVisible) {
            // Priority rises toward the middle. With 5 locations, centerIndex is 2, the relative
            // values are 0,1,2,1,0, and the middle label gets MAX_DYNAMIC_LABEL_PRIORITY - 1.
            int centerIndex = mLocations.length / 2;
            int tier = LabelLayer.MAX_DYNAMIC_LABEL_PRIORITY - centerIndex - 1;

            for (int i = 0; i < mLocations.length; ++i) {
                // set the label that is in the middle to have the highest priority
                int labelRelativePriority = i < centerIndex ? i : mLocations.length - i - 1;
                int priority = tier + labelRelativePriority;
                mPortals[i] = LabelLayer.addWindsockLabel(
                    mLocations[i],
                        mStaff, mStaff.getWidth(), mStaff.getHeight(),
                        mContent, mContent.getWidth(), mContent.getHeight(),
                        mEndcap, mEndcap.getWidth(), mContent.getHeight(),
                        false, 0, 0,
                    priority, 0, mDedupeId, -1,
                    mRenderOrder);
            }

            mVisible = true;
        }
    }

    /**
     * Remove the labels from the scene graph
     *
     * @param animate passed on to LabelLayer.removeLabel
     */
    void hide(boolean animate) {
        // Removes every stored handle; the array itself is not cleared.
        if (mVisible) {
            for (int i = 0; i < mPortals.length; ++i) {
                LabelLayer.removeLabel(mPortals[i], animate);
            }
            mVisible = false;
        }
    }

    /**
     * Linear scan of the handles recorded by the most recent show().
     */
    public boolean containsPortal(long portal) {
        for (int i = 0; i < mPortals.length; ++i) {
            if (mPortals[i] == portal) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the stylus device's ink driver (Nitro), the "nitro" system service.
package com.amazon.nitro.ink;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the stylus device's ink driver (Nitro), the "nitro" system service. Regions are
 * views; the pen's motion events reach the driver through {@link #onStylusEvent} (the device's
 * input path), and each finished stroke over a region with a listener goes to that listener.
 */
public class NitroManager {
    private final List<Region> mRegions = new ArrayList<Region>();
    private List<StylusEvent> mCurrentStroke;

    public IRegion createRegion(View view) {
        Region region = new Region(view);
        mRegions.add(region);
        return region;
    }

    /**
     * Takes one pen event in screen coordinates. Returns true when a region's ink listener took
     * it (the view then does not see it as a touch).
     */
    public boolean onStylusEvent(MotionEvent event) {
        Region region = findRegion(event.getRawX(), event.getRawY());
        if (region == null || region.mListener == null) {
            mCurrentStroke = null;
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCurrentStroke = new ArrayList<StylusEvent>();
        }
        if (mCurrentStroke == null) {
            return false;
        }
        StylusEvent sample = new StylusEvent(event.getRawX(), event.getRawY());
        mCurrentStroke.add(sample);
        region.mListener.onStylusData(new StylusEvent[] { sample }, true);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Stroke stroke = new Stroke(mCurrentStroke);
            mCurrentStroke = null;
            region.mListener.onStrokeData(new Stroke[] { stroke });
        }
        return true;
    }

    private Region findRegion(float x, float y) {
        for (int i = mRegions.size() - 1; i >= 0; i--) {
            View view = mRegions.get(i).mView;
            int[] origin = new int[2];
            view.getLocationOnScreen(origin);
            if (view.isShown() && x >= origin[0] && x < origin[0] + view.getWidth()
                    && y >= origin[1] && y < origin[1] + view.getHeight()) {
                return mRegions.get(i);
            }
        }
        return null;
    }

    private static class Region implements IRegion {
        private final View mView;
        private InkListener mListener;

        Region(View view) {
            mView = view;
        }

        @Override
        public void setInkListener(InkListener listener) {
            mListener = listener;
        }
    }
}

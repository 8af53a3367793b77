// Stand-in for the stylus device's ink driver (Nitro).
package com.amazon.nitro.ink;

import java.util.List;

/**
 * Stand-in for the stylus device's ink driver (Nitro): one pen stroke, the samples from pen down to
 * pen up.
 */
public class Stroke {
    private final List<StylusEvent> mStylusData;

    public Stroke(List<StylusEvent> stylusData) {
        mStylusData = stylusData;
    }

    public List<StylusEvent> getStylusData() {
        return mStylusData;
    }

    public float getX(int index) {
        return mStylusData.get(index).getX();
    }

    public float getY(int index) {
        return mStylusData.get(index).getY();
    }
}

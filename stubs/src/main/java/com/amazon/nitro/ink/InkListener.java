// Stand-in for the stylus device's ink driver (Nitro).
package com.amazon.nitro.ink;

/**
 * Stand-in for the stylus device's ink driver (Nitro): receives the samples and finished strokes
 * drawn on an {@link IRegion}.
 */
public abstract class InkListener {
    public abstract void onStylusData(StylusEvent[] events, boolean collected);

    public abstract void onStrokeData(Stroke[] strokes);
}

// Stand-in for the stylus device's ink driver (Nitro).
package com.amazon.nitro.ink;

/**
 * Stand-in for the stylus device's ink driver (Nitro): one stylus sample, a position in screen
 * pixels.
 */
public class StylusEvent {
    private final float mX;
    private final float mY;

    public StylusEvent(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}

package com.amazon.geo.client.renderer.motion;

/**
 * An easing curve: maps the elapsed fraction of a glide's duration onto the fraction of its path.
 */
public interface AccelerationFunction {

    /**
     * @param floatValue the elapsed fraction, 0 to 1
     * @return the fraction of the path covered, 0 at the start and 1 at the end
     */
    float getTForFloat(float floatValue);
}

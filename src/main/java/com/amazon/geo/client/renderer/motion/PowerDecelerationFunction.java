package com.amazon.geo.client.renderer.motion;

import com.amazon.geo.client.maps.annotations.Immutable;

/**
 * Starts at full speed and slows to a stop: t = 1 - (1 - x)^2.
 */
@Immutable
public class PowerDecelerationFunction implements AccelerationFunction {

    private static final double POWER = 2.0;

    @Override
    public float getTForFloat(final float floatValue) {
        return (float) (1.0 - Math.pow(1.0 - floatValue, POWER));
    }
}

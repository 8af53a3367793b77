// Stand-in for the stylus device's ink driver (Nitro).
package com.amazon.nitro.ink;

/**
 * Stand-in for the stylus device's ink driver (Nitro): a screen region whose pen input goes to its
 * ink listener (none: the pen acts as a finger).
 */
public interface IRegion {
    void setInkListener(InkListener listener);
}

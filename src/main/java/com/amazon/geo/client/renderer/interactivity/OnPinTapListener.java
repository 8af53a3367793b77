package com.amazon.geo.client.renderer.interactivity;

/**
 * Pin taps and taps on a flag's top are reported separately, each identified by index.
 */
public interface OnPinTapListener {
    /**
     * Called when the specified pin is tapped.
     * 
     * @param index
     *            The index of the pin that was tapped.
     */
    void onPinTapped(int index);

    /**
     * Called when the top of the specified flag is tapped.
     * 
     * @param index
     *            the index of the flag that was tapped.
     */
    void onFlagTapped(int index);
}

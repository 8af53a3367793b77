package com.amazon.geo.client.renderer;

import com.amazon.geo.client.maps.util.TimingStatistics;

/**
 * Frame timings kept by the map renderer.
 */
public interface MapRendererStatistics {

    TimingStatistics getDisplayFrequency();

    TimingStatistics getFrameFrequency();

    TimingStatistics getProcessTime();

    TimingStatistics getRenderTime();
}

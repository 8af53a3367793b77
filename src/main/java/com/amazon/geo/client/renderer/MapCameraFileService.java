package com.amazon.geo.client.renderer;

import com.amazon.geo.client.maps.DebugUtils;

import java.io.File;

/**
 * Base class for all file based based services that communicate with the map camera
 */
public abstract class MapCameraFileService {

    /**
     * Switch for enabling debug code; true in debug builds.
     */
    static final boolean ENABLED = DebugUtils.isDebug();

    /**
     * Map camera being serviced by this replay service
     */
    protected final MapCamera mCamera;

    /**
     * Instantiates a new map camera replay service
     *
     * @param camera map camera to be replayed
     */
    public MapCameraFileService(final MapCamera camera) {
        // The camera is fixed for the lifetime of the service; start and stop do not change it.
        mCamera = camera;
    }

    /**
     * Start the file service
     *
     * @param filesRoot root folder of the files used by the service
     */
    public abstract void start(final File filesRoot);

    /**
     * Stop the file service
     */
    public abstract void stop();

    /**
     * Return the URL scheme which can be associated with this file service
     *
     * @return URL scheme append to URL requests to use this service
     */
    public abstract String getScheme();
}

/*
 * Extends the base startup with optional services: it first runs the full
 * MapsApplication.onCreate, then looks up the registry. It registers WhisperSyncController only
 * when the whispersync resource flag is true. It registers NoteViewConfig only when
 * getSystemService("nitro") returns a non-null object.
 */
package com.amazon.geo.client.maps;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ServiceRegistry;
import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.geo.client.maps.datasource.WhisperSyncController;
import com.amazon.geo.client.maps.datasource.WhisperSyncControllerEac;
import com.amazon.geo.client.maps.note.NoteViewConfig;

public class MapsApplicationEac extends MapsApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // register EAC specific services
        ServiceRegistry services = Required.from(this, ServiceRegistry.class);
        // If the flag is false, no WhisperSyncController is registered and lookups for it find
        // nothing.
        if (getMapsResources().getBoolean(
                com.amazon.geo.client.maps.common.eac.R.string.whispersync_functionality_enabled)) {
            ServiceRegistryUtil.register(services,
                WhisperSyncController.class, createWhisperSync());
        }

        // Only checks that the system service exists; the returned object itself is not used.
        Object nitroGeoManager = getSystemService("nitro");
        if (nitroGeoManager != null) {
            ServiceRegistryUtil.register(services,
                    NoteViewConfig.class,  createNoteViewConfig());
        }
    }

    protected WhisperSyncController createWhisperSync() {
        return new WhisperSyncControllerEac(this);
    }

    protected NoteViewConfig createNoteViewConfig() {
        return new NoteViewConfig();
    }
}

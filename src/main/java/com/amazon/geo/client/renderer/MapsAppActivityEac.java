/*
 * Builds the activity for EAC devices on top of the Polaris activity, changing how alerts are
 * created and adding stylus-related components. Alerts come from an EAC provider given the
 * activity's session metrics manager. Device components start with the superclass set. Stylus,
 * card, note-mode and search SIP managers are added only when the system has a service named
 * "nitro".
 */
package com.amazon.geo.client.renderer;

import android.os.Bundle;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.client.framework.acf.activity.ActivityComponentManager;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.AlertProviderEac;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.note.NoteModeController;
import com.amazon.geo.client.maps.search.SearchResultSipManager;
import com.amazon.geo.client.maps.sharing.CardManager;
import com.amazon.geo.client.maps.sharing.CardManagerImpl;
import com.amazon.geo.client.maps.stylus.NitroStylusManager;
import com.amazon.geo.client.maps.stylus.SearchResultSipManagerImpl;
import com.amazon.geo.client.maps.stylus.StylusManager;

/**
 * Application activity for Maps on EAC devices.
 */
public class MapsAppActivityEac extends MapsAppActivityPolaris {

    @Override
    protected AlertProvider createAlertProvider() {
        final SessionMetricsManager sessionMetricsManager = Optional.from(this, SessionMetricsManager.class);
        return new AlertProviderEac(this, sessionMetricsManager);
    }

    /**
     * The EAC device uses Nitro Drivers and a stylus for controller
     */
    @Override
    protected void onLocalCreateDeviceComponents(final ActivityComponentManager activityComponentManager,
            final Bundle savedInstanceState) {
        // The superclass runs first, so its device components exist before the stylus-related ones
        // are added.
        super.onLocalCreateDeviceComponents(activityComponentManager, savedInstanceState);

        Object nitroService = getSystemService("nitro");
        // Without the "nitro" system service none of the four managers below is created or
        // registered.
        if (nitroService != null) {
            //register stylus manager to enable use of Nitro Drivers
            NitroStylusManager stylusManager = new NitroStylusManager(this);
            // Each manager is registered under its interface type and, except the SIP manager,
            // also added as a lifecycle listener, so it follows the activity's lifecycle.
            ServiceRegistryUtil.register(activityComponentManager,
                    StylusManager.class, stylusManager);
            activityComponentManager.addActivityComponentLifecycle(stylusManager);

            CardManagerImpl cardManager = new CardManagerImpl(this);
            ServiceRegistryUtil.register(activityComponentManager,
                    CardManager.class, cardManager);
            activityComponentManager.addActivityComponentLifecycle(cardManager);

            NoteModeController noteController = new NoteModeController(this);
            ServiceRegistryUtil.register(activityComponentManager,
                    NoteModeController.class, noteController);
            activityComponentManager.addActivityComponentLifecycle(noteController);

            // Created last because it takes the stylus and card managers; it is added as an
            // activity result listener, not a lifecycle listener.
            SearchResultSipManager sipManager = new SearchResultSipManagerImpl(this, stylusManager, cardManager);
            ServiceRegistryUtil.register(activityComponentManager,
                    SearchResultSipManager.class, sipManager);
            activityComponentManager.addActivityResultListener(sipManager);
        }
    }

}

/*
 * Warms up the phone number and message formatting libraries on a background executor after the
 * map finishes loading. It removes itself as a listener on the first load end, so the work is
 * queued only once. Each warm-up is timed as a separate step so its cost is logged.
 */
package com.amazon.geo.client.maps;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Timer;
import com.amazon.geo.client.renderer.MapControl;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ibm.icu.text.MessageFormat;

import java.util.concurrent.Executor;

/**
 * Provides onboarding code to be run in a background thread once the map has finished loading.
 */

public class BackgroundInitializer implements MapControl.MapLoadListener {
    private static final String TAG = MapsLog.getTag(BackgroundInitializer.class);

    private static final String JENNY = "867-5309";

    private final Executor mExecutor;

    public BackgroundInitializer(Executor executor) {
        mExecutor = executor;
    }

    @Override
    public void onMapLoadStart(MapControl mapControl, boolean firstLoad) {
        // NO-OP
    }

    @Override
    public void onMapLoadEnd(final MapControl mapControl, boolean firstLoad) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Timer t = new Timer(TAG, 0, 3);

                mapControl.getApplicationContext();
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                try {
                    // Parsing a fixed sample number for the US region exercises the parser so its
                    // data is loaded now. The result is discarded, and a parse failure is only
                    // logged.
                    phoneNumberUtil.parse(JENNY, "US");
                } catch (NumberParseException e) {
                    MapsLog.error(TAG, "Error initializing PhoneNumberUtil", e);
                }
                t.step("initialize PhoneNumberUtil");
                // Formatting a real message makes MessageFormat load here rather than on its first
                // real use.
                MapsLog.debug(TAG, MessageFormat.format("Initializing {0} in the background",
                        MessageFormat.class.getCanonicalName()));
                t.step("initialize MessageFormat");
            }
        };
        // The task is queued first, and then the listener removes itself so later load ends do not
        // queue it again.
        mExecutor.execute(r);
        mapControl.removeMapLoadListener(this);
    }

    @Override
    public void onMapUnload(MapControl mapControl) {
        // NO-OP
    }
}

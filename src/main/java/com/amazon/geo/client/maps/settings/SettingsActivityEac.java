package com.amazon.geo.client.maps.settings;

import amazon.widget.HeaderActionBar;

import android.util.Log;
import android.view.MenuItem;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * This activity is used to give the user a place to alter the distance unit system displayed in the
 * app. It uses a HeaderActionBar instead of the normal action bar.
 * 
 */
public class SettingsActivityEac extends SettingsActivity {
    /** Tag for logging. */
    private static final String TAG = MapsLog.getTag(SettingsActivityEac.class);

    /**
     * Sets up the header bar in place of the action bar.
     */
    @Override
    protected void setupActionBar() {
        // Replaces the base setup entirely, so the base action bar fragment is never looked up.
        // This layout supplies a header bar instead.
        HeaderActionBar headerBar =
                MissingViewException.findViewByIdOrThrow(this, R.id.header_bar,
                        HeaderActionBar.class);
        if (headerBar != null) {
            HeaderActionBar.OnHeaderActionBarClickListener headerBarListener = new HeaderListener();
            headerBar.setOnHeaderActionBarClickListener(headerBarListener);
            // The UP navigation setting makes the header's navigation click arrive at
            // HeaderListener with UP.
            headerBar.setNavigationSetting(HeaderActionBar.NavigationSetting.UP);

            headerBar.setTitle(getString(R.string.settings_title));
        } else {
            Log.e(TAG, "onCreate xml error: cannot find the expected ZHeaderNavigationBar!");
        }
    }

    /**
     * Listener for the header bar.
     */
    private class HeaderListener implements HeaderActionBar.OnHeaderActionBarClickListener {
        /**
         * The header bar shows no actions here, so action clicks are ignored.
         */
        @Override
        public void onActionClick(MenuItem menuItem) {
            // do nothing
        }

        @Override
        public void onNavigationClick(HeaderActionBar.NavigationSetting navigationSetting) {
            // Only UP closes the screen; other navigation settings are ignored.
            if (HeaderActionBar.NavigationSetting.UP.equals(navigationSetting)) {
                SettingsActivityEac.this.finish();
            }
        }
    }
}

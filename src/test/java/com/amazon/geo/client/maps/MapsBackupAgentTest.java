package com.amazon.geo.client.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;

import java.lang.reflect.Field;

/**
 * Changes to the backed up preferences ask the platform for a backup.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsBackupAgentTest {

    @Test
    public void aChangedSettingSchedulesABackup() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // init registers once per process; the tests share one, so this test's application
        // registers again as a new process would.
        final Field listener = MapsBackupAgent.class.getDeclaredField("mBackupChangeListener");
        listener.setAccessible(true);
        listener.set(null, null);
        MapsBackupAgent.init(app);
        final ShadowBackupManager backup = Shadow.extract(new BackupManager(app));
        final int before = backup.getDataChangedCount();

        app.getSharedPreferences("SettingsFile", 0).edit().putString("units", "metric").commit();
        app.getSharedPreferences("NotBackedUp", 0).edit().putString("units", "metric").commit();
        MapsStart.idle();

        assertTrue(backup.isDataChanged());
        assertEquals(before + 1, backup.getDataChangedCount());
    }
}

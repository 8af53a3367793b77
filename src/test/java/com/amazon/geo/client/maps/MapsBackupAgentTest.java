/*
 * Runs two Robolectric tests of the maps backup support. The first clears the static listener
 * field, runs MapsBackupAgent.init again, and checks that commits to SettingsFile and NotBackedUp
 * together raise the BackupManager's data-changed count by exactly one. The second saves a
 * bookmark and the distance unit and backs them up into an in-memory output. It then deletes the
 * database and settings file, restores from the captured entities, and reads both values back.
 */
package com.amazon.geo.client.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.location.Address;
import android.os.ParcelFileDescriptor;

import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.datasource.DiskBookmarksDataSource;
import com.amazon.geo.client.maps.datasource.MapsSQLiteOpenHelper;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.settings.MapsSettings;
import com.amazon.geo.client.maps.util.MetricSystem;
import com.amazon.geo.stubs.device.ShadowFileBackupHelperBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowBackupManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Changes to the backed up preferences ask the platform for a backup, and the agent backs up and
 * restores the databases and preferences.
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
        // Setting the field with a null target works only because the field is static; clearing it
        // lets init register again.
        listener.set(null, null);
        MapsBackupAgent.init(app);
        final ShadowBackupManager backup = Shadow.extract(new BackupManager(app));
        // The count is read first because earlier tests in the same process may already have asked
        // for backups.
        final int before = backup.getDataChangedCount();

        app.getSharedPreferences("SettingsFile", 0).edit().putString("units", "metric").commit();
        // The second commit shows that NotBackedUp changes are ignored: two commits must raise the
        // count by exactly one.
        app.getSharedPreferences("NotBackedUp", 0).edit().putString("units", "metric").commit();
        // Runs the main looper so any work the change listener queued there finishes before the
        // checks.
        MapsStart.idle();

        assertTrue(backup.isDataChanged());
        assertEquals(before + 1, backup.getDataChangedCount());
    }

    @Test
    @Config(shadows = ShadowFileBackupHelperBase.class)
    public void backupRestoresBookmarksAndSettingsIntoAFreshApp() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Address address = new Address(Locale.US);
        // Coordinates for the bookmark's address; the later check looks the bookmark up only by
        // its PlaceId.
        address.setLatitude(47.6);
        address.setLongitude(-122.3);
        new DiskBookmarksDataSource(app).addBookmark(new Bookmark.BookmarkBuilder(
                app.getResources(), PlaceId.of("cafe")).bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK)
                .displayName("Blue Cafe").address(new PlaceAddress(address)).build());
        final String unitKey = app.getString(R.string.settings_distanceunit_key);
        // The key comes from resources and the value is the text METRIC, which
        // getDistanceUnitSystem must read back as MetricSystem.METRIC after the restore.
        app.getSharedPreferences(MapsSettings.SETTINGS_FILE, 0).edit().putString(unitKey, "METRIC").commit();
        // BackupAgentController builds the agent and runs its onCreate before backup or restore.
        final MapsBackupAgent agent = BackupAgentController.of(new MapsBackupAgent()).create().get();
        // The same state descriptor serves as the new state for both the backup and the restore.
        final ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(app.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        final BackupDataOutput output = BackupDataOutputFactory.newInstance();

        // A first backup: no old state. Robolectric's BackupDataOutput and BackupDataInput keep the
        // entities in memory, so the restore reads what the backup wrote; deleting the database
        // and the settings leaves the app as freshly installed.
        agent.onBackup(null, output, state);
        app.deleteDatabase(MapsSQLiteOpenHelper.DB_NAME);
        app.deleteSharedPreferences(MapsSettings.SETTINGS_FILE);
        final BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        // Copies each entity the backup wrote into a new BackupDataInput, in the order it was
        // written.
        for (BackupDataEntity entity : ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities()) {
            input.addEntity(entity);
        }
        // Passes 1 as the version code of the backed-up app.
        agent.onRestore(input.build(), 1, state);

        assertTrue(new DiskBookmarksDataSource(app).containsBookmark(PlaceId.of("cafe")));
        assertEquals(MetricSystem.METRIC, MapsSettings.getDistanceUnitSystem(app));
    }
}

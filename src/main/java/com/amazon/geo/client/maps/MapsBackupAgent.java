/*
 * Covers two backup roles that share the PREFS_GROUPS set. MapsApplication calls the static init
 * once at startup. It attaches one BackupChangeListener to each listed SharedPreferences group and
 * to the search history, and any change triggers BackupManager.dataChanged. When the platform
 * creates the agent, onCreate adds helpers that back up the two database files and the same
 * preference groups. Because both roles use PREFS_GROUPS, the preferences that trigger a backup
 * are the ones that get backed up.
 */
package com.amazon.geo.client.maps;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.backup.PlacesBackupAgentDataSourceAdapter;
import com.amazon.geo.client.maps.backup.SimpleDataStoreBackupHelper;
import com.amazon.geo.client.maps.routing.DisclaimerPreference;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Maps Backup Agent that will manage backing up of SharedPreferences and databases.
 */
public class MapsBackupAgent extends BackupAgentHelper {
    private static final String TAG = MapsLog.getTag(MapsBackupAgent.class);

    /**
     * Guards the static listener so concurrent init calls attach listeners once.
     */
    private static final Object mLock = new Object();
    /*
     * Set of SharedPreferences to backup.
     */
    private static final Collection<String> PREFS_GROUPS;
    static {
        // A HashSet collapses duplicate names, and the unmodifiable view keeps the set fixed after
        // class load.
        HashSet<String> tmp = new HashSet<String>();
        tmp.add("prefsAlertProvider");
        tmp.add(DisclaimerPreference.PREFS_NAME);
        tmp.add("MapsAppActivity_FirstRun");
        tmp.add("MapsTutorialPrefs");
        tmp.add("RoutingSharedPrefs");
        tmp.add("UserSession");
        tmp.add("SettingsFile");
        tmp.add("TrafficServiceImpl_preferences");
        tmp.add("FirstRun");
        PREFS_GROUPS = Collections.unmodifiableCollection(tmp);
    }

    /*
     * Path to the Database folder
     */
    private static final String DB_PATH = "../databases/";

    /*
     * Listener to register with SharedPreferences / DB to trigger backups when a change occurs.
     */
    @GuardedBy("mLock")
    private static BackupChangeListener mBackupChangeListener;

    /**
     * Idempotent: once the listener exists, later calls log and return without registering again.
     */
    public static void init(Context ctx) {
        synchronized (mLock) {
            if (mBackupChangeListener != null) {
                MapsLog.debug(TAG, "MapsBackupAgent already initialized.");
                return;
            }

            // Kept in a static field because the platform SharedPreferences holds change listeners
            // only weakly; without a strong reference the listener could be collected and stop
            // firing.
            mBackupChangeListener = new BackupChangeListener(ctx);
            for (String prefGroup : PREFS_GROUPS) {
                MapsLog.debug(TAG, "Adding listener for shared preference [" + prefGroup + "]");
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences prefs = ctx.getSharedPreferences(prefGroup, 0);
                prefs.registerOnSharedPreferenceChangeListener(mBackupChangeListener);
            }
            // Requires SearchHistoryDataSource to be registered already; MapsApplication registers
            // it before calling init.
            SearchHistoryDataSource searchHistory = Required.from(ctx, SearchHistoryDataSource.class);
            searchHistory.addSearchHistoryChangeListener(mBackupChangeListener);

            MapsLog.debug(TAG, "MapsBackupAgent initialized.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new SimpleDataStoreBackupHelper<>(new PlacesBackupAgentDataSourceAdapter(this));
        // FileBackupHelper resolves names against the app's files directory, so the
        // "../databases/" prefix points at the sibling databases directory.
        addHelper("MapsDB", new FileBackupHelper(this, DB_PATH + "maps.db"));
        addHelper("SearchHistoryDB",
                new FileBackupHelper(this, DB_PATH + "search_history.db"));
        // Uses the same group names that init listens to.
        addHelper("prefs", new SharedPreferencesBackupHelper(this,
                PREFS_GROUPS.toArray(new String[PREFS_GROUPS.size()])));
    }

    /**
     * One instance handles both preference and search-history events; each event only asks for a
     * backup, without saying what changed.
     */
    private static class BackupChangeListener implements
    SharedPreferences.OnSharedPreferenceChangeListener, SearchHistoryDataSource.SearchHistoryChangeListener {
        private final BackupManager mBackupManager;

        public BackupChangeListener(Context ctx) {
            mBackupManager = new BackupManager(ctx);
        }

        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            MapsLog.debug(TAG, "A SharedPreference has changed. Notifying BackupManager");
            // Only asks the BackupManager to schedule a backup; the agent's helpers decide what is
            // copied.
            mBackupManager.dataChanged();
        }

        @Override
        public void onReplace(ContentValues vals) {
            MapsLog.debug(TAG, "SearchHistory has changed. Notifying BackupManager");
            // A replaced search-history row triggers the same request as a preference change.
            mBackupManager.dataChanged();
        }

        @Override
        public void onDelete() {
            MapsLog.debug(TAG, "SearchHistory has changed. Notifying BackupManager");
            // A search-history deletion is reported the same way as a replacement.
            mBackupManager.dataChanged();
        }
    }
}

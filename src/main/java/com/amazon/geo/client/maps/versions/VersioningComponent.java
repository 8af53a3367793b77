/*
 * Chooses the map tileset and checks whether the app build is still allowed to run, using a
 * versioning manifest. At construction it wires a preferences manager, helper, downloader and
 * stage manager together, registers itself as the downloader's listener and tries the manifest on
 * disk (or an override file). Later, activity lifecycle callbacks trigger remote syncs, and each
 * result arrives in onManifestDownloaded, which replaces the selected tileset and reruns the
 * app-version check. Until a manifest yields a valid tileset, callers get a placeholder built from
 * resources. When no usable local manifest exists, downloads are retried with a growing delay
 * until one succeeds, and then the map control is told to reload.
 */
package com.amazon.geo.client.maps.versions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.versions.model.Manifest;
import com.amazon.geo.client.maps.versions.model.TilesetDescriptor;
import com.amazon.geo.client.renderer.MapControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

/**
 * Component that loads the versioning manifest, determines the Tileset to use and checks
 * whether the app needs to be updated.
 */
@RegisteredComponent("comp.activity.geo.VersioningComponent")
public class VersioningComponent extends ActivityComponentInner implements ManifestDownloader.ManifestDownloadListener {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = MapsLog.getTag(VersioningComponent.class);
    /**
     * Passed as the enable flag to each MapsLog.debug call here, so those debug messages are
     * always turned on.
     */
    private static final boolean DEBUG = true;

    /**
     * Compares the running build against the manifest and reports GOOD, UPDATE_REQUIRED or
     * END_OF_LIFE to checkForAppUpdate.
     */
    private final AppVersionInspector mAppVersionInspector;
    private final Tileset mDefaultTileset;
    /**
     * Driven from onActivityResume to refresh stage data and start a manifest sync.
     */
    private final DeviceStageManager mStageManager;
    private final ManifestDownloader mDownloader;
    private final VersioningHelper mVersioningHelper;
    private final VersioningSharedPreferencesManager mSharedPreferencesManager;
    /**
     * Set in the constructor when no local manifest could be used. While it is true,
     * onActivityStart forces a download and onManifestDownloaded keeps retrying. It is cleared
     * only after a manifest gives a valid tileset and the map control has been signalled.
     */
    private boolean mFirstTimeLoad = false;
    /**
     * Counts calls to calculateCurrentBackoff; it is only incremented and shows up in the retry
     * log message.
     */
    private int mInitialRetryAttemptCount = 0 ;
    /**
     * Upper limit in milliseconds for mCurrentBackOff, read from an integer resource.
     */
    private final long mMaxRetryBackoff;
    /**
     * Doubled before each retry, so the first retry waits 2000 ms rather than 1000.
     */
    private long mCurrentBackOff = 1000;    // 1 sec initial back off
    /**
     * Null until a manifest gives a valid tileset. A later failed parse leaves the previous value
     * in place.
     */
    private Tileset mTilesetToUse = null;
    /**
     * Tileset ids the manifest allows for this device class and binary format version;
     * getTileSetList reads it.
     */
    private List<String> mTilesetList = null;
    /**
     * Non-null only while the update dialog is showing. The show and dismiss helpers test it so
     * that a second dialog is never stacked on top.
     */
    private AlertDialog mUpdateDialog = null;
    private AlertDialog mEndOfLifeDialog = null;
    /**
     * Set by onActivityStop and cleared by onActivityStart; while true, onManifestDownloaded skips
     * the retry and signal steps.
     */
    private boolean mActivityStopped = false;
    private final MapsResources mResources;


    /**
     *
     * @param outer Used for the underlying component's application and activity context.
     */
    public VersioningComponent(final ActivityComponent outer) {
        // The component is bound to the outer component's activity context, and every
        // Required.from lookup below resolves against it.
        super(outer.getActivityContext());

        // Needed before anything else, since the helper, downloader, stage manager and the
        // override check all read configuration from it.
        mResources= Required.from(getActivityContext(), MapsResources.class);
        Activity activity = Required.from(getActivityContext(), Activity.class);

        Context context = getApplicationContext();

        // Root folder for the versioning data.
        String androidRootDir = context.getFilesDir().getAbsolutePath();

        // Uses the activity's private preferences, the same store bypassUpdateDialog writes its
        // flag into.
        mSharedPreferencesManager = new VersioningSharedPreferencesManager(activity.getPreferences(Activity.MODE_PRIVATE));

        // The helper, downloader and stage manager are built in dependency order, each receiving
        // the objects created before it.
        mVersioningHelper = new VersioningHelper(androidRootDir, mResources, mSharedPreferencesManager);
        mDownloader = new ManifestDownloader(mResources, mVersioningHelper, mSharedPreferencesManager);
        mStageManager = new DeviceStageManager(mDownloader, mVersioningHelper, mResources, mSharedPreferencesManager);

        // The product code resource is given to the inspector together with the running build's
        // version info.
        VersionInfo versionInfo = Required.from(context, VersionInfo.class);
        mAppVersionInspector = new AppVersionInspector(versionInfo, mResources.getInteger(
                R.integer.version_product_code));

        // Read once here; onActivityResume reads the resource again on each resume.
        boolean useOverride = useOverride();

        // Let the versioning component listen for a manifest downloaded event so it can check if the tileset has been updated and/or the app should update.
        mDownloader.addDownloadListener(this);

        // Attempt to enable versioning using a local manifest file.
        if (!useOverride && !loadLocalManifest(useOverride)) {
            // If not using the override file and failed to load a local manifest file
            // retrieve the more up to date version from the backend.
            mFirstTimeLoad = true;

            // Logged when a remote sync is needed; the download itself starts in onActivityStart,
            // not here.
            MapsLog.info(TAG,
                    "Versioning: No manifest file found on disk or load failed. Will assume firstTimeLoad and intiate a remote sync.", "FirstTimeLoad", mFirstTimeLoad);
        }

        // Built after the local load attempt. That is fine because getRecommendedTileset only
        // falls back to it when mTilesetToUse is still null.
        mDefaultTileset = constructDefaultTileset();
        // Assigned after loadLocalManifest, which never reads the backoff values.
        mMaxRetryBackoff = mResources.getInteger(R.integer.versioning_manifest_download_max_backoff_in_millisec);

        MapsLog.info(TAG, "Completed versioning component setup.");
    }

    /**
     * Constructs a dummy tile set. It is used as an initial placeholder before the manifest
     * is retrieved.
     *
     * @return the dummy tile set object.
     */
    private final Tileset constructDefaultTileset() {

        // Uses the first entry of the supported format versions, the same one
        // findBinaryFormatVersionToUse tries first.
        int tileFormatVersion = mVersioningHelper.getSupportedTileBinaryFormatVersions()[0];
        String version = mResources.getString(R.string.world_headers_dummy_version);
        // Only the id, format version, version and the two URLs come from real values; the other
        // fields are fixed literals.
        return new Tileset("DummyTileset", tileFormatVersion, version,
                mResources.getString(R.string.world_headers_dropURL),
                mResources.getString(R.string.world_headers_liveTrafficURL),
                false, "",
                null, "3x", 324, true);
    }

    @Override
    public void onActivityStart() {
        // The base class handles start first, and then the stopped flag is cleared so download
        // callbacks can again retry or signal.
        super.onActivityStart();
        mActivityStopped = false;
        if (mFirstTimeLoad) {
            // A zero delay starts the download at once. This also resumes the first-time retry
            // loop if the activity was stopped while a download failed.
            mDownloader.refreshLocalManifest(true, 0);
        }
    }

    @Override
    public void onActivityStop() {
        // Once the stopped flag is set, onManifestDownloaded only records the tileset; the
        // first-time flag stays set, so the next start restarts the download.
        super.onActivityStop();

        mActivityStopped = true;
    }

    @ThreadRestricted("UI")
    public Tileset getRecommendedTileset() {
        Tileset tilesetToUse;
        if (mTilesetToUse != null) {
            tilesetToUse = mTilesetToUse;
        } else {
            MapsLog.info(TAG, "Versioning: Returning default Tileset");
            tilesetToUse = mDefaultTileset;
        }
        return tilesetToUse;
    }

    @ThreadRestricted("UI")
    public String getSoftwareVersion() {
        // Formats the supported binary format versions as a bracketed list, for example "[5, 4]".
        return Arrays.toString(mVersioningHelper.getSupportedTileBinaryFormatVersions());
    }

    @ThreadRestricted("UI")
    public List<String> getTileSetList() {
        // Empty until a manifest has produced a tileset list. After that it returns the
        // unmodifiable view stored by getTilesetFromManifest.
        return mTilesetList == null ? Collections.<String>emptyList() : mTilesetList;
    }

    /**
     * Returns the ManifestDownloader associated with this instance
     *
     * @return   An instance of the <code>ManifestDownloader</code>
     */
    @ThreadRestricted("UI")
    public ManifestDownloader getManifestDownloader() {
        return mDownloader;
    }

    /**
     * Loads the override manifest if configured, otherwise refreshes the device stage
     * information and syncs the manifest.
     */
    @Override
    public void onActivityResume() {
        // The override setting is read on each resume. With it on, the override file is parsed
        // again and no remote sync or stage refresh is done.
        if (useOverride()) {
            // Override file loading completes synchronously.
            loadLocalManifest(true);
        } else {
            MapsLog.debug(TAG, DEBUG, "Versioning: OnActivityResume(Versioning): Attempting to refresh stage and manifest now.");
            // Passes the first-time flag through so the stage manager knows whether a usable local
            // manifest exists yet.
            mStageManager.refreshDeviceStageInformationAndSyncManifest(mFirstTimeLoad);
        }
    }

    /**
     * Exponential back off to retry the manifest download process in case of failure
     * @return back off time
     */
    private long calculateCurrentBackoff() {
        // Doubles and then caps. For example, with a 30000 ms cap, successive calls return 2000,
        // 4000, 8000, 16000 and then 30000 every time after. The delay and count carry over from
        // one call to the next.
        mInitialRetryAttemptCount++;
        mCurrentBackOff *= 2;
        if (mCurrentBackOff > mMaxRetryBackoff)
        {
            mCurrentBackOff = mMaxRetryBackoff;
        }
        return mCurrentBackOff;
    }

    /**
     * Triggered when the manifest has been downloaded. Note that if the manifest
     * is not present, the call is triggered with a null manifest.
     */
    @Override
    @ThreadRestricted("UI")
    public void onManifestDownloaded(Manifest manifest) {
        // Runs for both successful and failed downloads, because the downloader passes null when
        // no manifest arrived.
        MapsLog.debug(TAG, DEBUG, "Versioning: Manifest downloaded. Getting tileset and checking for updates.", "FirstTimeLoadFlag is", mFirstTimeLoad);
        boolean retryOnFirstLoadFailure = false;
        if (manifest != null) {
            try {
                // On success the recommended tileset is replaced at once. The map control is
                // signalled only on a first-time load.
                mTilesetToUse = getTilesetFromManifest(manifest);
                MapsLog.debug(TAG, DEBUG, "Versioning: Using a tileset from the new downloaded manifest.", "tilesetToUse", mTilesetToUse.getTileSetId());
            } catch (TilesetException e) {
                // A manifest that arrives but cannot be used counts the same as a failed download
                // for the first-time retry.
                retryOnFirstLoadFailure = true;
                MapsLog.error(TAG, "Versioning: Invalid manifest ", e);
            }
            // The version check runs even if the tileset could not be taken from the manifest, so
            // update and end-of-life dialogs still show.
            checkForAppUpdate(manifest);

        } else {
            MapsLog.info(TAG, "Versioning: Manifest download failed. Retry policy depends on run type");
            retryOnFirstLoadFailure = true;
        }
        // After the first load, failures are only logged and the last good tileset stays. Retrying
        // and signalling happen only before that and while the activity is started.
        if (mFirstTimeLoad && !mActivityStopped) {
            if (retryOnFirstLoadFailure) {
                MapsLog.debug(TAG, DEBUG, "Versioning: Manifest download failed, will retry download immediately","retryAttempt",mInitialRetryAttemptCount);
                // Schedules the next download with the doubled, capped delay. Its result comes
                // back into this method, forming the loop.
                mDownloader.refreshLocalManifest(true, calculateCurrentBackoff());
            } else {
                MapsLog.info(TAG, "Versioning: First time load. Signalling MapControl about Manifest refresh.", "tilesetToUse", mTilesetToUse.getTileSetId());
                // First time load: signal map control so the default tileset gets replaced.
                final MapControl mapControlPolaris = Required.from(getActivityContext(), MapControl.class);
                mapControlPolaris.signalVersionManifestRefreshed();
                // Clearing the flag here ends the retry loop and stops onActivityStart from
                // forcing more downloads.
                mFirstTimeLoad = false;
            }
        }
    }

    /**
     * Unregister the listener for manifest download.
     */
    @Override
    public void onActivityDestroy() {
        // Without this the downloader would keep a reference to the destroyed component and keep
        // calling it.
        mDownloader.removeDownloadListener(this);
    }

    /**
     * Load the local copy of the manifest, or the override file if requested.
     *
     * @return  true if the local manifest was loaded successfully.
     */
    private boolean loadLocalManifest(boolean useOverride) {

        // Any early return leaves this false, so the caller can treat a missing file and a bad
        // file the same way.
        boolean localLoadSuccessful = false;

        MapsLog.debug(TAG, DEBUG, "Versioning: Loading local copy of manifest from disk.");

        File file;
        if (useOverride) {
            MapsLog.debug(TAG, DEBUG, "Using manifest override.");
            // The override file lives in the app's external files directory, so it can be placed
            // there without rebuilding the app.
            file = getOverrideFile();
        } else {
            file = new File(mVersioningHelper.getLocalManifestFileName());
        }

        InputStream stream;
        try {
            // Only a missing or unopenable file ends up here. The stream is handed to the parser,
            // which parseAndClose closes.
            stream = new FileInputStream(file);
        } catch (final FileNotFoundException e) {
            MapsLog.error(TAG, "Local manifest file does not exist");
            return localLoadSuccessful;
        }

        Manifest manifest;
        try {
            final JsonParser parser = GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory()
                    .createJsonParser(stream);
            // Fills a new Manifest from the JSON. Any IOException, whether from reading or from
            // malformed JSON, is reported as a parse failure.
            manifest = JensonUtils.parseAndClose(parser, new Manifest());
            localLoadSuccessful = true;
        } catch (final IOException e) {
            // The toast is shown only in debug builds; the error is always logged.
            MapsLog.toast(TAG, DebugUtils.isDebug(),  "Manifest parsing failed.", getActivityContext());
            MapsLog.error(TAG, "Failed to parse the local manifest file", e);
            return localLoadSuccessful;
        }

        try {
            // On success this also replaces the tileset list. On failure mTilesetToUse keeps its
            // earlier value, which during construction is null, so the default tileset is used.
            mTilesetToUse = getTilesetFromManifest(manifest);
            MapsLog.debug(TAG, DEBUG, "Retrieved Tileset from local manifest", "tilesetId", mTilesetToUse.getTileSetId());
        } catch (TilesetException e) {
            MapsLog.toast(TAG, DebugUtils.isDebug(), "Attempt to change tileset failed: " + e.getMessage() + ".  Defaulting to prod.", getActivityContext());
            MapsLog.error(TAG, "Invalid manifest", e);
            // Resets the earlier success flag, so a manifest that parses but has no usable tileset
            // still counts as a failed load and sets first-time mode.
            localLoadSuccessful = false;
        }

        // Runs whenever parsing worked, even if tileset selection failed.
        checkForAppUpdate(manifest);

        return localLoadSuccessful;
    }

    /**
     *  Determine / use prefered binaryFormatVersion to use
     *
     * @param binaryFormatVersionConfig map containing all the tilesets that are supported for each
     *                                  binary format version
     *
     * @return the binary version to use
     */
    private int findBinaryFormatVersionToUse(Map<String, List<String>> binaryFormatVersionConfig)
            throws TilesetException {

        // Order of preference is the helper's array order. Example: supported [5, 4] against
        // manifest keys "4" and "3": 5 is missing and gets a warning, so 4 is returned.
        for (int binaryFormatVersionInUse : mVersioningHelper.getSupportedTileBinaryFormatVersions()) {
            // Iterate over the client consumable 'tile binary format versions'
            // the first one that matches in the manifest, is of the best match to use.
            if (binaryFormatVersionConfig.containsKey(Integer.toString(binaryFormatVersionInUse))) {
                MapsLog.info(TAG, "Retrieved Binary format version", "BinaryFormatVersionUsed", binaryFormatVersionInUse);

                return binaryFormatVersionInUse;
            } else {
                MapsLog.warn(TAG, "No Configured TileSetVersion found for preferred TileBinaryFormatVersion: " + binaryFormatVersionInUse);
            }
        }

        // Thrown only when none of the supported versions is a key for this device class.
        throw new TilesetException("Tileset list not configured for 'tile binary format versions': " +
                Arrays.toString(mVersioningHelper.getSupportedTileBinaryFormatVersions()));
    }

    /**
     * Retrieves a <code>Tileset</code> from a <code>Manifest</code>.
     * <p>
     * First, it finds the Device class that is used for selecting from a shared tileset and then
     * compares the binaryFormatVersion to retrieve the shared tileset. Then, it compares
     * the id returned from the Android shared preferences with the id of the tileset descriptions.
     * <p>
     * If none of this works, an exception is thrown.
     *
     * @param manifest
     * @return a tileset if successful
     * @throws TilesetException
     */
    Tileset getTilesetFromManifest(Manifest manifest) throws TilesetException {
        int binaryFormatVersion;
        // Nested lookup: device class, then binary format version as a string, then a list of
        // tileset ids.
        Map<String, Map<String, List<String>>> tileSelectors = manifest.getTilesetSelectors();
        if (tileSelectors == null) {
            throw new TilesetException("Tileset Selector element not present in manifest");
        }

        // Device class comes from the package name and resources; getTilesetFromResources uses the
        // same value.
        String deviceClass = VersioningHelper.getDeviceClass(getActivityContext().getPackageName(), mResources);
        MapsLog.debug(TAG, DEBUG, "Retrieved Device class that will be used to read manifest", "deviceClass", deviceClass);

        Map<String, List<String>> binaryFormatVersionConfig = tileSelectors.get(deviceClass);
        if (binaryFormatVersionConfig == null) {
            throw new TilesetException("Software Config not present for deviceClass:" + deviceClass);
        }

        // Determine prefered binaryFormatVersion to use
        binaryFormatVersion = findBinaryFormatVersionToUse(binaryFormatVersionConfig);

        // Based on the selected 'tile binary format version', find the associated tile set
        List<String> tilesetsList = binaryFormatVersionConfig.get(Integer.toString(binaryFormatVersion));
        // A version that maps to an empty list is rejected here instead of falling back to an
        // older version.
        if (tilesetsList.isEmpty()) {
            throw new TilesetException(String.format(
                    "Tile Binary format version <%d> found, but no tilesets were configured for deviceClass: <%s>.",
                    binaryFormatVersion, deviceClass));
        }
        // Stored before the descriptor checks below, so a later exception still leaves this list
        // updated.
        mTilesetList = Collections.unmodifiableList(tilesetsList);

        // Default tileSetId to use
        String tilesetIdToUse = tilesetsList.get(tilesetsList.size() - 1);
        // Find recommended override tile set id
        String userSelectedTilesetId = mSharedPreferencesManager.getUserOverrideTilesetId();

        MapsLog.debug(TAG, "Found Tileset id in sharedPreferences ", "retrievedId", userSelectedTilesetId);

        // Tile Set id to use
        if (userSelectedTilesetId != null && tilesetsList.contains(userSelectedTilesetId)) {
            // The saved user choice wins only if this list contains it. With ["a","b","c"], an
            // override of "b" gives "b", while "x" is ignored and "c" stays.
            tilesetIdToUse = userSelectedTilesetId;
        }

        MapsLog.debug(TAG, DEBUG, "Most preferred tile set id ",
                "selectedTileSetId", tilesetIdToUse,
                "userSelectedTilesetId", userSelectedTilesetId,
                "mostCurrentTileSetForThisStage", tilesetsList.get(tilesetsList.size() - 1));

        // Creating tile set
        Map<String, TilesetDescriptor> allAvailableTilesets = manifest.getTilesets();
        if (allAvailableTilesets == null || allAvailableTilesets.isEmpty()) {
            throw new TilesetException("Bad Manifest: Tileset collection not present");
        }

        // The chosen id must also exist in the manifest's tileset map; a selector that names an
        // unknown id is rejected.
        TilesetDescriptor recommendedTilesetDescriptor = allAvailableTilesets.get(tilesetIdToUse);
        if (recommendedTilesetDescriptor == null) {
            throw new TilesetException("Bad manifest: Preferred tileset not present. Preferred Tileset: " + tilesetIdToUse);
        }

        // A PPI of 0 is treated as missing, like a null scale factor.
        if (recommendedTilesetDescriptor.getLegacyPPIScaleFactor() == null
                || recommendedTilesetDescriptor.getPpi() == 0) {
            throw new TilesetException("Failed to find legacyPPIScaleFactor/PPI for the tileset");
        }

        if (recommendedTilesetDescriptor.getDefaultVersion() == null) {
            throw new TilesetException("Mandatory defaultVersion field missing");
        }

        if (recommendedTilesetDescriptor.getCloudFrontURL() == null) {
            throw new TilesetException("Mandatory cloudFrontURL field missing");
        }

        // Traffic URL, traffic flag, asset version and dynamic URL are copied as they are, with no
        // check. The last argument is false here, whereas the placeholder passes true.
        Tileset tileset = new Tileset(tilesetIdToUse,
                binaryFormatVersion,
                recommendedTilesetDescriptor.getDefaultVersion(),
                recommendedTilesetDescriptor.getCloudFrontURL(),
                recommendedTilesetDescriptor.getLiveTrafficURL(),
                recommendedTilesetDescriptor.isLiveTrafficEnabled(),
                recommendedTilesetDescriptor.getAssetVersion(),
                recommendedTilesetDescriptor.getDynamicTileGenUrl(),
                recommendedTilesetDescriptor.getLegacyPPIScaleFactor(),
                recommendedTilesetDescriptor.getPpi(),
                false);
        return tileset;
    }

    /**
     * Retrieve the world tiles information stored in the resources that correspond to the
     * suggested device class.
     *
     * @return the tile set built from the resources
     */
    public Tileset  getTilesetFromResources() {
        // Builds a tileset only from resources named by device class, without any manifest.
        String deviceClass = VersioningHelper.getDeviceClass(getActivityContext().getPackageName(),mResources);

        MapsLog.debug(TAG, DEBUG, "Selecting tileset from default resources", "deviceClass",
                deviceClass);

        // getIdentifier returns 0 when no resource has the built name, so each lookup is turned
        // into a NotFoundException that names the missing key.
        try {
            // No device configuration: This is an application developer configuration error
            final int defaultVersionTextResource =
                    mResources.getResources().getIdentifier(
                            VersioningHelper.getWorldHeadersKey(deviceClass, "version"),
                            "string",getActivityContext().getPackageName());
            if (defaultVersionTextResource == 0) {
                throw new Resources.NotFoundException(VersioningHelper.getWorldHeadersKey(deviceClass, "version"));
            }
            final int ppiTextResource =
                    mResources.getResources().getIdentifier(
                            VersioningHelper.getWorldHeadersKey(deviceClass, "ppi"),
                            "integer",getActivityContext().getPackageName());
            if (ppiTextResource == 0) {
                throw new Resources.NotFoundException(VersioningHelper.getWorldHeadersKey(deviceClass, "ppi"));
            }
            final int legacyPPIScaleFactorTextResource =
                    mResources.getResources().getIdentifier(
                            VersioningHelper.getWorldHeadersKey(deviceClass, "legacyPPIScaleFactor"),
                            "string",getActivityContext().getPackageName());
            if (legacyPPIScaleFactorTextResource == 0) {
                throw new Resources.NotFoundException(VersioningHelper.getWorldHeadersKey(deviceClass,
                        "legacyPPIScaleFactor"));
            }

            final int tileBinaryFormatVersionResource =
                    mResources.getResources().getIdentifier(
                            VersioningHelper.getWorldHeadersKey(deviceClass, "tileFormatVersion"),
                            "integer",getActivityContext().getPackageName());
            if (tileBinaryFormatVersionResource == 0) {
                throw new Resources.NotFoundException(VersioningHelper.getWorldHeadersKey(deviceClass,
                        "tileFormatVersion"));
            }

            // Values are read only after all four identifiers are confirmed, so a partly
            // configured device class never produces a partly filled tileset.
            String version = mResources.getString(defaultVersionTextResource);
            int ppi = mResources.getInteger(ppiTextResource);
            String legacyPPIScaleFactor = mResources.getString(legacyPPIScaleFactorTextResource);
            int tileBinaryFormatVersion = mResources.getInteger(tileBinaryFormatVersionResource);
            String cloudFrontURL = mResources.getString(R.string.world_headers_dropURL);
            String liveTrafficURL = mResources.getString(R.string.world_headers_liveTrafficURL);
            boolean isLiveTrafficEnabled = mResources.getBoolean(R.string.world_headers_liveTrafficEnabled);
            String dynamicTileGenUrl = mResources.getString(R.string.world_headers_serverURL);

            // The version string fills three roles: tileset id, default version and asset version.
            Tileset tilesetToUse= new Tileset(version,
                    tileBinaryFormatVersion,
                    version,
                    cloudFrontURL,
                    liveTrafficURL,
                    isLiveTrafficEnabled,
                    version,
                    dynamicTileGenUrl,
                    legacyPPIScaleFactor,
                    ppi,
                    false);

            return tilesetToUse;
        } catch (Resources.NotFoundException aapt_error) {
            MapsLog.error(TAG, "Malformed World headers device class configuration. " +
                    "Expected version/ppi/legacyPPIScaleFactor. Aborting", aapt_error);
            // Logged and then rethrown, so callers must handle a device class with a bad
            // configuration.
            throw aapt_error;
        }
    }

    private void checkForAppUpdate(Manifest manifest)
    {
        // Each branch first dismisses the other state's dialog, so the update and end-of-life
        // dialogs never show together.
        switch(mAppVersionInspector.checkAppVersionStatus(manifest)) {
            case GOOD:
                MapsLog.debug(TAG, DEBUG, "App version is good");
                // A manifest that now reports the build as good removes any dialog a previous
                // manifest put up.
                dismissUpdateDialog();
                dismissEndOfLifeDialog();
                break;

            case UPDATE_REQUIRED:
                dismissEndOfLifeDialog();
                // With bypass on, only a short toast with the dialog title appears and the app
                // keeps running.
                if (bypassUpdateDialog()) {
                    dismissUpdateDialog();
                    Toast.makeText(getActivityContext(), R.string.update_dialog_title, Toast.LENGTH_SHORT).show();
                } else {
                    showUpdateDialog();
                }
                break;

            case END_OF_LIFE:
                dismissUpdateDialog();
                if (bypassUpdateDialog()) {
                    dismissEndOfLifeDialog();
                    Toast.makeText(getActivityContext(), R.string.update_dialog_eol_title, Toast.LENGTH_SHORT).show();
                } else {
                    showEndOfLifeDialog();
                }
                break;
        }
    }

    private void showUpdateDialog() {
        // Repeat calls while the dialog is showing do nothing, since the same check runs on every
        // manifest load.
        if (mUpdateDialog == null) {
            UpdateDialogObserver updateObserver = new UpdateDialogObserver();
            AlertDialog.Builder b = new AlertDialog.Builder(getActivityContext())
                    .setTitle(R.string.update_dialog_title)
                    .setIconAttribute(R.attr.maps_alert_icon)
                    .setNegativeButton(R.string.update_dialog_exit, updateObserver)
                    .setCancelable(false);

            String installerPackage = VersioningHelper.getInstallerPackage(getActivityContext());
            // The Update button is offered only when the installer package matches the configured
            // store package, because its handler opens that store's URI.
            if (mResources.getString(R.string.versioning_appstore_package).equals(installerPackage)) {
                b.setMessage(R.string.update_dialog_appstore_message);
                b.setPositiveButton(R.string.update_dialog_update, updateObserver);
            } else if (installerPackage == null && VersioningHelper.isSystemApp(getActivityContext())) {
                b.setMessage(R.string.update_dialog_system_message);
                // No positive button for system apps.
            } else {
                b.setMessage(R.string.update_dialog_general_message);
            }

            // Kept in the field so later checks can dismiss it and showUpdateDialog does not build
            // it twice.
            mUpdateDialog = b.create();
            mUpdateDialog.show();
        }
    }

    private void dismissUpdateDialog() {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
            // Cleared so that a later UPDATE_REQUIRED result builds and shows a new dialog.
            mUpdateDialog = null;
        }
    }

    private void showEndOfLifeDialog() {
        if (mEndOfLifeDialog == null) {
            // Offers only an exit button; the end-of-life case has no update path.
            mEndOfLifeDialog = new AlertDialog.Builder(getActivityContext())
                    .setTitle(R.string.update_dialog_eol_title)
                    .setIconAttribute(R.attr.maps_alert_icon)
                    .setMessage(R.string.update_dialog_eol_message)
                    .setNegativeButton(R.string.update_dialog_exit, new UpdateDialogObserver())
                    .setCancelable(false)
                    .create();

            mEndOfLifeDialog.show();
        }
    }

    private void dismissEndOfLifeDialog() {
        if (mEndOfLifeDialog != null) {
            mEndOfLifeDialog.dismiss();
            mEndOfLifeDialog = null;
        }
    }

    private boolean useOverride() {
        // A boolean resource that picks the external override file instead of the downloaded
        // manifest.
        return mResources.getBoolean(R.string.versioning_manifest_use_override);
    }

    private boolean bypassUpdateDialog() {
        boolean bypass = false;

        // Read on each check, so a new intent extra or a change to the preference takes effect on
        // the next manifest.
        Activity activity = Required.from(getActivityContext(), Activity.class);
        SharedPreferences settings = activity.getPreferences(Activity.MODE_PRIVATE);

        Boolean bypassIntent = getBypassFromIntent();
        // An intent extra takes priority and is saved, so a later launch without the extra keeps
        // the choice.
        if (bypassIntent != null) {
            // Store the new value in the preferences for persistence
            settings.edit().putBoolean("versioning.bypassUpdateDialog", bypassIntent.booleanValue()).apply();
            bypass = bypassIntent.booleanValue();
        } else if (settings.getBoolean("versioning.bypassUpdateDialog", false)
                || mResources.getBoolean(R.string.versioning_bypass_update_dialog)) {
            bypass = true;
        }

        return bypass;
    }

    /**
     * Reads the MapsAppActivity_BypassUpdateDialog extra from the activity intent.
     *
     * @return Boolean if an extra is included in the intent or null if no extra is set
     */
    private Boolean getBypassFromIntent() {
        Activity activity = Required.from(getActivityContext(), Activity.class);
        Bundle extras = activity.getIntent().getExtras();

        if (extras == null)
            return null;

        Object extra = extras.get("MapsAppActivity_BypassUpdateDialog");

        // Any extra that is not a Boolean, such as the string "true", counts as absent.
        return (extra instanceof Boolean) ? (Boolean)extra : null;
    }

    private File getOverrideFile() {
        // Passing null gives the app's top-level external files directory, where the override file
        // name from resources is looked up.
        File path = getApplicationContext().getExternalFilesDir(null);
        return new File(path, mResources.getString(R.string.versioning_manifest_override_file_name));
    }

    /**
     * One handler serves both dialogs; the update dialog also uses it for its positive button.
     */
    private class UpdateDialogObserver implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = Required.from(getActivityContext(), Activity.class);

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Opens the configured store URI and then finishes, so the outdated build does
                    // not keep running behind the store.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivityContext().
                            getString(R.string.versioning_appstore_intent_uri)));
                    activity.startActivity(intent);
                    activity.finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    // Both fields are cleared because this handler cannot tell which dialog was
                    // tapped; the activity finishes in either case.
                    mUpdateDialog = null;
                    mEndOfLifeDialog = null;
                    activity.finish();
                    break;
            }
        }
    }

}

/*
 * Builds a map's metadata from three sources in a fixed order: resource values, then a tileset
 * chosen by the versioning component, then optional JSON overrides. It holds world geometry,
 * camera limits, clear colour, server URLs, feature flags and the preload file tables. create() is
 * the only way to build an instance. It finishes by requiring that the dynamic server or the CDN
 * stays enabled. Afterwards, isFullyExtracted and isFullyScattered compare the file tables against
 * a data directory, and isCameraPositionValid checks a camera pose against worldSize and
 * maxCameraHeight.
 */
package com.amazon.geo.client.renderer.bootstrap;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.versions.Tileset;
import com.amazon.geo.client.maps.versions.VersioningComponent;
import com.amazon.geo.client.renderer.MapVersion;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDescriptor {

    // Constants
    private static final String TAG = MapsLog.getTag(MapDescriptor.class);
    /**
     * DEBUG is a constant true, so in create() the blank-URL checks that turn features off and the
     * final configuration log both always run.
     */
    private static final boolean DEBUG = true;

    // Extracted file component tags.
    private static final String FILE_SIZES = "fileSizes";
    /**
     * These JSON keys name objects that map each file name to an int. They are read only when
     * preloadSize is greater than zero. FILE_SIZES lists every file, while the offset and
     * compressed-size tables may omit data files.
     */
    private static final String FILE_OFFSET = "fileOffsets";
    private static final String FILE_COMPRESSED_SIZE = "fileCompressedSizes";

    // We use the client server configuration that's specified by MapsResources file.
    // However the server configuration can be overridden through the
    // world descriptor. The following tags are used to do that.

    /** URL of the dynamic server. */
    private static final String DYNAMIC_SERVER_URL = "serverURL";

    /** URL of the cache servers that serve the "drops". */
    private static final String CLOUDFRONT_URL = "dropURL";

    /** URL of the live traffic server */
    private static final String LIVETRAFFIC_URL = "liveTrafficURL";

    /** Version of the live traffic server */
    private static final String LIVETRAFFIC_VERSION = "liveTrafficVersion";

    /** Enable or disable use of dynamic server */
    private static final String ENABLE_DYNAMIC_SERVER_FOR_DROPS = "enableDynamicServerForDrops";

    /** Enable/disable live traffic overlay */
    private static final String LIVETRAFFIC_ENABLED = "liveTrafficEnabled";

    /** Enable/disable smoke testing */
    private static final String MAPS_ENABLE_SMOKE_TEST = "enableSmokeTest";

    /** Version string for smoke test map */
    private static final String MAPS_SMOKE_TEST_VERSION = "testVersion";

    /** Legacy PPI scaling factor */
    private static final String MAPS_LEGACY_PPI_SCALE_FACTOR = "legacy_ppi_scale_factor";

    /** Version of map to use */
    private static final String VERSION = "version";

    /** Whether tile cache should be cleared on start. */
    private static final String CLEAR_CACHE = "clear_cache";

    // Map metadata
    private String language;
    private String displayName;
    @NativeAccess
    private String zone;
    @NativeAccess
    private String legacyPPIScaleFactor;
    @NativeAccess
    private MapVersion version;
    /**
     * Initial camera position; create() replaces this default vector with a new one filled from
     * resources.
     */
    @NativeAccess
    private Vector3d cameraStart = new Vector3d();
    @NativeAccess
    private double originEasting;
    @NativeAccess
    private double originNorthing;
    /**
     * Side length of the square world in the same units as camera x and y; isCameraPositionValid
     * accepts x and y only within [0, worldSize].
     */
    @NativeAccess
    private float worldSize;
    @NativeAccess
    private float scaleFactor;
    /**
     * Inclusive upper bound on camera z used by isCameraPositionValid; it is read from resources
     * and never overridden by JSON.
     */
    private float maxCameraHeight;
    @NativeAccess
    private float clearColorR;
    @NativeAccess
    private float clearColorG;
    @NativeAccess
    private float clearColorB;
    /**
     * Copied from the chosen tileset in create().
     */
    @NativeAccess
    private boolean mDummyTileset;

    /**
     * Pixels per inch reported by the chosen tileset; JSON cannot override it.
     */
    private int actualPixelsPerInch;

    /**
     * Stays false unless the JSON carries a boolean "clear_cache".
     */
    private boolean clearTileCacheOnStart;
    
    /** Number of zipped bytes to download. */
    private int numBytesZipped;
    /** Number total of extracted bytes. */
    private int numBytesTotal;

    /** Enable Tile versioning. **/
    private boolean tileVersioningEnabled;

    /** Smoke Testing related (deprecated)*/
    @NativeAccess
    private boolean smokeTestEnabled;
    @NativeAccess
    private String smokeTestVersion;

    /** CDN/Dynamic server related */
    private String dynamicTileGeneratorURL;
    /**
     * Each of these URLs starts from the tileset and may be replaced by the JSON. A blank value
     * turns off the matching enabled flag.
     */
    private String dropURL;
    private String liveTrafficURL;
    private String tileSetIdentifier;
    
    /** Tile binary file format version */
    @NativeAccess
    private int tileBinaryFormatVersion;

    // Feature Support
    private String liveTrafficVersion;
    /**
     * After create() returns, at least one of dynamicServerEnabled and cdnEnabled is true, or
     * create() throws instead.
     */
    @NativeAccess
    private boolean dynamicServerEnabled;
    @NativeAccess
    private boolean cdnEnabled;
    @NativeAccess
    private boolean liveTrafficEnabled;

    /** Contiguous number of bytes beginning from byte 0 of the map pack
         to download before extracting. */
    private int preloadSize;

    /** Sizes for each file in map. */
    private HashMap<String, Integer> fileSizes = new HashMap<String, Integer>();

    /** Files to be downloaded as part of the preload. */
    private List<PreloadFile> preloadFiles = new ArrayList<PreloadFile>();

    /**
     * Assets File Descriptor Input Stream to enable loading maps from assets.
     */

    private InputStream mPreloadMapFileInputStream;

    /**
     * Returns false at the first fileSizes entry whose file under dataDir is missing or has a
     * length other than the recorded size; it returns true otherwise, including when the map is
     * empty. For example, an entry "a.burst" to 1024 with a 1000-byte file on disk gives false.
     */
    public boolean isFullyExtracted(String dataDir) {
        for (Map.Entry<String, Integer> entry : fileSizes.entrySet()) {
            String fileName = entry.getKey();
            int fileSize = entry.getValue();

            // The path is plain concatenation of dataDir, "/" and the key taken from the JSON
            // table, with no normalisation.
            File tempFile = new File(dataDir + "/" + fileName);
            if (!tempFile.exists()) {
                MapsLog.warn("Map Descriptor",
                        "File [" + tempFile.getAbsolutePath() + "] does not exist -- extraction required");
                return false;
            }

            // The long from length() is compared with the int size after widening; the exists()
            // check above ensures a zero length here means a real empty file.
            if (tempFile.length() != fileSize) {
                MapsLog.warn("Map Descriptor", "File [" + tempFile.getAbsolutePath()
                        + "] size on disk [" + tempFile.length() + "] not equal to required size [" + fileSize
                        + "] -- extraction required");
                return false;
            }
        }

        MapsLog.info("Map Descriptor", "All files for map found in cache, no extraction necessary");
        return true;
    }

    /**
     * True only when every preload file reports no gz bytes left to download under dataDir; an
     * empty preload list gives true.
     */
    public boolean isFullyScattered(String dataDir) {
    	for (PreloadFile preloadFile : preloadFiles) {
    		if (preloadFile.gzBytesNeededToDownload(dataDir) > 0) {
    			MapsLog.warn(TAG, "GZ file [" + preloadFile + "] does not "
    					+ "exist -- preload not downloaded or not scattered");
    			return false;
    		}
    	}
		return true;
	}

    /** Validates the provided position and pose parameters. */
    public boolean isCameraPositionValid(double x, double y, double z, double roll, double pitch) {
        // NaN must be rejected first because every comparison with NaN is false, so the range
        // tests below would let a NaN through.
        if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z) || Double.isNaN(roll)
                || Double.isNaN(pitch)) {
            MapsLog.wtf(TAG, "isCameraPositionValid() failed: a value is NaN.");
            return false;
        }

        // Roll is checked only here and in the NaN test; it has no range bound.
        if (Double.isInfinite(x) || Double.isInfinite(y) || Double.isInfinite(z)
                || Double.isInfinite(roll) || Double.isInfinite(pitch)) {
            MapsLog.wtf(TAG, "isCameraPositionValid() failed: a value is infinite.");
            return false;
        }

        // Bounds are inclusive: with worldSize 1000, x = 1000 passes but 1000.5 fails.
        if (x < 0 || x > worldSize || y < 0 || y > worldSize) {
            MapsLog.wtf(TAG, "isCameraPositionValid() failed: (x,y) is invalid = (" + x + ", " + y + ")");
            return false;
        }

        // z may be exactly 0 or exactly maxCameraHeight.
        if (z < 0 || z > maxCameraHeight) {
            MapsLog.wtf(TAG, "isCameraPositionValid() failed: z is invalid = " + z);
            return false;
        }

        // Pitch must lie within [-PI/2, PI/2] (bounds rounded to float precision).
        if (pitch < -(float) (Math.PI / 2) || pitch > (float) (Math.PI / 2)) {
            MapsLog.wtf(TAG, "isCameraPositionValid() failed: pitch is invalid = " + pitch);
            return false;
        }

        // All checks passed: finite values, x and y inside the world square, z within [0,
        // maxCameraHeight], and pitch within about ±PI/2.
        return true;
    }

    /**
     * Returns the info of the map represented by this, in a nicely formatted
     * string.
     */
    @Override
    public String toString() {
        // The "length" label prints worldSize; URLs, feature flags and clear colour are left out
        // of this dump.
        String metaMsg = "[length: " + worldSize + "]\n";
        metaMsg += "[origin-easting: " + originEasting + "]\n";
        metaMsg += "[origin-northing: " + originNorthing + "]\n";
        metaMsg += "[scale-factor: " + scaleFactor + "]\n";
        metaMsg += "[preload-size: " + preloadSize + "]\n";
        metaMsg += "[version: " + version + "]\n";
        metaMsg += "[camera-initial: " + cameraStart + "]\n";
        metaMsg += "[bytes-zipped: " + numBytesZipped + "]\n";
        metaMsg += "[bytes-total: " + numBytesTotal + "]\n";
        metaMsg += "[file-sizes: " + fileSizes + "]\n";
        metaMsg += "[preload-files: " + preloadFiles + "]\n";
        metaMsg += "[camera-max-height: " + maxCameraHeight + "]\n";
        metaMsg += "[tileBinaryFormatVersion: " + tileBinaryFormatVersion + "]\n"; 
        metaMsg += "[legacyScalePPIFactor: " + legacyPPIScaleFactor + "]\n";
        return metaMsg;
    }

    /********************
     * Getters.
     ********************/
    public String getZone() {
        return zone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLanguage() {
        return language;
    }

    public String getLegacyPPIScaleFactor() {
        return legacyPPIScaleFactor;
    }

    /**
     * An empty string when the tileset gave a blank URL, unless the JSON supplies "serverURL",
     * which is stored as given.
     */
    public String getDynamicTileGeneratorURL() {
        return dynamicTileGeneratorURL;
    }

    public String getDropURL() {
        return dropURL;
    }

    public String getLiveTrafficURL() {
        return liveTrafficURL;
    }

    public String getLiveTrafficVersion() {
        return liveTrafficVersion;
    }

    public int getPreloadSize() {
        return preloadSize;
    }

    public int getNumBytesZipped() {
        return numBytesZipped;
    }
    
    public int getNumBytesTotal() {
        return numBytesTotal;
    }

    /**
     * Returns the internal map itself, so caller edits change what isFullyExtracted checks.
     */
    public HashMap<String, Integer> getFileSizes() {
        return fileSizes;
    }

    /**
     * Returns the internal list itself; isFullyScattered walks this same list.
     */
    public List<PreloadFile> getPreloadFiles() {
        return preloadFiles;
    }

    public MapVersion getVersion() {
        return version;
    }

    public boolean isDynamicServerEnabled() {
        return dynamicServerEnabled;
    }

    public boolean isCdnForDropsEnabled() {
        return cdnEnabled;
    }

    public boolean isLiveTrafficEnabled() {
        return liveTrafficEnabled;
    }

    public boolean getSmokeTestEnabled() {
        return smokeTestEnabled;
    }

    /**
     * May be null when smoke testing is off in resources and the JSON has no "testVersion".
     */
    public String getSmokeTestVersion() {
        return smokeTestVersion;
    }

    public boolean getTileVersioningEnabled() {
        return tileVersioningEnabled;
    }

    public String getTileSetId() {
        return this.tileSetIdentifier;
    }
    
    public float getWorldSize() {
        return worldSize;
    }

    public double getOriginEasting() {
        return originEasting;
    }

    public double getOriginNorthing() {
        return originNorthing;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Returns the internal vector, so changing its components changes the stored start position.
     */
    public Vector3d getCameraStart() {
        return cameraStart;
    }

    public float getClearColorR() {
        return clearColorR;
    }

    public float getClearColorG() {
        return clearColorG;
    }

    public float getClearColorB() {
        return clearColorB;
    }

    public float getMaxCameraHeight() {
        return maxCameraHeight;
    }

    /**
     * Null until setPreloadMapInputStream is called; this class only stores the stream and never
     * reads or closes it.
     */
    InputStream getPreloadMapInputStream() {
        return mPreloadMapFileInputStream;
    }

    public void setPreloadMapInputStream(InputStream preloadMapInputStream) {
        this.mPreloadMapFileInputStream = preloadMapInputStream;
    }

    /**
     * Mirrors the JSON "clear_cache" flag, and is false when there is no JSON or no such key.
     */
    public boolean canClearTileCacheOnStart() {
        return this.clearTileCacheOnStart;
    }

    public int getActualPPIForTileset() {
        return actualPixelsPerInch;
    }
    
    public int getTileBinaryFormatVersion() {
        return tileBinaryFormatVersion;
    }

    public boolean isDummyTileset() {
        return mDummyTileset;
    }

    /********************
     * Static method to create a map descriptor object.
     ********************/
    public static MapDescriptor create(Locale locale, String mapConfigurationJSON, MapsResources mapsResources,
            VersioningComponent versioningComponent) {
        // Later steps overwrite earlier ones: resource values, then tileset values, then blank-URL
        // checks, then JSON keys, then the final server check. Moving a step changes which source
        // wins.
        MapDescriptor mapDescriptor = new MapDescriptor();
        // get Language and set in the mapDescriptor
        mapDescriptor.language = locale.getLanguage();

        // These string resource ids are read through typed accessors to give the world origin,
        // size, scale and zone.
        mapDescriptor.worldSize = mapsResources.getFloat(R.string.world_headers_length);
        mapDescriptor.originEasting = mapsResources.getDouble(R.string.world_headers_origin_easting);
        mapDescriptor.originNorthing = mapsResources.getDouble(R.string.world_headers_origin_northing);
        mapDescriptor.scaleFactor = mapsResources.getFloat(R.string.world_headers_scale_factor);
        mapDescriptor.zone = mapsResources.getString(R.string.world_headers_zone);
        mapDescriptor.displayName = mapsResources.getString(R.string.world_headers_name);
        mapDescriptor.cameraStart = new Vector3d();
        mapDescriptor.cameraStart.x = mapsResources
                .getDouble(R.string.world_headers_cameraInitialPosition_x);
        mapDescriptor.cameraStart.y = mapsResources
                .getDouble(R.string.world_headers_cameraInitialPosition_y);
        mapDescriptor.cameraStart.z = mapsResources
                .getDouble(R.string.world_headers_cameraInitialPosition_z);
        mapDescriptor.maxCameraHeight = mapsResources.getFloat(R.string.world_headers_maxCameraHeight);
        mapDescriptor.clearColorR = mapsResources.getFloat(R.string.world_headers_clearcolor_R);
        mapDescriptor.clearColorG = mapsResources.getFloat(R.string.world_headers_clearcolor_G);
        mapDescriptor.clearColorB = mapsResources.getFloat(R.string.world_headers_clearcolor_B);
        // preloadSize decides later whether the JSON file tables are read at all; the two byte
        // counts are only stored for the getters and toString.
        mapDescriptor.preloadSize = mapsResources.getInteger(R.integer.world_headers_preloadSize);
        mapDescriptor.numBytesZipped = mapsResources
                .getInteger(R.integer.world_headers_preloadSize_bytesZipped);
        mapDescriptor.numBytesTotal = mapsResources
                .getInteger(R.integer.world_headers_preloadSize_bytesTotal);

        // Smoke testing is deprecated in favour of tile versioning.
        boolean isTileVersioningEnabled = mapsResources
                .getBoolean(R.string.world_headers_tile_versioning_enabled);
        // The resource smoke-test flag is kept only when a non-blank version string is present.
        // For example, enabled with a version of "   " ends up disabled.
        mapDescriptor.smokeTestEnabled = mapsResources.getBoolean(R.string.world_headers_smokeTestEnabled);
        if (mapDescriptor.smokeTestEnabled) {
            mapDescriptor.smokeTestVersion = mapsResources.getString(R.string.world_headers_smokeTestVersion);
            if ((mapDescriptor.smokeTestVersion == null) || mapDescriptor.smokeTestVersion.trim().isEmpty()) {
                mapDescriptor.smokeTestEnabled = false;
            }
        }

        // With versioning on and smoke test off, the recommended tileset is used and
        // tileVersioningEnabled is true. Any other mix, such as versioning on with smoke test on,
        // uses the resources tileset and sets tileVersioningEnabled to false.
        Tileset tileset;
        // Always use Tile Versioning when TV is enabled, and SmokeTestEnabled is false.
        if (isTileVersioningEnabled && !mapDescriptor.smokeTestEnabled) {
            tileset = versioningComponent.getRecommendedTileset();
            mapDescriptor.tileVersioningEnabled = true;
        } else {
            // This warning is logged on every path through this branch, including when versioning
            // is simply off and no smoke test is set.
            MapsLog.warn(TAG, true, "smoke test enabling is deprecated");
            tileset = versioningComponent.getTilesetFromResources();
            mapDescriptor.tileVersioningEnabled = false;
        }

        // Both server flags start as true here; the blank-URL checks and the JSON keys below may
        // turn them off.
        mapDescriptor.mDummyTileset =tileset.isDummyTileset();
        mapDescriptor.tileSetIdentifier = tileset.getTileSetId();
        // The tileset's default tile version is used unless the JSON "version" key replaces it
        // later.
        mapDescriptor.version = MapVersion.fromString(tileset.getDefaultTileVersion());
        mapDescriptor.dynamicTileGeneratorURL = tileset.getDynamicServerURL();
        mapDescriptor.dynamicServerEnabled = true;
        mapDescriptor.dropURL = tileset.getCloudFrontURL();
        mapDescriptor.cdnEnabled = true;
        mapDescriptor.legacyPPIScaleFactor = tileset.getLegacyPPIScaleFactor();
        mapDescriptor.actualPixelsPerInch = tileset.getActualPPIForTileset();
        mapDescriptor.tileBinaryFormatVersion = tileset.getTileBinaryFormatVersion();

        // The tileset provides Live Traffic URL. But the resources definition can override it.
        mapDescriptor.liveTrafficURL = tileset.getLiveTrafficURL();
        // The resource override wins only when it is non-null and non-empty. A whitespace-only
        // value still replaces the tileset URL, and the DEBUG check below then turns traffic off.
        String liveTrafficURL = mapsResources.getString(R.string.traffic_overriding_server_url);
        if (liveTrafficURL != null && !liveTrafficURL.isEmpty()) {
            mapDescriptor.liveTrafficURL = liveTrafficURL;
        }

        mapDescriptor.liveTrafficEnabled = tileset.isLiveTrafficEnabled();
        // Traffic version comes from resources, not the tileset; only a non-blank JSON value
        // replaces it.
        mapDescriptor.liveTrafficVersion = mapsResources
                .getString(R.string.world_headers_liveTrafficVersion);

        // A null or blank URL turns off its feature. Only the dynamic server URL is also reset to
        // "", so later logging and the getter never see null for it.
        if (DEBUG) {
            if ((mapDescriptor.dropURL == null) || mapDescriptor.dropURL.trim().isEmpty()) {
                mapDescriptor.cdnEnabled = false;
            }

            if ((mapDescriptor.liveTrafficURL == null) || mapDescriptor.liveTrafficURL.trim().isEmpty()) {
                mapDescriptor.liveTrafficEnabled = false;
            }

            if ((mapDescriptor.dynamicTileGeneratorURL == null)
                    || mapDescriptor.dynamicTileGeneratorURL.trim().isEmpty()) {
                mapDescriptor.dynamicServerEnabled = false;
                mapDescriptor.dynamicTileGeneratorURL = "";
            }
        }

        // Each key is read in its own try, so a missing key or a value of the wrong type leaves
        // the earlier value in place. Only the preload tables below can make the whole parse fail.
        if (mapConfigurationJSON != null) {
            try {
                JSONObject worldDescriptor = new JSONObject(mapConfigurationJSON);
                try {
                    mapDescriptor.legacyPPIScaleFactor = worldDescriptor.getString(MAPS_LEGACY_PPI_SCALE_FACTOR);
                } catch (JSONException ignored) {
                }

                try {
                    // The tileset was already chosen above, so JSON smoke-test keys change only
                    // the stored flag and version, not which tileset is used.
                    mapDescriptor.smokeTestEnabled = worldDescriptor.getBoolean(MAPS_ENABLE_SMOKE_TEST);
                } catch (JSONException ignored) {
                }

                try {
                    mapDescriptor.smokeTestVersion = worldDescriptor.getString(MAPS_SMOKE_TEST_VERSION);
                    // The flag is read before the version, so a blank "testVersion" turns smoke
                    // testing off even when "enableSmokeTest" is true.
                    if (mapDescriptor.smokeTestVersion.trim().isEmpty()) {
                        mapDescriptor.smokeTestEnabled = false;
                    }
                } catch (JSONException ignored) {
                    MapsLog.warn(TAG, true, "Did not find enableSmokeTest in JSON. "
                            + "Default map parameters will be used");
                }

                try {
                    // This flag is read before "serverURL", so a blank URL in the JSON still turns
                    // the dynamic server off even if this flag is true.
                    mapDescriptor.dynamicServerEnabled = worldDescriptor
                            .getBoolean(ENABLE_DYNAMIC_SERVER_FOR_DROPS);
                } catch (JSONException ignored) {
                }

                try {
                    String dynamicServerURL = worldDescriptor.getString(DYNAMIC_SERVER_URL);
                    // A blank URL turns the server off but is still stored exactly as given,
                    // spaces included.
                    if (dynamicServerURL.trim().isEmpty()) {
                        mapDescriptor.dynamicServerEnabled = false;
                    }

                    mapDescriptor.dynamicTileGeneratorURL = dynamicServerURL;
                } catch (JSONException e) {
                    MapsLog.info(TAG, "No dynamic tile generator URL specified in JSON. "
                            + "Default map parameters will be used", "key", DYNAMIC_SERVER_URL);
                }

                try {
                    String dropURL = worldDescriptor.getString(CLOUDFRONT_URL);
                    // The CDN gets the same rule: a blank "dropURL" turns cdnEnabled off, yet the
                    // blank value is still stored.
                    if (dropURL.trim().isEmpty()) {
                        mapDescriptor.cdnEnabled = false;
                    }

                    mapDescriptor.dropURL = dropURL;
                } catch (JSONException e) {
                    MapsLog.warn(TAG, "No drop URL specified in JSON: Default map parameters will be used.");
                }

                try {
                    mapDescriptor.liveTrafficEnabled = worldDescriptor.getBoolean(LIVETRAFFIC_ENABLED);
                } catch (JSONException e) {
                    MapsLog.warn(TAG,
                            "No live traffic enabled specified in JSON: Default map parameters will be used.");
                }

                try {
                    String liveTrafficURL2 = worldDescriptor.getString(LIVETRAFFIC_URL);
                    // A blank traffic URL turns traffic off even when "liveTrafficEnabled" was
                    // true, because the flag is read first.
                    if (liveTrafficURL2.trim().isEmpty()) {
                        mapDescriptor.liveTrafficEnabled = false;
                    }

                    mapDescriptor.liveTrafficURL = liveTrafficURL2;
                } catch (JSONException e) {
                    MapsLog.warn(TAG, "No live traffic URL specified in JSON: Default map parameters will be used.");
                }

                try {
                    String liveTrafficVersion = worldDescriptor.getString(LIVETRAFFIC_VERSION);
                    // Unlike the URLs, a blank version is ignored and the earlier resource value
                    // is kept.
                    if (!liveTrafficVersion.trim().isEmpty()) {
                        mapDescriptor.liveTrafficVersion = liveTrafficVersion;
                    } else {
                        MapsLog.warn(TAG,
                                "Invalid live traffic version specified in JSON: Default map parameters will be used.");
                    }
                } catch (JSONException e) {
                    MapsLog.warn(TAG,
                            "No live traffic version specified in JSON: Default map parameters will be used.");
                }

                try {
                    mapDescriptor.clearTileCacheOnStart = worldDescriptor.getBoolean(CLEAR_CACHE);
                } catch (JSONException ignored) {
                    MapsLog.debug(TAG, "Not clearing tile cache.");
                }

                try {
                    // MapVersion.fromString parses the JSON string; a missing key keeps the
                    // tileset's default version.
                    mapDescriptor.version = MapVersion.fromString(worldDescriptor.getString(VERSION));
                } catch (JSONException ignored) {
                    MapsLog.debug(TAG, "No version specified in JSON; default version will be used.");
                }

                // When preloadSize is above zero, fresh collections replace the defaults. All
                // three tables are then required, since getJSONObject here sits outside a per-key
                // try, so a missing table ends up in the outer catch.
                if (mapDescriptor.preloadSize > 0) {
                    mapDescriptor.preloadFiles = new ArrayList<PreloadFile>();
                    mapDescriptor.fileSizes = new HashMap<String, Integer>();

                    JSONObject fileSizes = worldDescriptor.getJSONObject(FILE_SIZES);
                    JSONObject fileOffsets = worldDescriptor.getJSONObject(FILE_OFFSET);
                    JSONObject fileCompressedSizes = worldDescriptor.getJSONObject(FILE_COMPRESSED_SIZE);

                    Iterator<String> it = fileSizes.keys();
                    while (it.hasNext()) {
                        String filename = it.next();
                        // bz files take the size of their matching burst file
                        int fileSize;
                        // A name ending in "bz" takes the size of its "burst" twin. For example,
                        // "foo.bz" becomes "foo." plus "burst", giving "foo.burst". If that twin
                        // key is absent, getInt throws.
                        if (filename.endsWith("bz")) {
                            String burst = filename.substring(0, filename.length() - 2) + "burst";
                            fileSize = fileSizes.getInt(burst);
                        } else {
                            fileSize = fileSizes.getInt(filename);
                        }
                        // Data files will not have an entry in fileOffsets or
                        // fileCompressedSizes.
                        int fileOffset = fileOffsets.optInt(filename, -1);
                        int compressedFileSize = fileCompressedSizes.optInt(filename, -1);

                        String gzFilename = filename + ".gz";
                        // A preload entry is named after the file plus ".gz". If the offset is
                        // present but the compressed size is absent, the entry gets a compressed
                        // size of -1.
                        if (fileOffset >= 0) {
                            PreloadFile preloadFile = new PreloadFile(gzFilename, fileOffset,
                                    compressedFileSize, fileSize);
                            mapDescriptor.preloadFiles.add(preloadFile);
                        }

                        // Just add in the extracted file name and size.
                        mapDescriptor.fileSizes.put(filename, fileSize);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing preload table surfaces as an unchecked exception,
                // and the partly built descriptor is dropped.
                throw new RuntimeException(e);
            }
        }

        if (DEBUG) {
            MapsLog.debug(TAG, true, "MapDescriptor server configuration initialized", "dynamicServer",
                    mapDescriptor.dynamicTileGeneratorURL, "dynamicServerEnabled",
                    mapDescriptor.dynamicServerEnabled, "dropUrl/CDN", mapDescriptor.dropURL,
                    "dropURL/CDN enabled", mapDescriptor.cdnEnabled, "liveTrafficVersion",
                    mapDescriptor.liveTrafficVersion, "liveTrafficUrl", mapDescriptor.liveTrafficURL,
                    "liveTrafficURL enabled", mapDescriptor.liveTrafficEnabled, "smokeTestVersion",
                    mapDescriptor.smokeTestVersion, "smokeTestEnabled", mapDescriptor.smokeTestEnabled,
                    "version", mapDescriptor.version.toString(), "tilesetId", mapDescriptor.getTileSetId());
        }

        // An example that throws: the tileset gives a blank drop URL, turning the CDN off, and the
        // JSON sets "serverURL" to "", turning the dynamic server off.
        if (!mapDescriptor.dynamicServerEnabled && !mapDescriptor.cdnEnabled) {
            throw new IllegalStateException("Neither dynamicServer nor the Drop URL (CDN) are enabled. "
                    + "Please enable atleast one of them");
        }

        return mapDescriptor;
    }

    /**
     * Field initializers supply empty fileSizes and preloadFiles, so the check methods return true
     * when preloadSize is zero or no JSON is given.
     */
    private MapDescriptor() {
        // Instances are only built through create().
    }
}

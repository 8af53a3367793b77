package com.amazon.geo.client.maps.versions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Builds local versioning file paths and manifest URLs from map resources and the stored device
 * stage, and offers static helpers for device class and install details.
 */
public class VersioningHelper {

    private static final String TAG = MapsLog.getTag(VersioningHelper.class);

    private static final boolean DEBUG = true;

    private static final String DEFAULT_DEVICE_IDENTIFIER = "default";

    private final String mAndroidRootDirectory;

    private final MapsResources mMapResources;

    private final VersioningSharedPreferencesManager mSharedPreferences;

    private final int[] mSupportedTileBinaryFormatVersions;

    public VersioningHelper(
            final String localManifestDirectory,
            final MapsResources mapResources,
            final VersioningSharedPreferencesManager preferenceManager) {
        // Joined to file names with no separator added, so this directory string must already end
        // with one.
        mAndroidRootDirectory = localManifestDirectory;
        mMapResources = mapResources;
        mSharedPreferences = preferenceManager;
        // Read once here. The getter hands out this same array, so a caller that writes into it
        // changes what every later caller sees.
        mSupportedTileBinaryFormatVersions =
                mapResources.getResources().getIntArray(R.array.world_headers_supportedTileFormatVersions);
    }

    public String getLocalManifestFileName() {
        return mAndroidRootDirectory
                + mMapResources.getString(R.string.versioning_manifest_local_name);
    }

    public String getDownloadSwapFileName() {
        return mAndroidRootDirectory
                + mMapResources.getString(R.string.versioning_manifest_swap_file_name);
    }

    /**
     * Returns the internal array, not a copy.
     */
    public int[] getSupportedTileBinaryFormatVersions() {
        return mSupportedTileBinaryFormatVersions;
    }

    /**
     * This is simple method to create the value of the key for world_headers.xml. Apart from the
     * scheme, it takes a string which will in most cases be the deviceIdentifier and a postfix keyname
     * which will be used to determine which config to ge. If keyName is null then the base key will be
     * returned which will return the string containing deviceClass as its value
     *
     * @param deviceIdentifier the identifier part of the key
     * @param keyName optional postfix of the key, may be null
     * @return the world headers key
     */
    public static String getWorldHeadersKey(final String deviceIdentifier, final String keyName) {

        // For example, ("abc123", "tiles") gives "world_headers_abc123_tiles" and ("abc123", null)
        // gives "world_headers_abc123". A null deviceIdentifier is appended as the text "null".
        final StringBuilder sb = new StringBuilder();
        sb.append("world_headers_").append(deviceIdentifier);
        if (keyName != null) {
            sb.append("_" + keyName);
        }

        return sb.toString();
    }

    /**
     * Builds the device identifier from the manufacturer and device name and uses it to find the
     * device class in the world headers resources. If no entry exists for the device identifier, the
     * entry for {@link #DEFAULT_DEVICE_IDENTIFIER} is used instead.
     *
     * Non-DeviceSpecific params will not change across device identifiers, so it is safe to use this
     * to get device independent data
     *
     * @param packageNameForResources package in which the resource identifiers are looked up
     * @param mapResources resources to read the device class from
     * @return the device class
     */
    public static String getDeviceClass(
            final String packageNameForResources, final MapsResources mapResources) {

        // This will be the final device identifier
        final StringBuilder deviceIdentifierSB =
                new StringBuilder(Build.MANUFACTURER).append(Build.DEVICE);
        // Every run of characters other than ASCII letters and digits is dropped, so "Ab-c" plus
        // "x_1 2" becomes "Abcx12". Manufacturer and device are joined with no separator.
        final String deviceIdentifier = deviceIdentifierSB.toString().replaceAll("[^a-zA-Z0-9]+", "");
        MapsLog.info(
                TAG,
                "The Device Identifier that will be used to determine device class",
                "deviceIdentifier",
                deviceIdentifier);

        // Try getting the device class. This will return 0 if deviceSpecificWorldHeaderKey isn't
        // found.
        // packageNameForResources is the current package, in case we're being called from a library.
        final int deviceClassKey =
                mapResources.getResources().getIdentifier(
                        getWorldHeadersKey(deviceIdentifier, null), "string", packageNameForResources);

        // getIdentifier returns 0 when no resource has that name, so 0 means this device has no
        // entry of its own.
        final String deviceClass;
        if (deviceClassKey == 0) {
            MapsLog.warn(
                    TAG, DEBUG, "DeviceClass not found for deviceIdentifier - " + deviceIdentifier);
            // There is no further fallback, so the "default" entry has to exist in the resources.
            deviceClass =
                    mapResources.getString(mapResources.getResources().getIdentifier(
                            getWorldHeadersKey(DEFAULT_DEVICE_IDENTIFIER, null), "string",
                            packageNameForResources));
            MapsLog.info(TAG, "Default DeviceClass is being used.", "deviceClass", deviceClass);
        } else {
            deviceClass = mapResources.getString(deviceClassKey);
        }

        MapsLog.info(
                TAG,
                "Device class identified",
                "deviceIdentifier",
                deviceIdentifier,
                "dervied deviceClass from worldHeaders",
                deviceClass);
        return deviceClass;
    }

    /**
     * Returns the stage info URL for the current device.
     *
     * @return String which contains the URL pointing to the staging information for current device
     */
    public String getStageInfoURLForDevice() {
        // The serial is appended directly, so the prefix resource must supply any separator or
        // query key.
        return mMapResources.getString(R.string.versioning_stage_info_url_prefix) + Build.SERIAL;
    }

    /**
     * Gives the appropriate URL for the manifest based on the device stage
     *
     * @return String for the manifest file of appropriate stage
     */
    public String getManifestUrlForStage() {
        // grab the shared preference for device_stage
        final String deviceStage = mSharedPreferences.getStageInfoWithDefault();
        // With no stored stage this resolves to the "prod" URL, the same one
        // getManifestUrlForDefaultStage builds.
        final String manifestURL =
                mMapResources.getString(R.string.versioning_delivery_manifest_url_prefix) + deviceStage;

        return manifestURL;
    }

    /**
     * Gives the default URL for the prod manifest
     *
     * @return String for the manifest file of the prod stage
     */
    public String getManifestUrlForDefaultStage() {
        final String manifestURL =
                mMapResources.getString(R.string.versioning_delivery_manifest_url_prefix)
                        + VersioningSharedPreferencesManager.SHARED_PREF_DEFAULT_DEVICE_STAGE;

        return manifestURL;
    }

    /**
     * This method determines if the application is installed as part of a system image.
     *
     * @param context - needed to get package manager and package name
     * @return true if it is a system app
     */
    public static boolean isSystemApp(final Context context) {
        // Returns false, after logging, if the package manager does not know this package.
        final String packageName = context.getPackageName();
        ApplicationInfo appInfo;
        // ask package manager to get the package info.
        try {
            appInfo =
                    context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
        } catch (final PackageManager.NameNotFoundException e) {
            MapsLog.debug(TAG, "Package name: " + packageName + " not found in package manager", e);
            return false;
        }

        // Tests only the FLAG_SYSTEM bit of the application flags.
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * This method to locate the package name with which the application was installed
     *
     * @param context context is needed to retrieved package manager and the package name
     * @return The package name of the application that installed us, such as
     *         "com.android.vending" (the Google Play app).
     */
    public static String getInstallerPackage(final Context context) {
        final String packageName = context.getPackageName();

        final PackageManager pm = context.getPackageManager();

        // May be null, for example when no installer was recorded for the package. Callers must
        // handle that.
        final String installerPackageName = pm.getInstallerPackageName(packageName);

        return installerPackageName;
    }
}

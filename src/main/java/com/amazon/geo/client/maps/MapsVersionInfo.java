package com.amazon.geo.client.maps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Reads all version data once, in the constructor, and stores it in final fields.
 */
public class MapsVersionInfo implements VersionInfo {
    public static final String TAG = MapsLog.getTag(MapsVersionInfo.class);
    public static final String RAWRES_GIT_TAG = "git_tag";
    public static final String RAWRES_GIT_BRANCH = "git_branch";
    public static final String RAWRES_GIT_HEAD = "git_head";

    @Override
    public void logVersion(int priority) {
        // Logs all five values on one line; missing git values appear as "unknown".
        MapsLog.println(priority, TAG, "Maps version: name: '" + mName + "', code: '" + mCode + "', tag: '" + mTag + "', branch: '" + mBranch + "', ref: '" + mHead + "'");
    }

    /**
     * Retrieve the name of this version of Amazon Maps, taken from the package's versionName.
     */
    @Override
    public String getName() {
        return mName;
    }

    /**
     * Retrieve the code of this version of Amazon Maps, taken from the package's versionCode.
     */
    @Override
    public int getCode() {
        return mCode;
    }

    /**
     * Retrieve the git tag of this version.
     */
    @Override
    public String getGitTag() {
        return mTag;
    }

    /**
     * Retrieve the git branch name of this version.
     */
    @Override
    public String getGitBranch() {
        return mBranch;
    }

    /**
     * Retrieve the git head ref of this version.
     */
    @Override
    public String getGitHead() {
        return mHead;
    }

    @Override
    public String toString() {
        // Returns the package versionName, or "" when the package has none.
        return getName();
    }

    /**
     * Returns true if this is an engineering build.
     */
    @Override
    public boolean isDebug() {
        return mIsDebug;
    }

    private final String mName;
    private final int mCode;
    private final String mTag;
    private final String mBranch;
    private final String mHead;
    private final boolean mIsDebug;

    /**
     * Retrieve an optional string resource.
     * @param context a context with access to read the resource from
     * @param resourceName name of the string resource to load
     * @param defaultValue string to use if the resource is not available
     * @return the string value for resourceName or defaultValue
     */
    private static String getOptionalStringResource(Context context, String resourceName, String defaultValue) {
        int id = getOptionalStringResourceId(resourceName);
        // -1 marks a failed lookup; any other id is passed to context.getString.
        return (-1 != id) ? context.getString(id) : defaultValue;
    }

    /**
     * Retrieve an optional string resource's integer ID, or -1 if it is not available.
     * @param resourceName the name of the resource to get an ID for
     */
    private static int getOptionalStringResourceId(String resourceName) {
        int resourceId = -1;
        try {
            // Looks up a field of the generated R.string class by name. getInt(null) works because
            // the field is static. A missing field is expected and only logged at debug level. The
            // other failures log a warning, and all of them return -1.
            resourceId = com.amazon.geo.client.maps.common.R.string.class.getField(resourceName).getInt(null);
        } catch (NoSuchFieldException e) {
            MapsLog.debug(TAG, String.format("Optional raw resource \"%s\" was not available.", resourceName));
        } catch (IllegalArgumentException e) {
            MapsLog.warn(TAG, String.format("IllegalArgumentException accessing optional raw resource \"%s\".", resourceName), e);
        } catch (IllegalAccessException e) {
            MapsLog.warn(TAG, String.format("IllegalAccessException accessing raw resource \"%s\".", resourceName), e);
        }
        return resourceId;
    }

    public MapsVersionInfo(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Required \"context\" argument was null.");
        }

        // Keeps the application context rather than the caller's, which may be short-lived.
        context = context.getApplicationContext();

        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MapsLog.error(TAG, "Could not get package info");
            // An empty PackageInfo lets construction continue: versionName null becomes "" and
            // versionCode stays 0.
            pinfo = new PackageInfo();
        }

        if (pinfo.versionName != null) {
            mName = pinfo.versionName;
        } else {
            mName = "";
        }

        mCode = pinfo.versionCode;

        // Each git value falls back to "unknown" when no string resource with that name exists.
        mTag = getOptionalStringResource(context, RAWRES_GIT_TAG, "unknown");
        mBranch = getOptionalStringResource(context, RAWRES_GIT_BRANCH, "unknown");
        mHead = getOptionalStringResource(context, RAWRES_GIT_HEAD, "unknown");

        mIsDebug = DebugUtils.isDebug();
    }
}

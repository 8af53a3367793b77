package com.amazon.client.framework.acf;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;

/**
 * Component responsible for providing version information for an application.
 * An instance of this component can provide the version information which may
 * then be automatically logged by the application's logging framework, e.g.
 * on startup.
 */
@RegisteredComponent("comp.app.acf.VersionInfo")
public interface VersionInfo {
    /**
     * Value to use to signify that the resource for the git branch was not
     * removed during the build and cannot be used.
     */
    public static final String RAWRES_GIT_BRANCH_DEFAULTVALUE = "unknown";
    /**
     * Value to use to signify that the resource for the git head was not
     * removed during the build and cannot be used.
     */
    public static final String RAWRES_GIT_HEAD_DEFAULTVALUE = "unknown";
    /**
     * Value to use to signify that the resource for the git tag was not
     * removed during the build and cannot be used.
     */
    public static final String RAWRES_GIT_TAG_DEFAULTVALUE = "unknown";
    /**
     * Gets the code for the build, e.g. "123456"
     * @return the build code.
     */
    public int getCode();

    /**
     * Gets the version name, e.g. "1.0.0.0 DEBUG"
     * @return the version name.
     */
    public String getName();

    /**
     * Determine if this is a debug build.
     * @return true if this is built in debug mode; false otherwise.
     */
    public boolean isDebug();

    /**
     * Gets the git branch for this version.
     * @return the git branch; may be an empty string or a special value
     *         if the value was removed from the build process.
     */
    public String getGitBranch();

    /**
     * Gets the current git head for this version.
     * @return the git head; may be an empty string or a special value
     *         if this HEAD was removed from the build process.
     */
    public String getGitHead();

    /**
     * Gets the current git tag for this version.
     * @return the git tag; may be an empty string or a special value if the
     *         tag was removed from the build process.
     */
    public String getGitTag();

    /**
     * Log an informational message for the version name and code of this
     * application.
     * @param priority The log priority to use when logging, such as
     *                 {@link android.util.Log#WARN} or
     *                 {@link android.util.Log#ERROR}.
     */
    public void logVersion(int priority);
}

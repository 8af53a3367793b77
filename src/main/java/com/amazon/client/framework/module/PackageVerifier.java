package com.amazon.client.framework.module;

import android.content.Context;

/**
 * Interface used to verify that a module is valid before being loaded.
 */
public interface PackageVerifier {

    /**
     * Verifies a module.
     *
     * @param parentContext
     *         Context of the application loading the module.
     * @param packageName
     *         Package name of the module.
     * @throws ModuleLoadException
     *         Thrown if the package is invalid/unverified.
     */
    public void verifyPackage(Context parentContext, String packageName) throws ModuleLoadException;
}

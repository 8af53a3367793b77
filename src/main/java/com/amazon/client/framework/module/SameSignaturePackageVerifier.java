package com.amazon.client.framework.module;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Accepts a module only when its package is signed with the same certificates as the package
 * that loads it.
 */
public class SameSignaturePackageVerifier implements PackageVerifier {

    @Override
    public void verifyPackage(final Context parentContext, final String packageName)
            throws ModuleLoadException {
        final PackageManager packageManager = parentContext.getPackageManager();
        final int result = packageManager.checkSignatures(parentContext.getPackageName(), packageName);
        if (result != PackageManager.SIGNATURE_MATCH) {
            throw new ModuleLoadException("Package " + packageName
                    + " is not signed like " + parentContext.getPackageName() + " (" + result + ")");
        }
    }
}

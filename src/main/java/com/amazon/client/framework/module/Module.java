package com.amazon.client.framework.module;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

/**
 * Should be used to load another application for plugins or to overlay
 * functionality to an existing app like adding debugging.  This verifies if
 * appropriate signatures of other packages are used but can be overriden if you
 * choose to do so
 */
public class Module extends ContextWrapper {

    /**
     * The loading app's context, kept apart from mContext, which belongs to the loaded package.
     */
    private final Context mParentContext;
    private final Context mContext;
    private final ClassLoader mClassLoader;

    /**
     * Instances come only from loadModuleUnsafe, which is reached only through loadModule after
     * the verifier has run.
     */
    private Module(Context parentContext, Context context, ClassLoader classloader) {
        super(context);
        mParentContext = parentContext;
        mContext = context;
        mClassLoader = classloader;
    }

    /**
     * Used to get the module context of the other application
     *
     * @return  moduleContext
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the application context of the parent application rather than
     * the one of the loaded module.
     *
     * USE THIS METHOD WITH CAUTION
     *
     * @return  applicationContext of parent app
     */
    @Override
    public Context getApplicationContext() {
        // Deliberately the parent's application context, not the child package's, so
        // application-wide state stays with the loading app.
        return mParentContext.getApplicationContext();
    }

    /**
     * Used to get the context of the parent app while loading a child app
     *
     * @return  parentContext
     */
    public Context getParentContext() {
        return mParentContext;
    }

    /**
     * Used to get the actual classloader for components of the child app
     *
     * @return  classloader
     */
    @Override
    public ClassLoader getClassLoader() {
        // Overridden so that code asking this context for a loader gets the child PathClassLoader,
        // not the package context's own loader.
        return mClassLoader;
    }

    /**
     * Used to load a module from a package assuming they match the signature of
     * the parent module
     *
     * @param parentContext     base context of the module
     * @param packageName       package name of the module being loaded
     * @return                  loaded module
     * @throws                  ModuleLoadException
     */
    public static Module loadModule(
            Context parentContext,
            String packageName) throws ModuleLoadException {
        return loadModule(parentContext, packageName, new SameSignaturePackageVerifier());
    }

    /**
     * Same as loadModule with a package name argument but can take a
     * customPackageVerifier for advanced use cases.  USE WITH CAUTION.
     *
     * @param parentContext
     * @param packageName
     * @param verifier
     * @return  module
     * @throws  ModuleLoadException
     */
    public static Module loadModule(
            Context parentContext,
            String packageName,
            PackageVerifier verifier) throws ModuleLoadException {
        // A failed check throws ModuleLoadException and stops the load; reaching the next line
        // means the package passed.
        verifier.verifyPackage(parentContext, packageName);
        return loadModuleUnsafe(parentContext, packageName);
    }

    /**
     * Loads a module without verifying it; should only be run after the
     * package has been verified.
     *
     * @param parentContext     base context of the module
     * @param packageName       packageName of the module being loaded
     * @return                  module
     * @throws                  ModuleLoadException
     */
    private static Module loadModuleUnsafe(
            Context parentContext,
            String packageName) throws ModuleLoadException {
        try {
            // Only CONTEXT_RESTRICTED is passed, not CONTEXT_INCLUDE_CODE, so the child's classes
            // are reached through the PathClassLoader built below.
            Context childContext = parentContext.createPackageContext(
                    packageName,
                    Context.CONTEXT_RESTRICTED);
            ClassLoader parentClassLoader = parentContext.getClassLoader();
            String childApkPath = childContext.getPackageCodePath();
            ApplicationInfo childAppInfo = childContext.getApplicationInfo();
            String childNativeCodePath = childAppInfo.nativeLibraryDir;
            // The parent loader is the delegation parent, so a class present in both apps resolves
            // to the parent's copy and shared types match across the boundary.
            ClassLoader childClassLoader = new PathClassLoader(
                    childApkPath,
                    childNativeCodePath,
                    parentClassLoader);
            return new Module(parentContext, childContext, childClassLoader);
        } catch (SecurityException e) {
            throw new ModuleLoadException(e);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ModuleLoadException(e);
        }
    }
}

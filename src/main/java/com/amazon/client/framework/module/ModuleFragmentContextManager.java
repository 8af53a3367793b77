/*
 * Builds and holds the context a module fragment uses while it is attached to an activity.
 * attachActivity combines the module context with the activity through ComponentisedContext and
 * wraps the result so that its layout inflater is created once and carries a ModuleLibraryFactory.
 * ModuleFragment calls attachActivity from onAttach and detachActivity from onDetach and
 * onDestroy, and getContext and getLayoutInflater work only between those calls.
 */
package com.amazon.client.framework.module;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import com.amazon.client.framework.acf.ComponentisedContext;

public class ModuleFragmentContextManager {

    private Context mContext;
    private Context mModuleContext;

    public ModuleFragmentContextManager(Context moduleContext) {
        mModuleContext = moduleContext;
    }

    public void attachActivity(final Activity activity) {
        final Context activityHolder = ComponentisedContext.wrapWithActivity(mModuleContext, activity);
        // Each attach builds a new wrapper, so the cached inflater below belongs to one attachment
        // and is dropped with it on detach.
        mContext = new ContextWrapper(activityHolder) {
            LayoutInflater mInflater;

            @Override
            public Object getSystemService(String name) {
                if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                    if (mInflater != null) {
                        return mInflater;
                    }

                    mInflater = LayoutInflater.from(activityHolder);
                    // An existing ModuleLibraryFactory is kept but repointed, and a null factory
                    // gets a new one; a factory of any other type is left alone, since setFactory2
                    // throws once a factory is already set.
                    final LayoutInflater.Factory2 factory = mInflater.getFactory2();
                    if (factory instanceof ModuleLibraryFactory) {
                        if (((ModuleLibraryFactory) factory).getActivity() != activity) {
                            // Fix the stale activity reference
                            ((ModuleLibraryFactory) factory).setContext(activityHolder);
                        }
                    } else if (factory == null) {
                        mInflater.setFactory2(new ModuleLibraryFactory(activityHolder));
                    }
                    return mInflater;
                }
                // Every other service name passes through to the wrapped module and activity
                // context.
                return super.getSystemService(name);
            }
        };
    }

    public void detachActivity() {
        // After this, getContext throws until the next attachActivity.
        mContext = null;
    }

    public Context getContext() {
        if (mContext == null) {
            throw new IllegalStateException("Must call onAttach on DebugFragment before calling getContext.");
        }
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        // LayoutInflater.from asks the context for LAYOUT_INFLATER_SERVICE, so this returns the
        // cached, factory-carrying inflater built above.
        return LayoutInflater.from(getContext());
    }

}

package com.amazon.client.framework.module;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * For when a fragment needs to run in a different module context
 */
public abstract class ModuleFragment extends Fragment {

    private final ModuleFragmentContextManager mManager;

    public ModuleFragment(Context moduleContext) {
        // A manager of its own, over the given module context.
        mManager = new ModuleFragmentContextManager(moduleContext);
    }

    public ModuleFragment(ModuleFragmentContextManager manager) {
        mManager = manager;
    }

    /**
     * Called when a fragment is first attached to its activity.
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs after super so the activity is attached before the manager builds the module
        // context; getContext throws until this has run.
        mManager.attachActivity(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mManager.detachActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cleared here; a second detach only nulls the context again.
        mManager.detachActivity();
    }

    @Override
    public Context getContext() {
        return mManager.getContext();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return mManager.getLayoutInflater();
    }

}

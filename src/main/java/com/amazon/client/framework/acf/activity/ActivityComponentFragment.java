package com.amazon.client.framework.acf.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Identitcal in usage to {@link ActivityComponentInner}. May mix and match the same {@link ActivityComponent}s between
 * Fragment and Activity.
 */
public abstract class ActivityComponentFragment extends Fragment implements ActivityComponent {
    protected void onLocalDetach() {
    }

    /**
     * Final so the base attach always runs before the subclass hook onLocalAttach.
     */
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        onLocalAttach(activity);
    }

    /**
     * Order mirrors attach: the local teardown runs before the base detach.
     */
    public final void onDetach() {
        onLocalDetach();
        super.onDetach();
    }

    @Override
    public Context getActivityContext() {
        return this.getActivity();
    }

    protected abstract void onLocalAttach(Activity activity);
}

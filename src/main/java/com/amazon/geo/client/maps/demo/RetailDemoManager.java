package com.amazon.geo.client.maps.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Component that describes the runtime environment.
 */
@RegisteredComponent("comp.app.geo.demomanager")
public abstract class RetailDemoManager extends ApplicationComponentAdapter.ApplicationComponentActivityAdapter {
    private static final String TAG = MapsLog.getTag(RetailDemoManager.class);

    /**
     * Listeners added directly; finishDemo notifies them before the app components.
     */
    private final Registrar<OnDemoFinishListener> mListeners = new UIRegistrar<>();

    protected final Context mContext;

    public RetailDemoManager(Context applicationContext) {
        mContext = applicationContext;
    }

    /**
     * Can be used as a hint to know if we're running in demo mode or not.
     */
    public abstract boolean isDemoMode();

    /**
     * Notifies any interested parties that we're leaving demo mode.
     */
    protected void finishDemo(Context context) {
        // Notify any listeners registered directly on this RetailDemoManager.
        for (OnDemoFinishListener listener : mListeners) {
            // Direct listeners are notified first, then the app components named in
            // demo_mode_app_component_listeners. With an empty array, only direct listeners are
            // notified.
            listener.demoFinished();
        }

        // Notify any app components listed in the demo_mode_app_component_listeners string array.
        // These components need to implement OnDemoFinishListener.
        Resources res = context.getResources();
        String[] listeners = res.getStringArray(R.array.demo_mode_app_component_listeners);
        for (String listener : listeners) {
            // A name that resolves to nothing or to a non-listener gives null. It is logged and
            // skipped, so later entries are still notified.
            OnDemoFinishListener component = Optional.from(context, listener, OnDemoFinishListener.class);
            if (component == null) {
                MapsLog.warn(TAG, true, "App component does not exist or does not implement "
                        + "OnDemoFinishListener: " + listener);
                continue;
            }
            component.demoFinished();
        }
    }

    /**
     * Registers a listener that is notified when demo mode finishes.
     */
    public void addOnDemoFinishListener(OnDemoFinishListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes a listener added with {@link #addOnDemoFinishListener}.
     */
    public void removeOnDemoFinishListener(OnDemoFinishListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Default dialog for demo mode; subclasses may supply another.
     */
    public AlertDialog createDemoDialog(Activity activity) {
        return new DemoDialog(activity);
    }

    /**
     * Listener that is notified when the app leaves demo mode.
     */
    public interface OnDemoFinishListener {
        void demoFinished();
    }
}

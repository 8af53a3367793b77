package com.amazon.geo.client.renderer.interactivity.overlays;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Timer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An AsyncTask for loading models from raw resources.
 */
public class LoadModelTask extends AsyncTask<LoadModelTask.LoadModelSpec, Void, List<ModelOverlay>> {
    private static final String TAG = MapsLog.getTag(LoadModelTask.class);

    private final Context mContext;
    private final List<ModelOverlay> mOverlays;
    /**
     * Held weakly, so a pending task does not keep its callbacks alive. If they have been
     * collected, the result or cancel is dropped.
     */
    private final WeakReference<LoadModelTaskCallbacks> mParent;

    /**
     * Callback interface.
     */
    public interface LoadModelTaskCallbacks {
        /**
         * @param completed completed
         * @param modelOverlays models
         */
        @ThreadRestricted("UI Thread")
        void taskCompleted(LoadModelTask completed, List<ModelOverlay> modelOverlays);

        /**
         * @param cancelled cancelled
         */
        @ThreadRestricted("UI Thread")
        void taskCancelled(LoadModelTask cancelled);
    }

    /**
     * Loading specification.
     */
    public static class LoadModelSpec {
        /**
         * Bundled, basic information about a model that's about to be loaded.
         *
         * @param name model name
         * @param renderOrder render order
         * @param projection projection
         */
        public LoadModelSpec(String name, int renderOrder, Overlay.OverlayProjection projection) {
            this.name = name;
            this.renderOrder = renderOrder;
            this.projection = projection;
        }
        /**
         * @see Overlay#setRenderOrder
         */
        public int renderOrder;
        /**
         * name
         */
        public String name;
        /**
         * Projection
         */
        public Overlay.OverlayProjection projection;
    }

    /**
     * @param parent Callbacks to execute when task is completed or cancelled
     * @param context A context to use to load models from raw resources
     */
    public LoadModelTask(LoadModelTaskCallbacks parent, Context context) {
        super();
        mParent = new WeakReference<LoadModelTask.LoadModelTaskCallbacks>(parent);
        mContext = context;
        mOverlays = new ArrayList<ModelOverlay>();
    }

    private ModelOverlay loadModel(LoadModelSpec spec) {
        // Uncached load: each model's bytes are read into its own array on this background thread
        // rather than kept in the shared cache. A read failure throws a RuntimeException out of
        // the constructor.
        ModelOverlay output = new ModelOverlay(spec.name, spec.projection, this.mContext, false);
        // Throws IllegalArgumentException out of doInBackground for an order above 63.
        output.setRenderOrder(spec.renderOrder);
        return output;
    }

    @Override
    protected List<ModelOverlay> doInBackground(final LoadModelSpec... params) {
        List<ModelOverlay> result = null;
        Timer t = new Timer(TAG, 0);
        for (LoadModelSpec spec : params) {
            // On cancel this returns null, and models already loaded stay in mOverlays. AsyncTask
            // then calls onCancelled instead of onPostExecute.
            if (isCancelled()) {
                return result;
            }

            this.mOverlays.add(this.loadModel(spec));
        }
        t.step("loaded models");
        result = this.mOverlays;
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        LoadModelTaskCallbacks parent = this.mParent.get();
        if (parent != null) {
            parent.taskCancelled(this);
        }
    }

    @Override
    protected void onPostExecute(List<ModelOverlay> result) {
        super.onPostExecute(result);
        LoadModelTaskCallbacks parent = this.mParent.get();
        if (parent != null) {
            parent.taskCompleted(this, result);
        }
    }
}

/*
 * Loads a packaged model for a map overlay and turns it into a native overlay on first use. The
 * constructor resolves the raw resource whose name joins the asset name with a device-specific
 * compression string. It reads the bytes either through a shared, three-entry, access-ordered
 * cache of direct ByteBuffers or into a private byte array. ensureHasNativePortal hands whichever
 * is present to native code, keeps the returned handle and drops the Java-side bytes.
 * precacheModelData fills the same cache ahead of construction.
 */
package com.amazon.geo.client.renderer.interactivity.overlays;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Timer;
import com.amazon.geo.client.maps.versions.VersioningHelper;
import com.amazon.geo.client.renderer.util.BufferUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ModelOverlay extends Overlay {
    private static final String TAG = MapsLog.getTag(ModelOverlay.class);

    /**
     * The synchronized wrapper locks on itself, so the explicit synchronized block in getModelData
     * shares its monitor and makes the lookup and insert one atomic step.
     */
    private static final Map<Integer, ByteBuffer> sModelDataCache = Collections.synchronizedMap(new ModelDataCache());
    /**
     * Shared by all cached loads; it is only touched inside the synchronized block on
     * sModelDataCache.
     */
    @GuardedBy("sModelDataCache") private static final byte[] copy_buffer = new byte[4096];
    /**
     * Uncached loads take no lock, so each thread gets its own 4096-byte copy buffer.
     */
    private static final ThreadLocal<byte[]> uncached_copy_buffer = new ThreadLocal<byte[]>() {
        @Override
        protected byte[] initialValue() {
            return new byte[4096];
        }
    };

    private ByteBuffer mModelData;
    private byte[] mModelArray;

    /**
     * Creates a model overlay from the named raw model asset, using the shared model data cache.
     *
     * @param asset Base name of the model asset
     * @param proj Projection of the overlay
     * @param context Context with access to the packaged model file
     */
    public ModelOverlay(String asset, OverlayProjection proj, Context context) {
        this(asset, proj, context, true);
    }

    /**
     * Looks up a string resource under a key built from the device class and lower-cases its value
     * with Locale.US. It returns the raw resource id named asset_value, e.g. asset "pin" with
     * value "Abc" gives "pin_abc". A missing string resource throws Resources.NotFoundException. A
     * missing raw resource yields 0 from getIdentifier, which fails later when the resource is
     * opened.
     */
    public static int getAssetIdFromName(String asset, Context context) {
        final MapsResources mapsResources = Required.from(context, MapsResources.class);
        final Resources resources = mapsResources.getResources();
        final String packageName = context.getPackageName();
        final String gpuResId = VersioningHelper.getWorldHeadersKey(VersioningHelper.getDeviceClass(packageName, mapsResources), "compression");
        final int gpuId = resources.getIdentifier(gpuResId, "string", packageName);
        if (gpuId == 0) {
            throw new Resources.NotFoundException(gpuResId);
        }
        final String gpu = mapsResources.getString(gpuId).toLowerCase(Locale.US);
        final String assetName = String.format("%s_%s", asset, gpu);
        return resources.getIdentifier(assetName, "raw", packageName);
    }

    public ModelOverlay(String asset, OverlayProjection proj, Context context, boolean useCache) {
        super();

        this.mProjection = proj;

        // Look up asset ID from name
        final int assetId = getAssetIdFromName(asset, context);

        final Resources resources = context.getResources();
        // With useCache false the bytes stay private to this overlay, and read failures throw
        // RuntimeException. The cached path only logs and leaves mModelData null, so that failure
        // surfaces later in ensureHasNativePortal.
        if (useCache) {
            this.mModelData = getModelData(assetId, resources);
        } else {
            this.mModelArray = getUncachedModelData(assetId, resources);
        }
    }

    @Override
    public void ensureHasNativePortal() {
        // After the native call both buffers are cleared. If that call returned 0, a later call
        // finds no data and throws IllegalStateException.
        if (this.mNativePortal == 0L) {
            if (this.mModelData == null && this.mModelArray == null) {
                throw new IllegalStateException(
                    "Cannot load overlay: model data not found! Was setModelData called?");
            } else if (this.mModelData != null) {
                this.mNativePortal = this.createNativePortalFromBuffer(this.getTag(), this.mModelData,
                        this.mProjection.ordinal(), this.getDetail());
            } else {
                this.mNativePortal = this.createNativePortalFromArray(this.getTag(), this.mModelArray,
                        this.mProjection.ordinal(), this.getDetail());
            }
            // release model buffers
            this.mModelData = null;
            this.mModelArray = null;
        }
    }

    /**
     * Returns the cached buffer for assetId, or reads the resource, copies it into a direct buffer
     * and caches it. Any exception is logged and null is returned, with nothing cached.
     */
    private static ByteBuffer getModelData(int assetId, Resources resources) {
        ByteBuffer modelData = null;

        try {
            // attempt to retrieve from cache
            synchronized (sModelDataCache) {
                modelData = sModelDataCache.get(assetId);
                if (modelData == null) {
                    // read the raw resource contents into memory, then copy
                    // them into a direct byte buffer
                    InputStream in = resources.openRawResource(assetId);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    BufferUtils.transfer(in, out, copy_buffer);
                    in.close();
                    out.close();
                    byte[] data = out.toByteArray();

                    modelData = ByteBuffer.allocateDirect(data.length);
                    modelData.put(data);
                    ((Buffer) modelData).flip();

                    // The flip above set position to 0 and limit to the data length, so readers of
                    // the cached buffer see all of it.
                    sModelDataCache.put(assetId, modelData);
                }
            }
        } catch (Exception e) {
            MapsLog.error(TAG, "Failed to retrieve raw resource with asset ID [" + assetId + "]", e);
        }

        return modelData;
    }

    @ThreadSafe
    public static void precacheModelData(String asset, Context context) {
        int assetId = getAssetIdFromName(asset, context);
        getModelData(assetId, context.getResources());
    }

    /**
     * To be run on the AsyncTask, grabs the model data as a byte[] for eventual consumption by the
     * renderer.
     *
     * @param assetId Resource ID of raw model data
     * @param resources Resources from which to retrieve the raw model data
     * @return the model data as a byte[]
     */
    @ThreadRestricted("AsyncTask")
    private byte[] getUncachedModelData(int assetId, Resources resources) {
        try {
            final Timer t = new Timer(TAG, 1);
            InputStream in = resources.openRawResource(assetId);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The per-thread buffer avoids the lock that guards copy_buffer.
            final byte[] copy_buffer = uncached_copy_buffer.get();
            BufferUtils.transfer(in, out, copy_buffer);
            in.close();
            out.close();
            t.step("read model overlay");
            return out.toByteArray();
        } catch (Exception e) {
            MapsLog.error(TAG, "Failed to retrieve raw resource with asset ID [" + assetId + "]", e);
            throw new RuntimeException(e);
        }
    }

    @ThreadSafe
    private native long createNativePortalFromBuffer(String name, ByteBuffer data, int projection, int detail);

    @ThreadSafe
    private native long createNativePortalFromArray(String name, byte[] data, int projection, int detail);

    /**
     * Access order moves an entry to the end on each get, and removeEldestEntry drops the least
     * recently used entry once a fourth is put. For example, after A, B, C, then get A, then put
     * D, B is evicted. An evicted buffer stays alive in any overlay still holding it until that
     * overlay's native portal is created.
     */
    private static class ModelDataCache extends LinkedHashMap<Integer, ByteBuffer> {
        private static final long serialVersionUID = -2753943554889538609L;
        private static final int MAX_SIZE = 3;
        private static final float LOAD_FACTOR = 0.75f;

        public ModelDataCache() {
            super(MAX_SIZE, LOAD_FACTOR, true /* access order */);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, ByteBuffer> eldest) {
            return this.size() > MAX_SIZE;
        }
    }
}

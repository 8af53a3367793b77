package com.amazon.geo.client.maps;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.util.MapsLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A wrapper around a {@link MapsResources} that allows results to be cached and reset under
 * certain conditions (such as device rotation or a low-memory situation).
 */
@ThreadSafe
public class CachingMapsResources implements MapsResources {
    private static final String TAG = MapsLog.getTag(CachingMapsResources.class);

    /**
     * When false, reset() and the trim, low-memory and configuration callbacks leave every cache
     * intact; the per-id reset methods ignore this flag.
     */
    private boolean mAllowReset = true;

    private final MapsResources mDecorated;
    private final ResCache<Integer> mIntResCache;
    private final ResCache<Float> mFloatResCache;
    private final ResCache<Double> mDoubleResCache;
    private final ResCache<Boolean> mBooleanResCache;
    private final ResCache<String> mStringResCache;
    private final ResCache<float[]> mFloatArrayResCache;
    private final ResCache<int[]> mIntArrayResCache;
    private final ResCache<Float> mDimensionResCache;

    /**
     * Creates a new caching cache wrapper around an existing {@link MapsResources}
     * @param mapsResources The resources to wrap.
     */
    public CachingMapsResources(MapsResources mapsResources) {
        mDecorated = mapsResources;
        // Each cache fetches from the matching getter of the wrapped resources only on a miss.
        // Dimension and float values share the Float type but use separate caches, so one id read
        // through both getFloat and getDimension keeps two independent entries.
        mIntResCache = new ResCache<Integer>(new Decorated<Integer>() {
            @Override
            public Integer wrappedGet(int resId) {
                return mDecorated.getInteger(resId);
            }
        });

        mFloatResCache = new ResCache<Float>(new Decorated<Float>() {
            @Override
            public Float wrappedGet(int resId) {
                return mDecorated.getFloat(resId);
            }
        });

        mDoubleResCache = new ResCache<Double>(new Decorated<Double>() {
            @Override
            public Double wrappedGet(int resId) {
                return mDecorated.getDouble(resId);
            }
        });

        mBooleanResCache = new ResCache<Boolean>(new Decorated<Boolean>() {
            @Override
            public Boolean wrappedGet(int resId) {
                return mDecorated.getBoolean(resId);
            }
        });

        mStringResCache = new ResCache<String>(new Decorated<String>() {
            @Override
            public String wrappedGet(int resId) {
                return mDecorated.getString(resId);
            }
        });

        mFloatArrayResCache = new ResCache<float[]>(new Decorated<float[]>() {
            @Override
            public float[] wrappedGet(int resId) {
                return mDecorated.getFloatArray(resId);
            }
        });

        mIntArrayResCache = new ResCache<int[]>(new Decorated<int[]>() {
            @Override
            public int[] wrappedGet(int resId) {
                return mDecorated.getIntArray(resId);
            }
        });

        mDimensionResCache = new ResCache<Float>(new Decorated<Float>() {
            @Override
            public Float wrappedGet(int resId) {
                return mDecorated.getDimension(resId);
            }
        });
    }

    @Override
    public Resources getResources() {
        return mDecorated.getResources();
    }

    @Override
    public int getInteger(int resId) {
        Integer i = mIntResCache.get(resId);
        // Falls back to 0 if the cache yields null, rather than failing on unboxing.
        return (i != null) ? i : 0;
    }

    @Override
    public float getFloat(int resId) {
        Float f = mFloatResCache.get(resId);
        return (f != null) ? f : 0;
    }

    @Override
    public double getDouble(int resId) {
        Double d = mDoubleResCache.get(resId);
        return (d != null) ? d : 0;
    }

    @Override
    public boolean getBoolean(int resId) {
        Boolean d = mBooleanResCache.get(resId);
        // Falls back to false if the cache yields null, rather than failing on unboxing.
        return (d != null) ? d : false;
    }

    @Override
    public float getDimension(int resId) {
        Float f = mDimensionResCache.get(resId);
        return (f != null) ? f : 0;
    }

    @Override
    public String getString(int resId) {
        // Strings and arrays are returned as cached, with no default, so the caller receives the
        // same instance on every hit.
        return mStringResCache.get(resId);
    }

    @Override
    public int[] getIntArray(int resId) {
        return mIntArrayResCache.get(resId);
    }

    @Override
    public float[] getFloatArray(int resId) {
        return mFloatArrayResCache.get(resId);
    }

    /**
     * Resets the cached value for the given resource id so it will be queried from the Android
     * apparatus when next requested.
     * @param resId The resource id to that should be cleared from the cache.
     * @return Whether the resource was found to be cached.
     */
    public boolean resetInteger(int resId) {
        return mIntResCache.reset(resId);
    }

    /**
     * Resets the cached value for the given resource id so it will be queried from the Android
     * apparatus when next requested.
     * @param resId The resource id to that should be cleared from the cache.
     * @return Whether the resource was found to be cached.
     */
    public boolean resetFloat(int resId) {
        return mFloatResCache.reset(resId);
    }

    /**
     * Resets the cached value for the given resource id so it will be queried from the Android
     * apparatus when next requested.
     * @param resId The resource id to that should be cleared from the cache.
     * @return Whether the resource was found to be cached.
     */
    public boolean resetDouble(int resId) {
        return mDoubleResCache.reset(resId);
    }

    /**
     * Resets the cached value for the given resource id so it will be queried from the Android
     * apparatus when next requested.
     * @param resId The resource id to that should be cleared from the cache.
     * @return Whether the resource was found to be cached.
     */
    public boolean resetBoolean(int resId) {
        return mBooleanResCache.reset(resId);
    }

    /**
     * Resets the cached value for the given resource id so it will be queried from the Android
     * apparatus when next requested.
     * @param resId The resource id to that should be cleared from the cache.
     * @return Whether the resource was found to be cached.
     */
    public boolean resetString(int resId) {
        return mStringResCache.reset(resId);
    }

    /**
     * Resets the cached value for the given resource id so it will be queried from the Android
     * apparatus when next requested.
     * @param resId The resource id to that should be cleared from the cache.
     * @return Whether the resource was found to be cached.
     */
    public boolean resetFloatArray(int resId) {
        return mFloatArrayResCache.reset(resId);
    }

    /**
     * Resets the cached value for the given resource id so it will be queried from the Android
     * apparatus when next requested.
     * @param resId The resource id to that should be cleared from the cache.
     * @return Whether the resource was found to be cached.
     */
    public boolean resetIntArray(int resId) {
        return mIntArrayResCache.reset(resId);
    }

    /**
     * Overrides the cached value for the given resource id so it will be the given value
     * @param resId The resource id to that should be override
     * @param newValue the new value
     */
    public void setInteger(int resId, int newValue){
       // The override lasts until that id or the whole cache is reset; after that the next get
       // reads the wrapped value again.
       mIntResCache.set(resId, newValue);
    }

    /**
     * Overrides the cached value for the given resource id so it will be the given value
     * @param resId The resource id to that should be override
     * @param newValue the new value
     */
    public void setFloat(int resId, float newValue){
       mFloatResCache.set(resId, newValue);
    }

    /**
     * Overrides the cached value for the given resource id so it will be the given value
     * @param resId The resource id to that should be override
     * @param newValue the new value
     */
    public void setDouble(int resId, double newValue){
       mDoubleResCache.set(resId, newValue);
    }

    /**
     * Overrides the cached value for the given resource id so it will be the given value
     * @param resId The resource id to that should be override
     * @param newValue the new value
     */
    public void setBoolean(int resId, boolean newValue){
       mBooleanResCache.set(resId, newValue);
    }

    /**
     * Overrides the cached value for the given resource id so it will be the given value
     * @param resId The resource id to that should be override
     * @param newValue the new value
     */
    public void setString(int resId, String newValue){
       mStringResCache.set(resId, newValue);
    }

    /**
     * Overrides the cached value for the given resource id so it will be the given value
     * @param resId The resource id to that should be override
     * @param newValue the new value
     */
    public void setIntArray(int resId, int[] newValue){
       mIntArrayResCache.set(resId, newValue);
    }

    /**
     * Overrides the cached value for the given resource id so it will be the given value
     * @param resId The resource id to that should be override
     * @param newValue the new value
     */
    public void setFloatArray(int resId, float[] val){
       mFloatArrayResCache.set(resId, val);
    }



    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // This wrapper registers no lifecycle callbacks of its own.
        return null;
    }

    @Override
    public void onTrimMemory(int level) {
        // Any trim level clears every cache, subject to mAllowReset.
        reset();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation or locale changes can alter dimensions and strings, so cached values are
        // dropped, subject to mAllowReset.
        reset();
    }

    @Override
    public void onLowMemory() {
        reset();
    }

    public boolean allowReset() {
        return mAllowReset;
    }

    public void setAllowReset(boolean allowReset) {
        mAllowReset = allowReset;
    }

    /**
     * Forces the resource cache to be cleared.
     */
    public void reset() {
        // The caches are cleared one after another, not atomically; a concurrent get can refill a
        // cache that has already been cleared while later ones are still full. Values set through
        // the set methods are discarded as well.
        if (mAllowReset) {
            mStringResCache.reset();
            mFloatArrayResCache.reset();
            mIntArrayResCache.reset();
            mIntResCache.reset();
            mFloatResCache.reset();
            mDoubleResCache.reset();
            mBooleanResCache.reset();
            mDimensionResCache.reset();
        }
    }

    @Override
    public List<Field> getKnobs() {
        return mDecorated.getKnobs();
    }

    private interface Decorated<T> {
        T wrappedGet(int resId);
    }

    /**
     * Backed by ConcurrentHashMap, which rejects null keys and values. A null string or array from
     * the wrapped source, or passed to set, throws NullPointerException instead of being cached.
     */
    private class ResCache<T> {
        private final ConcurrentHashMap<Integer, T> mCache = new ConcurrentHashMap<Integer, T>();
        private final Decorated<T> mWrapped;

        public ResCache(Decorated<T> decorated) {
           mWrapped = decorated;
        }

        /**
         * The miss path is check-then-put, not atomic: two threads missing together both call the
         * wrapped getter, and the later put wins. Arrays are shared, so changes a caller makes to
         * a returned array show up in later gets.
         */
        public T get(int resId) {
            T value = mCache.get(resId);
            if (value == null) {
                T val = mWrapped.wrappedGet(resId);
                mCache.put(resId, val);
                value = val;
            }
            return value;
        }

        public void set(int resId, T val) {
            mCache.put(resId, val);
        }

        public boolean reset(int resId) {
            // True only if an entry for the id existed, including one placed by set.
            return (mCache.remove(resId)) != null;
        }

        public void reset() {
            mCache.clear();
        }
    }
}

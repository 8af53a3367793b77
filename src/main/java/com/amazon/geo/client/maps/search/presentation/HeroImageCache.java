package com.amazon.geo.client.maps.search.presentation;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.util.SparseArray;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.util.widget.RefCountedBitMap;

/**
 * LRU cache of downloaded bitmaps keyed by URL string, with a separate store of default bitmaps
 * keyed by resource id that download traffic cannot evict.
 */
@RegisteredComponent("comp.app.geo.heroimagecache")
public class HeroImageCache extends LruCache<String, RefCountedBitMap>
    implements ApplicationComponent {

  /**
   * LruCache counts entries here because sizeOf is not overridden, so this is at most 30 bitmaps
   * whatever their byte size.
   */
  private static final int CACHE_SIZE = 30;

  /**
   * Default bitmaps are cleared only under memory pressure, never by LRU eviction.
   */
  private final SparseArray<RefCountedBitMap> mDefaultImageCache = new SparseArray<RefCountedBitMap>(2);

  public HeroImageCache() {
    super(CACHE_SIZE);
  }

  /**
   * Gets the default bitmap from the cache or loads it from the given context.
   *
   * @param context
   *          the context used to load the bitmap.
   * @param defaultImageResourceId
   *          the resource id to load
   *
   * @return the default bitmap from the cache, or the loaded bitmap from the
   *         context, or null if the resource could not be decoded. The bitmap
   *         stays cached until memory is trimmed.
   */
  public synchronized RefCountedBitMap getDefaultBitmap(final Context context,
                                                        int defaultImageResourceId) {

    RefCountedBitMap defaultBitmapRefCounted = mDefaultImageCache.get(defaultImageResourceId);
    if (defaultBitmapRefCounted == null) {

      Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
          defaultImageResourceId);
      // A failed decode is not stored, so the next call tries to decode again and may again return
      // null.
      if (defaultBitmap != null) {
        defaultBitmapRefCounted = new RefCountedBitMap(defaultBitmap);
        mDefaultImageCache.put(defaultImageResourceId, defaultBitmapRefCounted);
      }

    }
    return defaultBitmapRefCounted;
  }

  @Override
  protected void entryRemoved(final boolean evicted, final String key,
      final RefCountedBitMap oldValue, final RefCountedBitMap newValue) {

    if (oldValue != null) {
      // Runs on eviction, replacement of a key and evictAll, so every entry that leaves the cache
      // has release() called once.
      oldValue.release();
    }

  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    // Implementing this method is part of ApplicationComponent interface.
    // Live bitmaps are resilient to configuration changes so no need
    // to do anything.
  }

  @Override
  public void onLowMemory() {
    evictAll();
    mDefaultImageCache.clear();
  }

  @Override
  public void onTrimMemory(final int level) {
    // RUNNING_LOW up to below UI_HIDDEN evicts only downloaded bitmaps; UI_HIDDEN and above also
    // drop the defaults; lower levels keep everything.
    if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
      evictAll();
    }
    if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
      mDefaultImageCache.clear();
    }
  }

  @Override
  public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
    // We don't need this method for this component.
    return null;
  }
}

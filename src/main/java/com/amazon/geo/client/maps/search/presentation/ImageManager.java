package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.widget.RefCountingImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Activity component that starts image downloads on a shared pool, using the application-wide
 * HeroImageCache.
 */
@RegisteredComponent("comp.activity.geo.ImageManager")
public class ImageManager extends ActivityComponentInner {
  private static final String TAG = MapsLog.getTag(ImageManager.class);
  /**
   * At most six downloads run at once; further requests wait in the pool's queue.
   */
  public static final int DOWNLOAD_WORKERS_MAX = 6;

  private final HeroImageCache mCache;
  private final Context mContext;
  private static final ExecutorService sImageLoaderWorkers =
      Executors.newFixedThreadPool(DOWNLOAD_WORKERS_MAX,
      new ImageManagerThreadFactory());
  private final ImageDownloadOptions mDefaultOptions;


  /**
   * Construct this component with default download options.
   */
  public ImageManager(final ActivityComponent mapActivityComponent) {
    super(mapActivityComponent.getActivityContext());
    // The application context is used so cached state and downloads do not keep the activity
    // alive.
    mContext = mapActivityComponent.getActivityContext().getApplicationContext();
    mCache = Required.from(mContext, HeroImageCache.class);

    MapsResources res = Required.from(mContext, MapsResources.class);
    // The resize flag comes from resources, and the no-picture image replaces the builder's own
    // default resource.
    mDefaultOptions = new ImageDownloadOptions.Builder()
        .defaultImageResourceId(R.drawable.property_sheet_img_no_pic)
        .resizeImage(res.getBoolean(R.string.image_manager_resize_images))
        .build();
  }

  /**
   * Load an image asynchronously in a worker thread and set it in the provided view.
   *
   * @param imageUrl
   *          the URL of the image
   * @param view
   *          the view to show the image in
   * @return the downloader of the image
   */
  public ImageDownloader loadImage(final String imageUrl, final RefCountingImageView view) {
    return loadImage(imageUrl, view, mDefaultOptions);
  }

  /**
   * Load an image asynchronously in a worker thread and set it in the provided view.
   *
   * @param imageUrl
   *          the URL of the image
   * @param view
   *          the view to show the image in
   * @param defaultImage
   *          resource id of the image shown when loading fails
   * @return the downloader of the image
   */
  public ImageDownloader loadImage(final String imageUrl, final RefCountingImageView view,
                                   final int defaultImage) {

    // Keeps the configured resize setting and only swaps the image shown on failure.
    ImageDownloadOptions options = new ImageDownloadOptions.Builder()
        .defaultImageResourceId(defaultImage)
        .resizeImage(mDefaultOptions.mResizeImage)
        .build();

    return loadImage(imageUrl, view, options);
  }

  /**
   * Load an image asynchronously in a worker thread and set it in the provided view.
   *
   * @param imageUrl
   *          the URL of the image
   * @param view
   *          the view to show the image in
   * @param options
   *          the download options
   * @return the downloader of the image
   */
  public ImageDownloader loadImage(final String imageUrl,
                                   final RefCountingImageView view,
                                   final ImageDownloadOptions options) {
    // Each call returns a new downloader, and the caller keeps it to call reset() before reusing
    // the view.
    return new ImageDownloader(imageUrl, mContext, mCache, view, options)
        .loadImage(sImageLoaderWorkers);
  }

  /**
   * Options for downloading an image.
   *
   */
  public static class ImageDownloadOptions {
    final int mDefaultImageResourceId;
    final boolean mResizeImage;

    /**
     * Values are copied, so changing the builder afterwards does not affect options already built.
     */
    public ImageDownloadOptions(final Builder builder) {
      mDefaultImageResourceId = builder.mDefaultImageResourceId;
      mResizeImage = builder.mResizeImage;
    }


    /**
     * Builder for {@link ImageManager.ImageDownloadOptions}.
     *
     */
    public static class Builder {
      /**
       * These defaults apply whenever a setter is not called.
       */
      private int mDefaultImageResourceId = R.drawable.property_sheet_no_photo;
      private boolean mResizeImage = true;

      public Builder defaultImageResourceId(final int defaultImageResourceId) {
        mDefaultImageResourceId = defaultImageResourceId;
        return this;
      }

      public Builder resizeImage(final boolean resizeImage) {
        mResizeImage = resizeImage;
        return this;
      }

      public ImageDownloadOptions build() {
        return new ImageDownloadOptions(this);
      }
    }

  }

  private static class ImageManagerThreadFactory implements ThreadFactory {
    private volatile int mThreadNumber;

    @Override
    public Thread newThread(final Runnable r) {
      // The number is only used to make the thread name recognisable.
      return new Thread(r, "HeroImageManagerThread-" + mThreadNumber++);
    }

  }


}

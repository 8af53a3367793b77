package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Timer;
import com.amazon.geo.client.maps.util.widget.RefCountedBitMap;
import com.amazon.geo.client.maps.util.widget.RefCountingImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronously downloads an image from the given URL and sets the image in the
 * provided view.
 *
 */
class ImageDownloader {
  /**
   * Longest time the worker waits for the view's first layout before giving up on resizing and
   * using the unscaled bitmap.
   */
  private static final long LAYOUT_TIMEOUT_MILLIS = 5000;
  private static final String TAG = MapsLog.getTag(ImageDownloader.class);

  private final Context mContext;
  private final String mCacheKey;
  private ImageDowloaderAsyncTask mTask;
  private final ImageManager.ImageDownloadOptions mOptions;
  private final HeroImageCache mCache;
  private final boolean mIsDebug;

  @ThreadRestricted("UI")
  private RefCountingImageView mView;


  ImageDownloader(final String cacheKey, final Context context, final HeroImageCache cache,
                  final RefCountingImageView view, final ImageManager.ImageDownloadOptions options) {
    if (view == null) {
      throw new IllegalArgumentException("Null image view passed into loader.");
    }
    // The application context is kept so a running task does not hold on to the activity.
    mContext = context.getApplicationContext();

    final VersionInfo info = Optional.from(context, VersionInfo.class);
    if (info != null) {
      mIsDebug = info.isDebug();
    }
    else {
      mIsDebug = false;
    }

    mCache = cache;
    mCacheKey = cacheKey;
    mView = view;
    mOptions = options;

  }

  public ImageDownloader loadImage(final Executor exec) {
    // mView is null after reset(), so loading on a reset downloader does nothing.
    if (mView != null) {
      if (mCacheKey != null) {
        boolean cacheMiss = true;

        // The lock is held across get and setContentImage so another thread cannot remove and
        // release the entry between the lookup and the view taking it.
        synchronized (mCache) {
          RefCountedBitMap refCounted = mCache.get(mCacheKey);
          if (refCounted != null) {
            cacheMiss = false;
            setContentImage(refCounted);
          }
        }

        if (cacheMiss) {
          // The size is captured now; a view that has not been laid out reports 0, and with
          // resizing on the task then waits on layoutLatch.
          mTask = new ImageDowloaderAsyncTask(mView.getWidth(), mView.getHeight());
          showLoadingImage();
          try {
            // The task may start before the listener below is attached. It only blocks on the
            // latch in resize(), after the download, so the listener is registered well before it
            // is needed.
            mTask.executeOnExecutor(exec, new URL(mCacheKey));

            // The view has no size yet, so wait for its layout to get the target size.
            if (mTask.layoutLatch != null) {
              mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top,
                                           final int right,
                                           final int bottom, final int oldLeft, final int oldTop,
                                           final int oldRight, final int oldBottom) {
                  // mTask is null after reset(), so a late layout does not touch a discarded task.
                  if (mTask != null) {
                    mTask.targetWidth = right - left;
                    mTask.targetHeight = bottom - top;
                    // Bounds give the target size, for example left 0 and right 320 give width
                    // 320.
                    mTask.layoutLatch.countDown();
                  }
                  // Let the view remove itself.
                  v.removeOnLayoutChangeListener(this);
                }
              });
            }
          }
          catch (MalformedURLException e) {
            MapsLog.error(TAG, "Malformed URL. Using default image.", e);
            showDefaultImage();
          }
        }
      }
      else {
        showDefaultImage();
      }
    }

    return this;
  }

  /**
   * Reset the {@link ImageDownloader} to prepare for reuse. If the image is downloading,
   * the current download will be canceled and the view will get its contents reset as though
   * the ImageDownloader had just been created.
   */
  public void reset() {
    if (mTask != null) {
      // cancel(true) interrupts the worker, and counting down frees a worker blocked on layout
      // instead of letting it wait out the 5 s timeout.
      mTask.cancel(true);
      if (mTask.layoutLatch != null) {
        mTask.layoutLatch.countDown();
      }
      mTask = null;
    }
    if (mView != null) {
      mView.reset();
      mView.setBackgroundResource(0);
      // With mView null, onPostExecute and onCancelled of any task still in flight leave the view
      // alone.
      mView = null;
    }
  }

  /**
   * Shows a loading indication.
   */
  private void showLoadingImage() {
    // Need to turn off the visible bitmap, then turn on the resource id
    mView.setImageBitmapRef(null);

    // Show the loading drawable as background
    mView.setBackgroundResource(
        R.drawable.property_sheet_load_pic
    );
    mView.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the default image.
   */
  private void showDefaultImage() {
    //put the bitmap on the image view
    RefCountedBitMap defaultImage = getDefaultImage();
    // Drawable should release its own reference.
    try {
      // getDefaultImage() returned with an extra reference for this method, so it is released here
      // once the view holds its own.
      mView.setImageBitmapRef(defaultImage);
    }
    finally {
      if (defaultImage != null) {
        defaultImage.release();
      }
    }
  }

  /**
   * Sets the provided image as content of the view.
   *
   * @param image
   *          {@link RefCountedBitMap} that will be set on the image view. This
   *          method must be called with a ref held. This prevents scenarios
   *          where there would be ref 0 bitmaps sitting around.
   */
  private void setContentImage(final RefCountedBitMap image) {
    // Precondition: the caller holds a reference on image for the duration of this call.
    mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    mView.setImageBitmapRef(image);

    // Turn off the background drawable
    mView.setBackgroundResource(0);
    mView.setVisibility(View.VISIBLE);
  }

  private Bitmap loadBitmap(final URL url) throws IOException {
    if (mIsDebug) {
      String message = String.format(
          "About to load image URL %s on thread %s over basic HTTP.",
          url.toExternalForm(),
          Thread.currentThread().getName()
          );
      MapsLog.debug(TAG, true, message);
    }
    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

    try {
      connection.setUseCaches(true);
      // decodeStream returns null for data it cannot decode, and onPostExecute then shows the
      // default image.
      return BitmapFactory.decodeStream(connection.getInputStream());
    }
    finally {
      // Note, this call does not necessarily close the underlying socket
      // connection.
      connection.disconnect();
    }
  }

  /**
   * Scale {@link Bitmap} to cover the given dimensions and crop it to them, centered.
   *
   * @param src
   *          the bitmap to scale
   * @param width
   *          the target width
   * @param height
   *          the target height
   * @return a new bitmap of dimensions width and height.
   */
  private static Bitmap scaleAndCrop(final Bitmap src, final int width, final int height) {
    final int srcWidth = src.getWidth();
    final int srcHeight = src.getHeight();

    // Compute the scaling factors to fit the new height and width, respectively.
    // To cover the final image, the final scaling will be the bigger
    // of these two.
    final float xScale = (float) width / srcWidth;
    final float yScale = (float) height / srcHeight;
    // Example: a 400x300 source into 200x200 gives xScale 0.5 and yScale 0.667, so scale 0.667.
    // The scaled size is 266.7x200 and left is -33.3, so 33 px are cut from each side.
    final float scale = Math.max(xScale, yScale);

    // Now get the size of the source bitmap when scaled
    final float scaledWidth = scale * srcWidth;
    final float scaledHeight = scale * srcHeight;

    // Let's find out the upper left coordinates if the scaled bitmap
    // should be centered in the new size give by the parameters
    final float left = (width - scaledWidth) / 2;
    final float top = (height - scaledHeight) / 2;

    // The target rectangle for the new, scaled version of the source bitmap
    final RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

    // Finally, we create a new bitmap of the specified size and draw our new,
    // scaled bitmap onto it.
    final Bitmap dest = Bitmap.createBitmap(width, height, src.getConfig());
    final Canvas canvas = new Canvas(dest);
    canvas.drawBitmap(src, null, targetRect, null);

    return dest;
  }

  private RefCountedBitMap getDefaultImage() {
    synchronized (mCache) {
      // NOTE: DO NOT ENTER ANY VIEW OPS WITHIN THIS BLOCK.
      RefCountedBitMap defaultImage = mCache.getDefaultBitmap(mContext, mOptions.mDefaultImageResourceId);

      if (defaultImage != null) {
        // The reference is added before the lock is released; the caller owns it and must release
        // it.
        defaultImage.addRef();
      }
      return defaultImage;
    }
  }

  private class ImageDowloaderAsyncTask extends AsyncTask<URL, Void, Bitmap> {
    public int targetWidth;
    public int targetHeight;
    public CountDownLatch layoutLatch;

    public ImageDowloaderAsyncTask(final int targetWidth, final int targetHeight) {
      this.targetWidth = targetWidth;
      this.targetHeight = targetHeight;

      // The latch exists only when resizing is on and the view had no size, which is why
      // everything else checks it for null.
      if (mOptions.mResizeImage && (targetWidth <= 0 || targetHeight <= 0)) {
        layoutLatch = new CountDownLatch(1);
      }
    }


    @Override
    protected Bitmap doInBackground(final URL... params) {
      if (params.length != 1) {
        throw new IllegalArgumentException(
            "Only one url per task allowed for this type. Got " + params.length
            );
      }

      final URL url = params[0];
      Bitmap bm = null;
      try {
        Timer t = new Timer(TAG, 0, 2);
        bm = loadBitmap(url);
        t.step("loadBitmap");

        // After cancel the bitmap is dropped; AsyncTask then calls onCancelled instead of
        // onPostExecute.
        if (isCancelled()) {
          return null;
        }

        if (mOptions.mResizeImage && bm != null) {
          Bitmap orig = bm;
          bm = null;
          try {
            bm = resize(orig);
            t.step("resize");
          }
          finally {
            // resize() may hand back orig (no shrink needed, layout timeout, cancel). If resize
            // throws, bm is still null and orig is recycled.
            if (bm != orig) {
              // Only recycle the original if it was not kept as the result.
              orig.recycle();
            }
          }
        }
      }
      catch (Exception e) {
        // Any failure gives a null result, which onPostExecute turns into the default image.
        MapsLog.error(TAG, "Failed to load bitmap", e);
        bm = null;
      }

      return bm;
    }

    @Override
    protected void onCancelled() {
      if (mView != null) {
        mView.reset();
      }
    }

    @Override
    protected void onPostExecute(final Bitmap bm) {
      if (mView != null) {
        if (bm == null) {
          showDefaultImage();
        }
        else {
          // A local reference keeps the bitmap held across put and setContentImage, as
          // setContentImage requires; it is released once the cache and the view have theirs.
          RefCountedBitMap result = new RefCountedBitMap(bm);
          result.addRef();
          // Cache result
          try {
            mCache.put(mCacheKey, result);
            setContentImage(result);
          }
          finally {
            result.release();
          }

        }
      }
    }

    private Bitmap resize(final Bitmap src) {
      if (layoutLatch != null) {
        try {
          // On timeout or interrupt the target size is still unknown, so the bitmap is returned
          // unscaled.
          if (!layoutLatch.await(LAYOUT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
            MapsLog.warn(TAG, mIsDebug, "Timed out while waiting for view layout");
            return src;
          }
        }
        catch (InterruptedException e) {
          MapsLog.warn(TAG, mIsDebug, "Interrupted while waiting for view layout");
          return src;
        }
      }

      Bitmap dest = src;
      // Scaling happens only if a side exceeds the target, for example 800x600 into 400x400. The
      // cover scale can still enlarge the other side: 500x100 gets scale 4.
      if (src.getWidth() > targetWidth || src.getHeight() > targetHeight) {
        if (!isCancelled()) {
          dest = scaleAndCrop(src, targetWidth, targetHeight);
        }
      }

      return dest;
    }
  }
}

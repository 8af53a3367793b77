package com.amazon.geo.client.maps.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.search.model.Image;
import com.amazon.geo.client.maps.search.model.ImageSection;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.service.exceptions.RemoteAuthenticationException;
import com.amazon.geo.client.maps.security.KeyManager;
import com.amazon.geo.client.maps.security.NokiaRequestSigner;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.platform.KeySetId;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * A class for managing downloads of bitmap images. A search result card may have options for
 * providing multiple photos (eg: Yelp and Nokia photos), tried in priority order. This class
 * manages the download of the bitmaps, as well as scaling and cropping.
 */
public class BitmapDownloader {
    private static final String TAG = MapsLog.getTag(BitmapDownloader.class);

    private static final int MAP_MARKER = 1;
    /**
     * The base already carries the query string, so the dimension parameters appended later start
     * with "&" rather than "?".
     */
    private static final String MAP_THUMBNAIL_BASE = "http://image.maps.api.here.com/mia/1.6/mapview?poi=%f,%f&poithm=" + MAP_MARKER + "&style=flame";
    private static final String MAP_COORD_FORMAT = "?poi=%f,%f";
    private static final String MAP_DIMEN_FORMAT = "&w=%d&h=%d&z=%d";

    private NokiaRequestSigner mRequestSigner;
    private int mImageWidth;
    private int mImageHeight;
    private int mImageZoom;

    public interface DownloadHandler {
        /**
         * Callback for when bitmap download completes.
         *
         * @param bitmap The downloaded/decoded image or null.
         */
        void onDownloadComplete(Bitmap bitmap);
    }

    /**
     * Construct a new bitmap downloader.
     *
     * @param context The Activity context.
     */
    public BitmapDownloader(Context context) {
        // Width and height are in pixels. The same size is sent to the map service and used as the
        // crop target in scaleAndCrop.
        KeyManager keyManager = Required.from(context, KeyManager.class);
        String version = context.getString(R.string.routing_security_version);
        mRequestSigner = new NokiaRequestSigner(keyManager, version,
                    KeySetId.NokiaRouting);

        mImageWidth = context.getResources().getDimensionPixelSize(R.dimen.smart_card_image_width);
        mImageHeight = context.getResources().getDimensionPixelSize(R.dimen.smart_card_image_height);
        mImageZoom = context.getResources().getInteger(R.integer.smart_card_image_zoom);
    }

    /**
     * Schedule a download for the given URLs in priority order. The first URL
     * that successfully returns an image will be used for an image in a card.
     * If all URLs fail (or null is returned), no image will be present on the
     * card.
     *
     * @param urls The list of URLs, in priority order.
     * @param handler The download handler.
     */
    public void download(URL[] urls, DownloadHandler handler) {
        // With no handler there is nobody to notify, so nothing is downloaded.
        if (handler == null) {
            MapsLog.warn(TAG, "Tried to download bitmap using null handler");
            return;
        }

        // An empty request still calls back with null, so the caller can go on and build a card
        // without an image.
        if (urls == null || urls.length == 0) {
            MapsLog.warn(TAG, "Tried to download bitmap without urls");
            handler.onDownloadComplete(null);
            return;
        }

        // AsyncTask delivers the result through onPostExecute, so the handler is called on the
        // main thread.
        new BitmapDownloadTask(handler).execute(urls);
    }

    /**
     * Get the URLs for the photos to display on the card.
     *
     * @param place The place for the card.
     * @return The urls, which may be null if no images are possible.
     */
    public URL[] getImageUrls(Place place) {
        URL yelpUrl = getYelpUrl(place);
        URL nokiaUrl = getNokiaUrl(place);
        // The array order is the priority order: the Yelp photo first, then the map. One entry may
        // be null, and doInBackground skips it. The result is null only when both are missing.
        return (yelpUrl == null && nokiaUrl == null ?
                null : new URL[]{ yelpUrl, nokiaUrl });
    }

    /**
     * Get the URL for a Yelp photo, if available.
     *
     * @param place the place we're building a card for.
     * @return A URL which may be null.
     */
    private URL getYelpUrl(Place place) {
        URL url = null;
        if (PlaceUtils.hasPOIPhotos(place)) {
            List<ImageSection> sections = place.getDetails().getImageSections();
            // Only the first image of the first section is tried. Indexing at 0 depends on
            // hasPOIPhotos having passed.
            ImageSection section = sections.get(0);
            List<Image> images = section.getImages();
            Uri uri = images.get(0).getThumbnailUri();
            if (uri != null) {
                url = createUrl(uri.toString());
            }
        }
        return url;
    }

    /**
     * Get the URL for a Nokia static map, if possible.
     *
     * @param place The place result.
     * @return A URL which may be null.
     */
    private URL getNokiaUrl(Place place) {
        // Build the signed Nokia URI
        PlaceAddress address = place.getAddress();
        if (address == null) {
            return null;
        }

        double lat = address.getLatitude();
        double lng = address.getLongitude();
        // Locale.ENGLISH keeps the decimal point as '.', so 47.6 becomes "47.600000" and never
        // "47,600000".
        String imageUrl = String.format(Locale.ENGLISH, MAP_THUMBNAIL_BASE, lat, lng);
        String uriParams = String.format(Locale.ENGLISH, MAP_DIMEN_FORMAT, mImageWidth, mImageHeight, mImageZoom);
        // Width, height and zoom are appended before signing, so the signed URI already includes
        // them.
        Uri uri = Uri.parse(imageUrl + uriParams);
        try {
            uri = mRequestSigner.signRequest(uri);
            imageUrl = uri.toString();
        } catch (RemoteAuthenticationException e) {
            // A signing failure drops only the map image. The Yelp URL, if any, can still be used.
            return null;
        }
        return createUrl(imageUrl);
    }

    /**
     * @param urlString The URL to create.
     * @return Return URL, which may be null.
     */
    private URL createUrl(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            MapsLog.warn(TAG, "Bad URL provided: " + urlString);
        }
        return url;
    }

    /**
     * Downloader class that manages loading different bitmaps in priority order.
     */
    private class BitmapDownloadTask extends AsyncTask<URL, Void, Bitmap> {
        private DownloadHandler mHandler;

        /** Create with a handler for when the download is complete. */
        public BitmapDownloadTask(DownloadHandler handler) {
            mHandler = handler;
        }

        /** Download and process (scale/crop) the bitmap. */
        @Override
        protected Bitmap doInBackground(URL... params) {
            // Each URL is tried in its own try block. A connection error, a decode failure or a
            // crop failure on one URL moves on to the next instead of ending the task.
            for (URL url : params) {
                try {
                    // Stop on the first URL that produces a bitmap
                    if (url != null) {
                        Bitmap bitmap = loadBitmap(url);
                        if (bitmap != null) {
                            return scaleAndCrop(bitmap);
                        }
                    }
                } catch (Exception ex) {
                    MapsLog.error(TAG, "Failed to load bitmap", ex);
                }
            }
            // Every URL was null or failed, so the handler receives null.
            return null;
        }

        /** Notify listener of download complete. */
        @Override
        protected void onPostExecute(Bitmap result) {
            if (mHandler != null) {
                mHandler.onDownloadComplete(result);
            }
        }

    } // End BitmapDownloadTask class

    /**
     * Load a bitmap using {@link BitmapFactory#decodeStream(java.io.InputStream)}.
     * @param url The bitmap URL.
     * @return The bitmap, or null if the url is null or the image could not be decoded.
     * @throws IOException if the connection fails.
     */
    @ThreadRestricted("background")
    private Bitmap loadBitmap(URL url) throws IOException {
        if (url == null) {
            return null;
        }

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Repeated requests for the same image may be served from the HTTP cache.
            connection.setUseCaches(true);
            // decodeStream returns null for data it cannot decode, which lets the caller fall
            // through to the next URL.
            return BitmapFactory.decodeStream(connection.getInputStream());
        } finally {
            // The connection is released even when reading or decoding throws.
            connection.disconnect();
        }
    }

    /**
     * Scale and crop the {@code bitmap} to fit the desired {@link #mImageWidth}
     * and {@link #mImageHeight}.
     *
     * @param bitmap the bitmap to scale and crop.
     *
     * @return the scaled and cropped bitmap which fit the desired width and
     *         height. Note that the returned bitmap is a different object than
     *         the passed bitmap.
     */
    @ThreadRestricted("background")
    private Bitmap scaleAndCrop(Bitmap bitmap) {
        // Scale the width and height
        int oldW = bitmap.getWidth();
        int oldH = bitmap.getHeight();

        // Detect the smallest (ratio wise) dimension and scale by that.
        float scale = Math.max((float) mImageWidth / oldW, (float) mImageHeight / oldH);
        // Taking the larger ratio makes the scaled image cover the target in both dimensions. For
        // a 300x200 target and a 600x600 source, the ratios are 0.5 and 0.333. The scale is 0.5,
        // so the result is 300x300.
        float newW = oldW * scale;
        float newH = oldH * scale;

        // When the scaled size exceeds the target, the offsets are negative and centre the
        // overflow. In the example above, top = (200 - 300) / 2 = -50, so 50 px are cut from the
        // top and from the bottom.
        float left = (mImageWidth - newW) / 2;
        float top = (mImageHeight - newH) / 2;

        RectF rect = new RectF(left, top, left + newW, top + newH);
        Bitmap target = Bitmap.createBitmap(mImageWidth, mImageHeight, bitmap.getConfig());

        Canvas canvas = new Canvas(target);
        // A null source rect draws the whole bitmap into rect. Parts falling outside the canvas
        // are clipped, and that clipping is the crop.
        canvas.drawBitmap(bitmap, null, rect, null);
        // Recycle the old bitmap
        bitmap.recycle();
        // The input bitmap was recycled above, so callers must use only the returned bitmap.
        return target;
    }
}

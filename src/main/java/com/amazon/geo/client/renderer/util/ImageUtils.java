package com.amazon.geo.client.renderer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A collection of utilities for images and drawables
 * 
 */
public class ImageUtils {

    private static final String TAG = MapsLog.getTag(ImageUtils.class);

    /**
     * Get the raw pixel data of an asset
     * 
     * @param resourceName
     *            Resource to parse
     * 
     * @param resourceWidth
     *            Resource width
     * 
     * @param resourceHeight
     *            Resource height
     * 
     * @return A new ByteBuffer containing an RGBA raw image
     */
    public static ByteBuffer getTextureAssetRGBA8888(final String resourceName, final Context context, final int[] resourceWidth,
            final int[] resourceHeight) {
        ByteBuffer buffer = null;
        try {
            // The name is looked up as an R.drawable field by reflection. Any exception along the
            // way is logged and null is returned. The width and height arrays are one-element
            // out-parameters, written only when decoding gets that far.
            int resourceId = getResId(resourceName, context, R.drawable.class);
            buffer = getTextureAssetRGBA8888Inner(resourceId, context, resourceWidth, resourceHeight);
        } catch (Exception e) {
            MapsLog.error(TAG, "Failed to load asset [" + resourceName + "]", e);
        }

        return buffer;
    }

    /**
     * Get the raw pixel data of an asset
     * 
     * @param resourceId
     *            Device resource ID
     * 
     * @param resourceWidth
     *            Resource width
     * 
     * @param resourceHeight
     *            Resource height
     * 
     * @return A new ByteBuffer containing an RGBA raw image
     */
    public static ByteBuffer getTextureAssetRGBA8888(final int resourceId, final Context context,
            final int[] resourceWidth, final int[] resourceHeight) {
        ByteBuffer buffer = null;

        try {
            buffer = getTextureAssetRGBA8888Inner(resourceId, context, resourceWidth, resourceHeight);
        } catch (Exception e) {
            MapsLog.error(TAG, "Failed to load asset [" + resourceId + "]", e);
        }

        return buffer;
    }

    /**
     * Get the raw pixel data of an asset
     * 
     * @param resourceId
     *            Device resource ID
     * 
     * @param resourceWidth
     *            Resource width
     * 
     * @param resourceHeight
     *            Resource height
     * 
     * @return A new ByteBuffer containing an RGBA raw image
     */
    private static ByteBuffer getTextureAssetRGBA8888Inner(final int resourceId, final Context context,
            final int[] resourceWidth, final int[] resourceHeight) {
        Bitmap bitmap = null;
        ByteBuffer buffer = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With equal source and target density, decoding does no density scaling, so the sizes
            // reported are the resource's own pixels.
            options.inDensity = context.getResources().getDisplayMetrics().densityDpi;
            options.inTargetDensity = options.inDensity;
            // ARGB_8888 stores 4 bytes per pixel, matching the buffer size in extractRGBA8888.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
            // If decoding returns null, this throws, and the public callers log it and return
            // null.
            resourceWidth[0] = bitmap.getWidth();
            resourceHeight[0] = bitmap.getHeight();
            buffer = extractRGBA8888(bitmap);
        } finally {
            // The pixels are already copied into the buffer, so the bitmap is recycled on both
            // success and failure.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return buffer;
    }

    /**
     * Determine the width of an image.
     * 
     * @param resource
     *            Resource to initialize with
     * 
     * @param id
     *            Drawable id
     * 
     * @return The image width as an integer
     */
    public static final int getImageWidth(final Resources resource, final int id) {
        // Default options apply density scaling here, so the width can differ from the one the
        // texture loader reports.
        Bitmap image = BitmapFactory.decodeResource(resource, id);
        int width = image.getWidth();
        image.recycle();

        return width;
    }
    
    /**
     * Get the ID of a resource
     * 
     * @param resourceName
     *            Name of the resource
     * 
     * @param context
     *            Context
     * 
     * @param classType
     *            One of the android resource classes
     * 
     * @return The ID of the resource, or -1 if it cannot be found
     */
    private static int getResId(final String resourceName, final Context context,
            final Class<?> classType) {
        int resId = -1;

        try {
            Field field = classType.getDeclaredField(resourceName);
            resId = field.getInt(field);
        } catch (Exception e) {
            MapsLog.error(TAG, "getResId()", e);
        }

        return resId;
    }

    /**
     * Extract an RGBA 888 image from a Bitmap
     * 
     * @param bmp
     *            Android Bitmap
     * 
     * @return A new direct ByteBuffer containing the raw image data in RGBA
     *         format, 32bits (8R-8G-8B-8A)
     */
    public static ByteBuffer extractRGBA8888(Bitmap bmp) {
        // Sized for 4 bytes per pixel. Example: 64x32 gives 8192 bytes.
        ByteBuffer buf = ByteBuffer
                .allocateDirect(bmp.getHeight() * bmp.getWidth() * 4);
        // The copy writes raw bytes. The order affects only later multi-byte reads from this
        // buffer.
        buf.order(ByteOrder.BIG_ENDIAN);
        bmp.copyPixelsToBuffer(buf);
        // copyPixelsToBuffer advances the position, so it is reset for readers.
        buf.position(0);
        return buf;
    }

    /**
     * Extract an RGBA 888 image from a Bitmap
     * 
     * @param bmp
     *            Android Bitmap
     * @param buf
     *            Buffer to write into, should be direct
     */
    public static void extractRGBA8888(Bitmap bmp, ByteBuffer buf) {
        // buf needs room for every pixel from its current position. The position is reset to 0
        // afterwards, not to where the copy began.
        bmp.copyPixelsToBuffer(buf);
        buf.position(0);
    }

    /**
     * Resize and crop a Bitmap, such that it fits exactly into the provided
     * dimensions.
     * 
     * @param bitmap
     *            Android Bitmap
     *
     * @param width
     *            Desired width
     *
     * @param height
     *            Desired height
     *
     * @return A new bitmap resized and cropped to the provided dimensions.
     */
    public static Bitmap cropImageToSize(final Bitmap bitmap, int width, int height) {

        // The result is always exactly width x height. Only the source rectangle changes to match
        // the target aspect.
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        float finalAspectRatio = (float) width / height;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int left = 0, right = bitmapWidth, top = 0, bottom = bitmapHeight;

        // Example: 100x200 into 300x300 has aspect 1. wouldBeWidth 100 < 200 gives rows 50..150, a
        // centred 100x100 square scaled up.
        if (bitmapWidth < width || bitmapHeight < height) {
            // One dimension is less than the desired dimension, must grow

            int wouldBeHeight = (int) (bitmapHeight * finalAspectRatio);
            if (wouldBeHeight < bitmapWidth) {
                left = (bitmapWidth - wouldBeHeight) / 2;
                right = bitmapWidth - left;
            }

            int wouldBeWidth = (int) (bitmapWidth / finalAspectRatio);
            if (wouldBeWidth < bitmapHeight) {
                top = (bitmapHeight - wouldBeWidth) / 2;
                bottom = bitmapHeight - top;
            }

        } else {
            // Both dimensions are at least as big as the desired dimension,
            // crop the centre

            left = (bitmapWidth - width) / 2;
            top = (bitmapHeight - height) / 2;

            // Example: 400x300 into 200x200 takes the unscaled centre, columns 100..300 and rows
            // 50..250.
            right = left + width;
            bottom = top + height;

        }

        canvas.drawBitmap(bitmap, new Rect(left, top, right, bottom), new Rect(0, 0, width, height), null);
        canvas.save();
        return finalBitmap;
    }

}

/*
 * Decodes an Android bitmap resource into RGBA bytes, creates a native texture from them and
 * registers each live instance in a weakly keyed set. The Java side keeps the pixel buffer so that
 * the renderer thread can drop every registered native texture's data with backgroundPeer and
 * upload it again from the same buffers with restorePeer. finalize deletes the native peer and
 * unregisters the instance.
 */
package com.amazon.geo.client.renderer.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.renderer.util.ImageUtils;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class Texture {
    @NativeAccess
    private final long nativePointer;

    private final ByteBuffer imageData;

    /**
     * Weak keys let an unreachable Texture fall out of the set without explicit removal; the
     * synchronized wrapper covers single calls, but iterating still needs the synchronized block
     * used by backgroundPeer and restorePeer.
     */
    private static final Set<Texture> activeTextures = Collections.synchronizedSet(Collections
            .newSetFromMap(new WeakHashMap<Texture, Boolean>()));

    @ThreadRestricted("Renderer")
    public static void backgroundPeer() {
        synchronized (activeTextures) {
            for (final Texture texture : activeTextures) {
                texture.purge(texture.nativePointer);
            }
        }
    }

    @ThreadRestricted("Renderer")
    public static void restorePeer() {
        synchronized (activeTextures) {
            for (final Texture texture : activeTextures) {
                texture.restore(texture.nativePointer, texture.imageData);
            }
        }
    }

    @ThreadSafe
    private native void deletePeer(long nativePointer);

    /**
     * Create a new native peer pointer from the supplied texture data.
     *
     * @param bytes bytes containing RGBA image data.
     * @param width width of the Texture
     * @param height height of the Texture
     * @return native Texture pointer
     */
    @ThreadSafe
    private native long initPeer(ByteBuffer bytes, int width, int height);

    @ThreadRestricted("Renderer")
    private native void purge(long nativePointer);

    @ThreadRestricted("Renderer")
    private native void restore(long nativePointer, ByteBuffer data);

    public Texture(int resourceId, Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Equal source and target density stop the decoder from scaling the bitmap, so width and
        // height are the resource's own pixel size.
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        // Requests 8 bits per channel with alpha.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final Bitmap image = BitmapFactory.decodeResource(context.getResources(), resourceId,
                options);
        final int width = image.getWidth();
        final int height = image.getHeight();
        // Kept in a final field because restorePeer hands this same buffer back to native code
        // after a purge.
        imageData = ImageUtils.extractRGBA8888(image);
        nativePointer = initPeer(imageData, width, height);
        // Registered only after initPeer returns, so the purge and restore loops only see
        // instances that already hold a pointer.
        activeTextures.add(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only a non-zero pointer is deleted. Zero means no native peer was created.
        if (nativePointer != 0) {
            deletePeer(nativePointer);
        }
        activeTextures.remove(this);
    }
}

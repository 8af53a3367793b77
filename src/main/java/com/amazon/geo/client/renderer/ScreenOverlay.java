package com.amazon.geo.client.renderer;

import android.view.View;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.accessibility.Accessibility;
import com.amazon.geo.client.maps.annotations.NativeAccess;

import java.lang.ref.WeakReference;

/**
 * Abstract class used for ScreenOverlays.
 * <p>
 * Create subclasses for custom rendering of in screen 2D views.
 */
public abstract class ScreenOverlay {
    
    private final int mWidth;
    private final int mHeight;
    
    private volatile boolean mVisible;
    private volatile int mOffsetX;
    private volatile int mOffsetY;
    
    private final MapRendererQueue mMapRendererQueue;
    
    private volatile long mNativePeer;
    
    // The view that is associated with the overlay
    private WeakReference<View> mView;

    /**
     * Constructor used for defining the size of the overlay.
     * <p>
     * @param width Width in screen pixels
     * @param height Height in screen pixels
     */
    public ScreenOverlay(final int width, final int height, final MapRendererQueue mapRendererQueue) {
        mWidth = width;
        mHeight = height;
        mMapRendererQueue = mapRendererQueue;
    }

    /**
     * Constructor used for defining the size of the overlay. Creates a overlay with quadratic side length.
     * <p>
     * @param sideLength in pixels
     */
    public ScreenOverlay(final int sideLength, final MapRendererQueue mapRendererQueue) {
        // The same value is used for width and height.
        this(sideLength, sideLength, mapRendererQueue);
    }
    
    /**
     * Returns width in pixels
     * <p>
     * @return width of overlay in screen pixels
     */
    @ThreadSafe
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns height in pixels
     * <p>
     * @return height of overlay in screen pixels
     */
    @ThreadSafe
    public int getHeight() {
        return mHeight;
    }
    
    /**
     * @return Returns true if the overlay is visible
     */
    @ThreadSafe
    public boolean isVisible() {
        return mVisible;
    }
    
    /**
     * Sets the visibility of the overlay
     * <p>
     * @param visible true to show the overlay, false to hide it
     */
    @ThreadRestricted("UI")
    public void setVisibility(final boolean visible) {
       // Only a real change does any work, so repeated calls with the same value post no
       // accessibility update and queue no renderer task.
       if (mVisible != visible) {
           mVisible = visible;
           updateAccessibility(visible);
           // The peer is copied to a local so the queued task uses the value read now, not
           // whatever the field holds when the task runs.
           final long peer = mNativePeer;
           // Zero means no native peer yet; the stored flag is pushed later by initPeer.
           if (peer != 0) {
               mMapRendererQueue.queueTask(new Runnable() {
                   @Override
                   public void run() {
                       setVisibilityNative(peer, visible);
                   }
               });
           }
       }
    }
    
    @ThreadRestricted("Renderer")
    @NativeAccess
    public void updateAccessibilityFromNative(final boolean visible) {
        updateAccessibility(visible);
    }
    
    @ThreadSafe
    private void updateAccessibility(final boolean visible) {
        View overlayView = getOverlayView();
        // Accessibility is only touched when touch exploration is on. The change is posted to the
        // view so it runs on the view's thread even when called from the renderer thread.
        if (overlayView != null && Accessibility.isTouchExplorationEnabled(overlayView.getContext())) {
            overlayView.post(new SetAccessibilityRunner(this, visible));
        }
    }

    /**
     * Set the view that is associated with the overlay - this is needed for Accessibility inclusion.
     * @param view the view
     */
    public void setOverlayView(final View view) {
        // Held weakly so the overlay does not keep the view alive.
        mView = new WeakReference<View>(view);
    }
    
    private View getOverlayView() {
        // Null before setOverlayView is called or after the view is collected.
        return (mView != null) ? mView.get() : null;
    }
    
    /**
     * @return Offset of overlay in screen pixels.
     */
    @ThreadSafe
    public int getOffsetX() {
        return mOffsetX;
    }

    @ThreadSafe
    public int getOffsetY() {
        return mOffsetY;
    }

    /**
     * Sets the offset of the overlay
     * <p>
     * @param offsetX horizontal offset in screen pixels
     * @param offsetY vertical offset in screen pixels
     */
    @ThreadRestricted("UI")
    public void setOffsets(final int offsetX, final int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        // Zero means no native peer; the stored offsets are applied by initPeer. Unlike
        // visibility, this native call runs directly on the calling thread.
        final long peer = mNativePeer;
        if (peer != 0) {
            setOffsetsNative(peer, offsetX, offsetY);
        }
    }
    
    //
    // Internal methods
    //

    void initPeer() {
        // Visibility and offsets set before the peer existed were only stored, so they are pushed
        // right after creation.
        mNativePeer = createNativePeer();
        setVisibilityNative(mNativePeer, mVisible);
        setOffsetsNative(mNativePeer, mOffsetX, mOffsetY);
    }
    
    void releasePeer() {
        // Setters seeing zero skip their native calls and keep only the Java-side state.
        mNativePeer = 0;
    }
    
    /**
     * @return Internal native peer
     */
    @ThreadSafe
    protected long getNativePeer() {
        return mNativePeer;
    }
    
    //
    // Abstract methods
    //
    
    /**
     * Subclasses are responsible for creating the native peer object.
     * <p>
     * @return Internal native peer
     */
    @ThreadSafe
    protected abstract long createNativePeer();
    
    //
    // Native peer methods
    //

    private native void setVisibilityNative(long nativePeer, boolean visibility);
    private native void setOffsetsNative(long nativePeer, int offsetX, int offsetY);
    
    /**
     * Class for setting a view's accessibility visibility on the UI thread
     */
    private static class SetAccessibilityRunner implements Runnable {
        /**
         * Weak so a pending post does not keep the overlay alive. If it is gone, or its view is,
         * the task does nothing.
         */
        private WeakReference<ScreenOverlay> mOverlayRef;
        private boolean mAccessible;
        
        public SetAccessibilityRunner(final ScreenOverlay overlay, final boolean accessible) {
            mOverlayRef = new WeakReference<ScreenOverlay>(overlay);
            mAccessible = accessible;
        }
        
        @Override
        public void run() {
            ScreenOverlay overlay = mOverlayRef.get();
            if (overlay != null) {
                View overlayView = overlay.getOverlayView();
                if (overlayView != null) {
                    if (mAccessible) {
                        overlayView.setFocusable(true);
                        Accessibility.makeAccessible(overlayView);
                    } else {
                        overlayView.setFocusable(false);
                        Accessibility.makeInaccessible(overlayView);
                    }
                }
            }
        }
    }
}

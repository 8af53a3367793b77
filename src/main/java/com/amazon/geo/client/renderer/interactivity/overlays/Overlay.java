package com.amazon.geo.client.renderer.interactivity.overlays;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Texture;

/**
 * A class which represents an Overlay rendered on the Map, such as a Model. ModelOverlay, a
 * subclass of this class, defines an Overlay constructed from static map assets
 */
public abstract class Overlay {
    /**
     * setRenderOrder checks only this upper bound; negative orders are accepted.
     */
    private static final int MAX_RENDER_ORDER = 63;
    private static final int DEFAULT_OVERLAY_RENDER_ORDER = 13;

    /**
     * Projection types.
     */
    public enum OverlayProjection {
        DISABLED,
        PERSPECTIVE,
        ORTHOGRAPHIC,
        ORTHOGRAPHIC_PATH,
        PIN
    }

    private int mDetail = 0x3FFFF;

    private String mTag;

    protected volatile OverlayProjection mProjection;

    private int mRenderOrder = DEFAULT_OVERLAY_RENDER_ORDER;

    private int mScreenBoundsHalfSize = 0;

    @NativeAccess
    protected long mNativePortal = 0;

    private long mAssociatedLabel = 0;

    /**
     * Replaced as a whole by every setter, never mutated, and volatile, so any thread reads one
     * complete transform.
     */
    private volatile OverlayTransform mTransform = new OverlayTransform(new double[]{0, 0, 0},
        new float[]{1, 1, 1}, 0);

    /**
     * Empty protected constructor
     */
    protected Overlay() {
    }

    /**
     * Sets overlay tag
     *
     * @param tag Overlay tag
     */
    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * Subclasses must be able to ensure that if mNativePortal is zero initially, it is
     * initialized to a non-zero value. Thus, after this method returns, {@link
     * #getNativePortal()} should return a non-zero value.
     */
    protected void ensureHasNativePortal() {
        // this method does nothing unless something else needs it to.
    }

    /**
     * Gets the native portal of overlay
     *
     * @return Native portal
     */
    public final long getNativePortal() {
        // Lets subclasses create their portal on first use; ModelOverlay builds it from its model
        // data here.
        this.ensureHasNativePortal();
        return this.mNativePortal;
    }

    /**
     * Returns the current position of the overlay on the object plane
     *
     * @return Current position
     */
    public Vector3d getPosition() {
        // Unlike getNativePortal, this and the texture, color and offset setters never create the
        // portal. They throw until it exists.
        return new Vector3d(this.getCurrentPosition());
    }

    private double[] getCurrentPosition() {
        if (0 != this.mNativePortal) {
            return this.getCurrentPositionNative();
        } else
            throw new IllegalStateException("Must initialize overlay before getting its position");
    }

    public void setTexture(Texture texture) {
        if (0 != this.mNativePortal) {
            setTextureNative(texture);
        } else
            throw new IllegalStateException("Must initialize overlay before setting its texture!");
    }

    /**
     * Set overlay color
     *
     * @param r Red component
     * @param g Green component
     * @param b Blue component
     */
    public void setColor(float r, float g, float b) {
        if (0 != this.mNativePortal) {
            setColorNative(r, g, b);
        } else
            throw new IllegalStateException("Must initialize overlay before setting its color!");
    }

    /**
     * Set overlay offset
     *
     * @param x Horizontal geometry offset
     * @param y Vertical geometry offset
     */
    public void setOffset(float x, float y) {
        if (0 != this.mNativePortal) {
            setOffsetNative(x, y);
        } else
            throw new IllegalStateException("Must initialize overlay before setting its offset!");
    }

    /**
     * Sets Native Overlay render order
     *
     * @param renderOrder Render order
     */
    public final void setRenderOrder(int renderOrder) {
        // The Java-side value is kept so OverlayLayer.addOverlay can push it once the portal
        // exists. Before that, it is only stored.
        if (renderOrder > MAX_RENDER_ORDER) {
            throw new IllegalArgumentException("Maximum render order is ["
                    + MAX_RENDER_ORDER + "] -- attempted to set render order to ["
                    + renderOrder + "]");
        }
        this.mRenderOrder = renderOrder;

        if (this.isNativeInitialized()) {
            this.setRenderOrderNative(renderOrder);
        }
    }

    public int getRenderOrder() {
        return this.mRenderOrder;
    }

    /**
     * Sets screen bounds half size in native Overlay
     *
     * @param halfScreenSize Screen bounds half-size
     */
    public void setScreenBoundsHalfSize(int halfScreenSize) {
        // Stored, and pushed to native only when a portal exists, as with render order.
        this.mScreenBoundsHalfSize = halfScreenSize;

        if (this.isNativeInitialized()) {
            this.setScreenBoundsHalfSizeNative(halfScreenSize);
        }
    }

    public int getScreenBoundsHalfSize() {
        return this.mScreenBoundsHalfSize;
    }

    /**
     * Retrieve the tag on the overlay
     *
     * @return the tag
     */
    public String getTag() {
        return this.mTag;
    }

    /**
     * Translation; if asked, before the overlay was created, defaults to {0, 0, 0}.
     *
     * @return Overlay translation
     */
    public double[] getTranslation() {
        return this.mTransform.getTranslation();
    }

    /**
     * Scale; if asked, before the overlay was created, defaults to {1, 1, 1}
     *
     * @return Overlay scale
     */
    public float[] getScale() {
        return this.mTransform.getScale();
    }

    /**
     * Set the scale of the overlay on the x, y, z axis independently (z axis has no effect on
     * two-dimensional Overlays).
     *
     * @param scale The new scale of the overlay.
     */
    @ThreadSafe
    public void setScale(float[] scale) {
        // Keeps the current translation and z rotation and replaces only the scale. Replacing
        // mTransform also ends any running transform chain.
        this.mTransform = new OverlayTransform(this.mTransform.getTranslation(), scale,
            this.mTransform.getRotateZ());

        if (this.isNativeInitialized()) {
            this.setPeerTransform(this.mTransform);
        }
    }

    /**
     * Set both the scale and the rotation of the overlay.
     *
     * @param scale The new scale of the overlay.
     * @param rotateZ The new z rotation.
     */
    @ThreadSafe
    public void setScaleAndRotation(float[] scale, float rotateZ) {
        this.mTransform = new OverlayTransform(this.mTransform.getTranslation(), scale, rotateZ);

        if (this.isNativeInitialized()) {
            this.setPeerTransform(this.mTransform);
        }
    }

    /**
     * Z rotation; if asked, before the overlay was created, defaults to 0.
     *
     * @return Rotation of the Overlay
     */
    public float getRotateZ() {
        return this.mTransform.getRotateZ();
    }

    /**
     * Removes the associated label, if it exists.
     * @param immediately If true, remove the label immediately. If false, fade it out.
     */
    public void removeAssociatedLabel(boolean immediately) {
        // Zero means no label. It is reset after removal, so a second call does nothing.
        if (this.mAssociatedLabel != 0) {
            LabelLayer.removeLabel(this.mAssociatedLabel, immediately);
            this.mAssociatedLabel = 0;
        }
    }

    /**
     * Associates a label with this overlay, immediately removing any previously associated label.
     *
     * @param labelHandle C++ memory handle for the label
     */
    public void setAssociatedLabel(long labelHandle) {
        // The old label is removed at once, without fading, before the handle is replaced.
        this.removeAssociatedLabel(true);

        this.mAssociatedLabel = labelHandle;
    }

    /**
     * Retrieves the associated label, if it exists.
     *
     * @return C++ memory handle for the associated label
     */
    public long getAssociatedLabel() {
        return this.mAssociatedLabel;
    }

    /**
     * Set translation, scale and z rotation immediately.
     *
     * @param translation The new offset from the default latitude and longitude of the model.
     * @param scale The new scale.
     * @param rotateZ The new z rotation.
     */
    @ThreadSafe
    public void setTransforms(double[] translation, float[] scale, float rotateZ) {
        this.setTransforms(translation, scale, rotateZ, 0.0f);
    }

    /**
     * Set all transform components with the given values, over the given time in seconds, validated
     * along the way. Use EXTREME CAUTION when calling this function. Use {@link
     * #setScale(float[] scale)} and {@link #setScaleAndRotation(float[], float)} unless using this
     * function can be strongly justified.
     *
     * @param pos The new offset from the default latitude and longitude of the model.
     * @param scale The new scale.
     * @param rotateZ The new z rotation.
     * @param duration The desired time to interpolate; use 0 for immediate movement.
     */
    @ThreadSafe
    public void setTransforms(double[] pos, float[] scale, float rotateZ, float duration) {
        this.mTransform = new OverlayTransform(pos, scale, rotateZ, duration);

        if (this.isNativeInitialized()) {
            this.setPeerTransform(this.mTransform);
        }
    }

    /**
     * Set all transform components with the given values, over the given time in seconds, validated
     * along the way.
     *
     * @param translation The new offset from the default latitude and longitude of the model.
     * @param scale The new scale.
     * @param rotateZ The new z rotation.
     * @param rotateX The new x rotation
     * @param duration The desired time to interpolate; use 0 for immediate movement.
     */
    @ThreadSafe
    public void setTransforms(double[] translation, float[] scale, float rotateZ, float rotateX,
        float duration) {

        this.mTransform = new OverlayTransform(translation, scale, rotateZ, rotateX, duration);

        if (this.isNativeInitialized()) {
            this.setPeerTransform(this.mTransform);
        }
    }

    /**
     * Replace the current transform for this Overlay with the supplied transform and begin
     * interpolating to it.
     *
     * @param transform The transform to interpolate to.
     */
    @ThreadSafe
    public void setTransform(OverlayTransform transform) {
        this.mTransform = transform;

        if (this.isNativeInitialized()) {
            this.setPeerTransform(this.mTransform);
        }
    }

    /**
     * Sets an array of transforms (including their times) over which to interpolate in the given
     * order. The chaining is implemented in Java, not native code.
     *
     * @param transforms An array of transforms over which to interpolate.
     */
    public void setTransformChain(final OverlayTransform... transforms) {
        if ((null == transforms) || (0 == transforms.length)) {
            throw new IllegalArgumentException(
                "Must set at least one transform in a transform chain!");
        }

        // Each transform except the last gets a callback that advances to the next one only while
        // it is still the current transform. Any other transform set in the meantime therefore
        // ends the chain. Callbacks already on these transforms are replaced, the last keeps its
        // own, and a single transform gets none.
        for (int i = 0; i < (transforms.length - 1); i++) {

            final int currentTransformIndex = i;

            transforms[i].setCallback(new OverlayTransformCallback() {

                @Override
                public void onTransformComplete() {

                    if (Overlay.this.mTransform == transforms[currentTransformIndex]) {

                        Overlay.this.mTransform = transforms[currentTransformIndex + 1];

                        if (Overlay.this.isNativeInitialized()) {
                            Overlay.this.setPeerTransform(Overlay.this.mTransform);
                        }
                    }
                }
            });
        }

        this.mTransform = transforms[0];

        if (this.isNativeInitialized()) {
            this.setPeerTransform(this.mTransform);
        }
    }

    /**
     * Returns the detail level.
     *
     * @return Level of detail
     */
    public int getDetail() {
        return this.mDetail;
    }

    /**
     * Sets the level of detail.
     *
     * @param level Level of detail
     */
    public void setDetail(int level) {
        // ModelOverlay passes the stored detail when it creates its portal.
        this.mDetail = level;
        if (this.isNativeInitialized()) {
            this.setPeerDetail(this.mDetail);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native peer when the Java object is collected.
        if (this.isNativeInitialized()) {
            this.release();
        }
    }

    @ThreadSafe
    private native void setPeerTransforms(double[] translation, float[] scale, float rotateZ,
        float rotateX, float duration, OverlayTransformCallback callback);

    private void setPeerTransform(OverlayTransform transform) {

        // The callback goes to native code so that completing this transform can advance a chain.
        this.setPeerTransforms(transform.getTranslation(), transform.getScale(),
            transform.getRotateZ(), transform.getRotateX(), transform.getDuration(),
            transform.getCallback());
    }

    private boolean isNativeInitialized() {
        // Zero means no native peer has been created yet.
        return 0 != this.mNativePortal;
    }

    private native double[] getCurrentPositionNative();

    private native void release();

    private native void setAlphaNative(float alpha);

    private native void setColorNative(float r, float g, float b);

    private native void setOffsetNative(float x, float y);

    private native void setPeerDetail(int level);

    private native void setRenderOrderNative(int renderOrder);

    private native void setScreenBoundsHalfSizeNative(int halfScreenSize);

    private native void setTextureNative(Texture texture);

    @ThreadRestricted("Renderer")
    protected native void setRenderPassNative(int passOverride, int path_type);

}

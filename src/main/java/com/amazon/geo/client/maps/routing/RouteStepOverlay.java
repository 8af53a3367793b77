package com.amazon.geo.client.maps.routing;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.overlays.LinearOverlayScaler;
import com.amazon.geo.client.renderer.interactivity.overlays.ModelOverlay;
import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.math.Maths;

/**
 * This class is responsible for the rendering of the turn arrow along the route. Using the
 * route path overlay manager, it places an arrow model at the end of the current step, pointing
 * along the start of the next step, and reserves an occlusion box for it in the label layer.
 */
public class RouteStepOverlay {
    /** Size of the arrow occlusion box, in screen pixels. */
    private static final float ARROW_OCCLUSION_BOX_SIZE_SCREEN_PIXELS = 90;

    /** Heading value marking that no arrow heading could be computed. */
    private static final float INVALID_HEADING = -999.0F;

    /** The location used to hide the arrow overlay. */
    private static final double[] HIDDEN = new double[]{ 0, -1000000 };

    /** Handle of the occlusion box placed at the arrow, or 0 if none. */
    private long mArrowOcclusionBox = 0;

    /**
     * Turn arrow stuff.
     */
    @ThreadRestricted("UI")
    private ModelOverlay mArrowOverlay;
    /**
     * The scaler is built once, but it only gets an overlay in setOverlays and loses it in
     * releaseOverlays.
     */
    private final LinearOverlayScaler mArrowScaler;
    /**
     * This mask is computed once, from the detail-level resources, and is used both for the
     * overlay and for the occlusion box.
     */
    private final int mArrowVisibilityMask;

    /**
     * A step given to setStep before the arrow overlay exists is kept here until setOverlays
     * applies it.
     */
    private RouteStep mPendingStep;
    private RouteStep mPendingNextStep;

    /** The overlay manager to use. */
    private final RoutePathOverlayManager mOverlayManager;

    /**
     * Instantiates a new {@link RouteStepOverlay} with the given map control.
     *
     * @param resources the maps resources instance
     * @param control instance of {@link MapControl} class
     * @param overlayManager the overlay manager to add the arrow to
     */
    public RouteStepOverlay(final MapsResources resources, final MapControl control, final RoutePathOverlayManager overlayManager) {
        mOverlayManager = overlayManager;

        /* Initialize the linear scaler. */
        mArrowScaler =
            new LinearOverlayScaler(
                resources.getFloat(R.string.routing_arrow_scale_near),
                    resources.getFloat(R.string.routing_arrow_scale_far),
                    resources.getFloat(R.string.routing_arrow_transition_near),
                    resources.getFloat(R.string.routing_arrow_transition_far)
            );

        mArrowVisibilityMask =
            getVisibilityFlags(resources,
                    R.string.routing_arrow_detaillevel_min,
                    R.string.routing_arrow_detaillevel_max
            );

        final MapCamera camera = control.getCamera();
        // Without a camera the scaler is not initialized here. addScaler can attach it to a camera
        // later.
        if (camera != null) {
            mArrowScaler.init(camera);
        }
    }

    /**
     * Sets the arrow overlay and applies any pending step.
     * This method must be called from the UI thread.
     */
    public void setOverlays(final ModelOverlay turnArrowOverlay) {
        mArrowOverlay = turnArrowOverlay;
        mArrowScaler.setOverlay(mArrowOverlay);
        // turnArrowOverlay must not be null, since setDetail is called on it directly.
        mArrowOverlay.setDetail(mArrowVisibilityMask);

        // A step that arrived early is applied now, then cleared so it is not applied twice. The
        // overlay is only added to the manager in this case.
        if (mPendingStep != null) {
            setStep(mPendingStep, mPendingNextStep);
            mPendingStep = null;
            mPendingNextStep = null;

            addOverlays();
        }
    }

    /**
     * This method must be called from the UI thread.
     */
    public void releaseOverlays() {
        // Unlike removeOverlays, this neither removes the overlay from the manager nor clears a
        // pending step.
        mArrowScaler.setOverlay(null);
        mArrowOverlay = null;

        removeOcclusionBoxes();
    }

    /**
     * Add the scaler to the camera so that it gets the camera change notifications.
     *
     * @param camera the {@link MapCamera} to listen to
     */
    public void addScaler(final MapCamera camera) {
        camera.addListener(mArrowScaler);
    }

    /**
     * Remove the scaler from the camera so that it stops getting the camera change notifications.
     *
     * @param camera the {@link MapCamera} to stop listening to, or null
     */
    public void removeScaler(final MapCamera camera) {
        if (camera != null) {
            camera.removeListener(mArrowScaler);
        }
    }

    /**
     * Adds the overlays associated with this object to the overlay manager.
     *
     * This method must be called from the UI thread.
     */
    public void addOverlays() {
        if (mArrowOverlay != null) {
            mOverlayManager.add(mArrowOverlay);
        }
    }

    /**
     * Removes the overlays associated with this object from the overlay manager and clears any
     * pending step.
     *
     * This method must be called from the UI thread.
     */
    public void removeOverlays() {
        // The pending step is cleared so a later setOverlays does not show the arrow again.
        mPendingStep = null;
        mPendingNextStep = null;

        if (mArrowOverlay != null) {
            mOverlayManager.remove(mArrowOverlay);
        }

        removeOcclusionBoxes();
    }

    /**
     * Sets the arrow for the current and next step. If the step is null, or no heading can be
     * computed from the next step, the arrow is hidden.
     *
     * This method must be called from the UI thread.
     */
    public void setStep(final RouteStep step, final RouteStep nextStep) {
        ////////////////////////////////
        // Remove current state if any.
        removeOcclusionBoxes();

        ////////////////////////////////
        // Set the new state.
        if (mArrowOverlay == null) {
            /*
             * The overlay is not set yet; keep the step until it is.
             */
            mPendingStep = step;
            // A null step is stored too, so it replaces any earlier pending step.
            mPendingNextStep = nextStep;
            return;
        }

        // Short-circuit everything if there is no step to display.
        if (step == null) {
            // Hiding moves the arrow far off to HIDDEN while keeping its current scale.
            mArrowOverlay.setTransforms(HIDDEN, mArrowOverlay.getScale(), 0);
            return;
        }

        // When nextStep has a valid heading, step must have at least one point, because endPoint
        // is indexed below.
        double[] endPoint = step.getEndPoint();

        // Update arrow icon and position
        final float arrowHeading = calculateHeading(nextStep);
        if (arrowHeading != INVALID_HEADING) {
            mArrowOverlay.setTransforms(endPoint, mArrowOverlay.getScale(), arrowHeading);
            // The box handle is kept so the next setStep or removeOcclusionBoxes can remove it.
            // Only one arrow box exists at a time.
            mArrowOcclusionBox = LabelLayer.addOcclusionBoxWorld(
                    25000,
                    mArrowVisibilityMask,
                    endPoint[0], endPoint[1],
                    ARROW_OCCLUSION_BOX_SIZE_SCREEN_PIXELS, ARROW_OCCLUSION_BOX_SIZE_SCREEN_PIXELS
            );
        } else {
            mArrowOverlay.setTransforms(HIDDEN, mArrowOverlay.getScale(), 0);
        }
    }

    /**
     * Remove any occlusion boxes regardless if they were set or not.
     * <p/>
     * This method must be called from the UI thread.
     */
    public void removeOcclusionBoxes() {
        // 0 marks that no box is held, so calling this twice is harmless.
        if (mArrowOcclusionBox != 0) {
            LabelLayer.removeOcclusionBox(mArrowOcclusionBox);
            mArrowOcclusionBox = 0;
        }
    }

    /**
     * Returns the heading of the first segment of the given step's shape array.
     *
     * @param step Route Step to extract direction from the shape array.
     * @return The heading, or INVALID_HEADING if the step is null or has fewer than two points.
     */
    private static float calculateHeading(final RouteStep step) {
        final float heading;

        if ((step != null) && (step.getCenterLineSize() >= 2)) {
            final double[][] centerLine = step.getCenterLine();

            double[] startPoint = centerLine[0];
            double[] endPoint = centerLine[1];

            // The arrow points along the first segment of the next step.
            heading = (float) Maths.angleBetween(startPoint, endPoint);
        } else {
            heading = INVALID_HEADING;
        }

        return heading;
    }

    /*
     * Builds a visibility mask with one bit per detail level, walking from the max level down to 1;
     * bits are set for the levels at or above the min level.
     */
    private static int getVisibilityFlags(final MapsResources resources, final int minResId, final int maxResId) {
        int min = prepareModelDetail(resources, minResId);
        int max = prepareModelDetail(resources, maxResId);

        // An invalid range trips the assert only when assertions are enabled. Otherwise it falls
        // back to every level from 1 up to 1 << 18.
        if ((max < min) || (min == -1) || (max == -1)) {
            // Invalid resource values; fall back to the full range
            assert false;
            min = 1;
            max = 1 << 18;
        }

        int visibilityFlags = 0;
        // Bit k of the result stands for level 1 << k. For example, min 4 and max 16 visit 16, 8,
        // 4, 2, 1 and produce 0b11100, which is 28. The fallback range sets bits 0 to 18.
        for (int level = max; level > 0; level >>= 1) {
            visibilityFlags <<= 1;
            if (level >= min) {
                visibilityFlags |= 1;
            }
        }

        return visibilityFlags;
    }

    /**
     * Validate a given detail exponent and convert it to its detail level bit.
     * @param resources the maps resources instance
     * @param resId resource id of the detail exponent
     * @return 1<<detail for valid values; -1 for invalid ones.
     */
    private static int prepareModelDetail(final MapsResources resources, final int resId) {
        final int detailExponent = resources.getInteger(resId);

        int answer = -1;
        // Exponents run from 0 to 18, so 1 << 18 is the largest value the mask builder has to
        // handle.
        if ((detailExponent >= 0) && (detailExponent <= 18)) {
            answer = 1 << detailExponent;
        } else {
            // Value out of the supported range
            assert false;
        }

        return answer;
    }
}

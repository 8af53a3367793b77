/*
 * Lets the user pick a map location for a CartoFeedback. A tap delegate on the map moves a pin
 * overlay and a blast-radius overlay to the tapped point, then sends the world position in a
 * message. The fragment's handler turns that position from 3857 world coordinates into latitude
 * and longitude and stores it on the feedback. onAttach reads the feedback and loads the drawer
 * animations. onActivityCreated wires up the handler and the tap delegate, and adds a map-load
 * listener that restores the pin if a location already exists. onDestroy removes all of these. The
 * notification drawer slides in once the view exists and slides out on any feedback state change.
 */
package com.amazon.geo.client.maps.feedback.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.util.MessageHandler;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.CartoFeedback;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.interactivity.overlays.ModelOverlay;
import com.amazon.geo.client.renderer.interactivity.overlays.Overlay;
import com.amazon.geo.client.renderer.interactivity.overlays.OverlayLayer;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.touch.TapDelegateBase;

import java.lang.ref.WeakReference;

/**
 * Fragment that controls a {@link CartoFeedback} object and the UI for picking the location
 * for that feedback.
 */
public class PickALocationFragment extends FeedbackFragment {
    public static final String TAG = MapsLog.getTag(PickALocationFragment.class);
    /**
     * Set as the tag on both the pin and the blast-radius overlay, so onDestroy removes both with
     * one removeOverlaysWithTag call.
     */
    public static final String PROBLEM_PIN_NAME = "feedback_carto_point";
    private static final float PROBLEM_BLAST_SCALE_EACH = 25f;
    private static final float[] PROBLEM_PIN_SCALE = new float[]{10f, 10f, 10f};
    /**
     * Scaled 25 in x and y but 1 in z, so the blast radius spreads in the map plane while the pin
     * is scaled evenly by 10.
     */
    private static final float[] PROBLEM_BLAST_SCALE = {
            PROBLEM_BLAST_SCALE_EACH,
            PROBLEM_BLAST_SCALE_EACH,
            1,
    };

    private CartoFeedback mFeedbackPresentation;
    private PickALocationTapDelegate mPickALocationTapDelegate;
    private MapControl mMapControl;
    /**
     * Assigned from the handler's next free id in onActivityCreated; both the tap delegate and
     * handleMessage match messages on it.
     */
    private int mPickMessageId;
    private MessageHandler mTapMessageHandler;
    /**
     * Non-null only when the feedback already had a problem location at onActivityCreated;
     * onDestroy unregisters it if present.
     */
    private MapLoadPinPlacer mMapLoadPinPlacer;

    private Animation mDrawerInAnimation;
    private Animation mDrawerOutAnimation;

    /**
     * Valid only once the fragment has a view; calling it earlier throws IllegalStateException.
     * Hiding only starts the slide-out animation, and DrawerOutListener makes the drawer invisible
     * when that animation ends.
     */
    public void showNotificationDrawer(final boolean show) {
        final View v = getView();

        if (v == null) {
            throw new IllegalStateException("No view for fragment yet.");
        }

        final View drawer = MissingViewException.findViewByIdOrThrow(v,
                R.id.feedback_actionbar_notification, View.class);
        // Drawing cache is turned on before animating, so the drawer can be animated from its
        // cached drawing.
        drawer.setDrawingCacheEnabled(true);

        if (show) {
            drawer.setVisibility(View.VISIBLE);
            drawer.startAnimation(mDrawerInAnimation);
        } else {
            drawer.startAnimation(mDrawerOutAnimation);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        int layout = R.layout.feedback_carto_pick;
        final TypedValue typedValue = new TypedValue();

        // A layout named by the theme attribute overrides the default; resolveAttribute returns
        // false if the theme does not define it.
        if (inflater.getContext().getTheme().resolveAttribute(R.attr.feedback_carto_pick_layout,
                typedValue, true)) {
            layout = typedValue.resourceId;
        }

        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView returns, so getView is non-null here and
        // showNotificationDrawer does not throw.
        showNotificationDrawer(true);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Loaded in onAttach because showNotificationDrawer first runs in onViewCreated, which
        // comes later in the fragment lifecycle.
        mDrawerInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down_in);
        mDrawerOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up_out);
        // The slide-out animation carries the listener that hides the drawer; the slide-in
        // animation needs none.
        mDrawerOutAnimation.setAnimationListener(new DrawerOutListener());

        final Bundle arguments = getArguments();
        mFeedbackPresentation = (CartoFeedback) arguments
                .getParcelable("com.amazon.geo.client.maps.arg.presentation");

        // Fails fast: every later step (getPresenter, onMapPicked, pin restore) dereferences this
        // feedback.
        if (mFeedbackPresentation == null) {
            throw new IllegalStateException("No presentation provided in arguments!");
        }
    }

    @Override
    public void onActivityCreated(final Bundle icicle) {
        super.onActivityCreated(icicle);

        mMapControl = Required.from(getActivity(), MapControl.class);

        final ActivityComponentHandler handler = ActivityComponentHandler.from(getActivity());

        mTapMessageHandler = new MessageHandler(handler) {
            @Override
            public boolean handleMessage(final Message msg) {
                final boolean handled;

                // handleMessage reads mPickMessageId when a message arrives, so assigning the id
                // after constructing the handler is still in time.
                if (msg.what == mPickMessageId) {
                    // The object is the copy made by placePin, not the delegate's reused scratch
                    // vector.
                    final Vector3d problemLocationWorld = (Vector3d) msg.obj;
                    onMapPicked(problemLocationWorld.x, problemLocationWorld.y);
                    handled = true;
                } else {
                    handled = false;
                }

                return handled;
            }
        };

        // The id must be set before the tap delegate is built below, since the delegate copies it
        // into its own final field.
        mPickMessageId = mTapMessageHandler.getNextMessageId();
        mTapMessageHandler.addMessageHandler();

        // The same two overlay instances go to both the tap delegate and the map-load placer, so a
        // restored pin and a later tap move the same overlays.
        final ModelOverlay problemPin = createProblemPin();
        final ModelOverlay blastRadius = createBlastRadius();

        mPickALocationTapDelegate =
                new PickALocationTapDelegate(mMapControl, handler, mPickMessageId,
                       problemPin, blastRadius);
        mMapControl.addTapDelegate(mPickALocationTapDelegate, MapControl.TapDelegateLayer.MAP);

        // If a problem location is already set, place the pin once the map has loaded.
        final GeoPoint problemLocation = mFeedbackPresentation.getProblemLocation();

        if (problemLocation != null) {
            final MapControlService mapService = Required.from(getActivity(),
                    MapControlService.class);
            final MapProjector projector = mapService.getProjector();
            // Converts the saved latitude and longitude into 3857 world space up front; the
            // overlays are placed only when onMapLoadEnd fires.
            final double[] pinTranslation = projector.latLonTo3857World(problemLocation);
            mMapLoadPinPlacer = new MapLoadPinPlacer(problemPin, blastRadius, pinTranslation);
            mMapControl.addMapLoadListener(mMapLoadPinPlacer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the handler first stops picks that are still queued from reaching onMapPicked
        // during teardown.
        if (mTapMessageHandler != null) {
            mTapMessageHandler.removeMessageHandler();
            mTapMessageHandler = null;
        }

        if (mMapControl != null) {
            // Removes both overlays through their shared tag before dropping the map reference.
            mMapControl.getOverlayLayer().removeOverlaysWithTag(PROBLEM_PIN_NAME);
            mMapControl.removeTapDelegate(mPickALocationTapDelegate);
            if (mMapLoadPinPlacer != null) {
                mMapControl.removeMapLoadListener(mMapLoadPinPlacer);
                mMapLoadPinPlacer = null;
            }
            mMapControl = null;
            mPickALocationTapDelegate = null;
        }
    }

    @Override
    public void onFeedbackStateChange(final Feedback feedback,
            final Feedback.FeedbackState oldState, final Feedback.FeedbackState newState) {
        // Hides the drawer on every state change, whatever the old and new states are.
        showNotificationDrawer(false);
    }

    @Override
    protected Feedback getPresenter() {
        return mFeedbackPresentation;
    }

    /**
     * Callback for handling the user selecting a map location.
     * @param worldX The world 3857 space x location of the pick.
     * @param worldY The world 3857 space y location of the pick.
     */
    private void onMapPicked(final double worldX, final double worldY) {
        final MapControlService mapService =
                Required.from(getActivity(), MapControlService.class);
        final MapProjector projector = mapService.getProjector();

        // Index 0 is used as latitude and index 1 as longitude when building the GeoPoint.
        final double[] latlong = projector.world3857ToLatLong(worldX, worldY);

        mFeedbackPresentation.setProblemLocation(new GeoPoint(latlong[0], latlong[1]));
    }

    /**
     * Handle creating a new model overlay for the pin.
     * @return A model for the pin.
     */
    private ModelOverlay createProblemPin() {
        final Resources res = getResources();
        final ModelOverlay problem =
                new ModelOverlay("pin_red", Overlay.OverlayProjection.PIN, getActivity());
        problem.setRenderOrder(
                res.getInteger(R.integer.rap_pin_render_order));
        problem.setTag(PROBLEM_PIN_NAME);
        return problem;
    }

    /**
     * Handle creating a new model overlay for the circle.
     * @return A model for the circle.
     */
    private ModelOverlay createBlastRadius() {
        final Resources res = getResources();
        final ModelOverlay boom =
                new ModelOverlay("blast_radius", Overlay.OverlayProjection.ORTHOGRAPHIC,
                        getActivity());
        boom.setRenderOrder(
                res.getInteger(R.integer.rap_blast_radius_render_order));
        boom.setTag(PROBLEM_PIN_NAME);
        return boom;
    }

    /**
     * {@link android.view.animation.Animation.AnimationListener}
     * implementation that hides the drawer once it has slid out.
     */
    private final class DrawerOutListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(final Animation animation) {
            // Nothing to do.
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            final View view = getView();

            if (view != null) {
                final View drawer = view.findViewById(R.id.feedback_actionbar_notification);

                if (drawer != null) {
                    drawer.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
            // Nothing to do.
        }
    }

    /**
     * An implementation of {@link com.amazon.geo.client.renderer.touch.TapDelegateBase}
     * that responds to tap events while in the "pick a location" state.
     */
    private static final class PickALocationTapDelegate extends TapDelegateBase {
        /**
         * Weak references stop the delegate, which MapControl holds, from keeping the map control
         * or handler reachable; each use checks for null.
         */
        private final WeakReference<MapControl> mMapControl;
        private final WeakReference<Handler> mHandler;
        private final int mPickMessageId;
        private final ModelOverlay mProblemPin;
        private final ModelOverlay mBlastRadius;
        /**
         * Scratch objects reused on every tap to avoid allocating. They are overwritten each time,
         * which is why placePin sends a copy.
         */
        private final Vector3d mPinTranslation;
        private final double[] mPinTranslationAsArray;

        PickALocationTapDelegate(final MapControl mapControl, final Handler handler,
                final int pickMessageId, final ModelOverlay problemPin,
                final ModelOverlay blastRadius) {
            mMapControl = new WeakReference<MapControl>(mapControl);
            mHandler = new WeakReference<Handler>(handler);
            mPickMessageId = pickMessageId;
            mProblemPin = problemPin;
            mBlastRadius = blastRadius;
            mPinTranslation = new Vector3d();
            mPinTranslationAsArray = new double[3];
        }

        @ThreadRestricted("Renderer")
        private boolean queuePickProblemTask(final float screenX, final float screenY) {
            final boolean handled;

            final Handler handler = mHandler.get();

            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doPickProblemLocation(screenX, screenY);
                    }
                });
                handled = true;
            } else {
                handled = false;
            }

            return handled;
        }

        @ThreadRestricted("Renderer")
        @Override
        public boolean onMapTapped(final float screenX, final float screenY) {
            return queuePickProblemTask(screenX, screenY);
        }

        @ThreadRestricted("UI")
        @Override
        public boolean onMapLongPress(final float screenX, final float screenY) {
            // A long press is already delivered on the UI thread, so the pick runs directly
            // without posting.
            return doPickProblemLocation(screenX, screenY);
        }

        @ThreadRestricted("Renderer")
        @Override
        public boolean onModelTapped(final Model model, final float screenX, final float screenY,
                final Vector3d rayCastHitPoint) {
            return queuePickProblemTask(screenX, screenY);
        }

        @ThreadRestricted("UI")
        private boolean doPickProblemLocation(final float screenX, final float screenY) {
            boolean handled = false;

            final Handler handler = mHandler.get();

            if (handler != null) {
                final Vector3d pinInTheWorld = placePin(screenX, screenY);

                if (pinInTheWorld != null) {
                    final Message msg = handler.obtainMessage(mPickMessageId, 0, 0, pinInTheWorld);

                    handler.sendMessage(msg);
                }
                handled = true;
            }

            return handled;
        }

        @ThreadRestricted("UI")
        private Vector3d placePin(final float screenX, final float screenY) {
            Vector3d pinInTheWorld = null;

            final MapControl mapControl = mMapControl.get();

            if (mapControl != null) {
                final MapCamera camera = mapControl.getCamera();
                // Projects the screen point onto the world plane at z = 0 and writes the result
                // into the reused scratch vector.
                camera.convertScreenToWorld(screenX, screenY, 0.0, mPinTranslation);
                mPinTranslation.toArray(mPinTranslationAsArray);

                // Both overlays share the tapped translation with zero rotation; only their scales
                // differ.
                mProblemPin.setTransforms(mPinTranslationAsArray, PROBLEM_PIN_SCALE, 0);
                mBlastRadius.setTransforms(mPinTranslationAsArray, PROBLEM_BLAST_SCALE, 0);

                final OverlayLayer layer = mapControl.getOverlayLayer();
                layer.addOverlay(mBlastRadius);
                layer.addOverlay(mProblemPin);

                // Copied so the message keeps this position even after a later tap overwrites
                // mPinTranslation.
                pinInTheWorld = new Vector3d(mPinTranslation);
            }
            return pinInTheWorld;
        }
    }

    /**
     * {@link com.amazon.geo.client.renderer.MapControl.MapLoadListener}
     * implementation that places an already existing problem pin once the map has loaded.
     */
    private static final class MapLoadPinPlacer implements MapControl.MapLoadListener {

        private final ModelOverlay mProblemPin;

        private final ModelOverlay mBlastRadius;

        private final double[] mPinTranslation;

        public MapLoadPinPlacer(final ModelOverlay problemPin, final ModelOverlay blastRadius,
                final double[] pinTranslation) {
            mProblemPin = problemPin;
            mBlastRadius = blastRadius;
            mPinTranslation = pinTranslation;
        }

        @Override
        public void onMapLoadStart(final MapControl mapControl, final boolean isFirstMap) {
            // Empty
        }

        @Override
        public void onMapLoadEnd(final MapControl mapControl, final boolean isFirstMap) {
            // Restores the pin at the translation computed in onActivityCreated, using the same
            // scales as a tap.
            mProblemPin.setTransforms(mPinTranslation, PROBLEM_PIN_SCALE, 0);
            mBlastRadius.setTransforms(mPinTranslation, PROBLEM_BLAST_SCALE, 0);

            final OverlayLayer layer = mapControl.getOverlayLayer();
            layer.addOverlay(mProblemPin);
            layer.addOverlay(mBlastRadius);

            // Removes itself after the first completed load, so the pin is restored only once.
            // This also means onDestroy may later remove a listener that is already gone.
            mapControl.removeMapLoadListener(this);
        }

        @Override
        public void onMapUnload(final MapControl mapControl) {
            // Empty
        }

    }
}

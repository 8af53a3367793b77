/*
 * Watches pen strokes drawn over the map. On the first accepted batch it captures a map
 * screenshot, with the search-result gallery drawn on top while search is entered, and stores it
 * with the strokes in the shared NoteViewConfig. It then posts a handler message that launches
 * NoteActivity. The ink listener is attached once the activity window is attached and the "nitro"
 * system service exists, and root-state changes switch it on for VALID_STATES and off for anything
 * else. Launching the activity detaches the listener, and the tracked activity's result reattaches
 * it, clears the strokes and resets mHasBackground so the next strokes trigger a new capture.
 */
package com.amazon.geo.client.maps.note;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.activity.ActivityResponder;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.ControllerObserver;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.search.DisplayMode;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.widget.GalleryView;
import com.amazon.geo.client.maps.util.widget.SlidingDrawer;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.nitro.ink.IRegion;
import com.amazon.nitro.ink.InkListener;
import com.amazon.nitro.ink.NitroManager;
import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.ink.StylusEvent;

import java.net.URI;

@RegisteredComponent("NoteModeController")
public class NoteModeController extends ActivityComponentInner {
	private static final String TAG = MapsLog.getTag(NoteModeController.class);

    /**
     * Set by the first accepted stroke batch and cleared only by the activity result, so later
     * batches in between are appended to the config without another screenshot or launch.
     */
    private boolean mHasBackground = false;
    private final Activity mActivity;
    private NoteViewConfig mNoteViewConfig;
    private SearchUIController mSearchUIController;
	private final ActivityResponder mResponder;
    private final NoteActivityObserver mObserver;
    private final ActivityComponentHandler mHandler;
    /**
     * Message id reserved from the component handler; the callback below claims only messages with
     * this id and returns false for others.
     */
    private final int mStartNoteActivityId;
    private GalleryView mGalleryView;
    private NativeSystemBridge mSystemBridge;
    /**
     * Stays null until onActivityAttachedToWindow finds both the service and the map view;
     * onRootStateChange checks for that.
     */
    private IRegion mInkRegion;
    /**
     * Kept so the same listener can be reattached after being set to null.
     */
    private InkListener mInkListener;

    public NoteModeController(Activity activity) {
        super(activity);

        mActivity = activity;

        mNoteViewConfig = Required.from(mActivity, NoteViewConfig.class);
        mSearchUIController = Required.from(mActivity, SearchUIController.class);
        mResponder = new ActivityResponder();
        mObserver = new NoteActivityObserver();
        // Registered before any startAndTrack call, so the result of the note activity reaches
        // NoteActivityObserver.
        mResponder.addObserver(mObserver);

        mHandler = ActivityComponentHandler.from(this);
        mStartNoteActivityId = mHandler.getNextMessageId();
        mSystemBridge = Required.from(this, NativeSystemBridge.class);

        // The stroke callback posts mStartNoteActivityId instead of launching directly, so the
        // launch runs when this handler processes the message.
        mHandler.addMessageHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;

                if (mStartNoteActivityId == msg.what) {
                    startNoteActivity();
                    result = true;
                }

                return result;
            }
        });

        RootController rootController = Required.from(mActivity, RootController.class);
        // Ties whether ink is accepted to the root controller's state, through
        // NoteModeControllerObserver.
        rootController.startObservingController(new NoteModeControllerObserver());
    }

    private void startNoteActivity() {
        MapsLog.debug(TAG, "Starting NoteView Activity");
        Intent intent = new Intent(mActivity, NoteActivity.class);
        mResponder.startAndTrack(mActivity, intent);
        // Detaching the listener keeps strokes from being collected while the note activity is
        // open.
        mInkRegion.setInkListener(null);
    }

    @Override
    public void onActivityAttachedToWindow() {
        // When the service is absent, neither the ink region nor mGalleryView is set up.
        Object service = getSystemService("nitro");
        if (service != null) {
	        View mapView = mActivity.findViewById(R.id.map3dView);
	        if (mapView != null) {
	        	addInkListener((NitroManager)service, mapView);
	        }
	        // The gallery is looked up even when map3dView is missing and no listener was added.
	        mGalleryView = MissingViewException.findViewByIdOrThrow(mActivity, R.id.search_result_gallery_view, GalleryView.class);
        }
    }

    @ThreadRestricted("UI")
	private void addInkListener(NitroManager manager, View view) {
    	mInkRegion = manager.createRegion(view);
    	mInkListener = new NoteInkListener();
    	mInkRegion.setInkListener(mInkListener);
	}

	/**
	 * Returns null when the bridge has no screenshot bytes. The decoded image is copied into a new
	 * ARGB_8888 bitmap of the same size because a Canvas needs a mutable bitmap, and BitmapFactory
	 * returns an immutable one by default.
	 */
	private Bitmap getBitmap() {
		byte[] bytes = mSystemBridge.getScreenshot();

		if(bytes == null) {
			return null;
		}

		Bitmap tempBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		Bitmap mapBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(mapBitmap);
		canvas.drawBitmap(tempBitmap, 0, 0, null);

		// The gallery is painted over the map only while the search UI is entered, matching what
		// the user saw.
		if (mSearchUIController.isEntered()) {
	        mGalleryView.draw(canvas);
		}

		return mapBitmap;
	}

	private class NoteModeControllerObserver implements ControllerObserver {
        @Override
        public void onEnteredStateChange(Controller changedController, boolean isEntered) {
        }

        @Override
        public void onRootStateChange(Controller enteredController, URI oldState, URI newState) {
            if (mInkRegion != null) {
                // Matching uses URI.equals against each entry, so any state not listed turns ink
                // off until a listed state is entered again.
                if (isValidState(newState)) {
                    mInkRegion.setInkListener(mInkListener);
                } else {
                    mInkRegion.setInkListener(null);
                }
            }
        }

        private boolean isValidState(URI state) {
            for (URI expectedState : VALID_STATES) {
                if (expectedState.equals(state)) {
                    return true;
                }
            }
            return false;
        }
    }

    private class NoteActivityObserver implements ActivityResponder.Observer {
        @Override
        public void onTrackActivityRequest(Intent request, int requestCode) {
        }

        @Override
        public void onTrackActivityResult(int requestCode, int resultCode, Intent data) {
            // Runs for every tracked result, whatever its requestCode or resultCode. The bitmap is
            // left in the config and is replaced on the next capture.
            mHasBackground = false;
            mInkRegion.setInkListener(mInkListener);
            mNoteViewConfig.clearStrokes();
        }
    }

    private class NoteInkListener extends InkListener {
        @Override
        public void onStylusData(StylusEvent[] event, boolean collected) {

        }

        @Override
        public void onStrokeData(Stroke[] strokes) {
            // Ignore strokes that start or end on a slider
            if(!strokesInvalid(strokes)) {
                // The whole batch is dropped if any one of its strokes touches a slider.
                mNoteViewConfig.addStrokes(strokes);
                if (! mHasBackground) {
                    mHasBackground = true;
                    // Take screenshot of the map
                    final Bitmap bitmap = getBitmap();
                    // The bitmap may be null when no screenshot was available; it is stored
                    // anyway.
                    mNoteViewConfig.setBitmap(bitmap);
                    mHandler.sendEmptyMessage(mStartNoteActivityId);
                }
            }
        }

        /**
         * True when the first or last point of any stroke lies inside any SlidingDrawer child of
         * the gallery; children of other types are skipped.
         */
        private boolean strokesInvalid(Stroke[] strokes){
            for(Stroke stroke : strokes){
                for(int i = 0; i < mGalleryView.getChildCount(); i++) {
                    View child = mGalleryView.getChildAt(i);
                    if(isStrokeInSlider(stroke, child)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isStrokeInSlider(Stroke stroke, View child) {
            if(child != null && child instanceof SlidingDrawer) {
                SlidingDrawer slider = (SlidingDrawer)child;
                if(isPointInSlider(stroke.getX(0), stroke.getY(0), slider)){
                    return true;
                }
                // For a one-point stroke lastIndex is 0, so the same point is not tested twice.
                int lastIndex = stroke.getStylusData().size() - 1;
                if(lastIndex > 0 && isPointInSlider(stroke.getX(lastIndex), stroke.getY(lastIndex), slider)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only the visible part of the drawer, aligned to the bottom of its view, counts. For
         * example, a view at screen (0, 800) that is 600 wide and 400 tall, with a current state
         * height of 150, gives top = 800 + 400 - 150 = 1050, x in 0..600 and y in 1050..1200.
         */
        private boolean isPointInSlider(float x, float y, SlidingDrawer parent) {
            final int[] sliderOffsetOnScreen = new int[2];
            parent.getLocationOnScreen(sliderOffsetOnScreen);
            final int leftOffsetOnScreen = sliderOffsetOnScreen[0];
            final int stateHeight = parent.getHeightForState(parent.getDrawerState());
            final int topOffsetOnScreen = sliderOffsetOnScreen[1] + parent.getHeight() - stateHeight;
            final int horizontalRangeOnScreenStart = leftOffsetOnScreen;
            final int horizontalRangeOnScreenEnd = horizontalRangeOnScreenStart + parent.getWidth();
            final int verticalRangeOnScreenStart = topOffsetOnScreen;
            final int verticalRangeOnScreenEnd = verticalRangeOnScreenStart + stateHeight;

            return isNumInRange(x, horizontalRangeOnScreenStart, horizontalRangeOnScreenEnd) &&
                    isNumInRange(y, verticalRangeOnScreenStart, verticalRangeOnScreenEnd);
        }

        private boolean isNumInRange(float num, int minIn, int maxIn) {
            // Both bounds are inclusive.
            return num >= minIn && num <= maxIn;
        }
    }

    /**
     * Root states in which pen strokes over the map are collected; any other state detaches the
     * ink listener.
     */
    private static final URI[] VALID_STATES = {
        DisplayMode.BROWSE.toURI(),
        DisplayMode.DETAIL_FULL.toURI(),
        DisplayMode.DETAIL.toURI(),
        DisplayMode.EMPTY.toURI(),
        DisplayMode.HIDE_ALL.toURI(),
        DisplayMode.HIDE_CHROME.toURI(),
        DisplayMode.PINS.toURI(),
        Controllers.ROUTING_OVERVIEW_URI,
        Controllers.ROUTING_STEPS_URI,
        RootController.ROOT_CONTROLLER_URI
    };
}

/*
 * Turns Android touch input into map camera motion, tap, double-tap and long-press actions.
 * onTouch on the UI thread copies each MotionEvent into a pooled CachedInputEvent and appends it
 * to mEventQueue under that queue's lock; onFrame on the renderer thread moves the queue into
 * mEventBuffer, runs processEvent on each event, then returns the events to the pool. processEvent
 * feeds per-pointer Touch records into a Gesture: moves drive roll, tilt, zoom or translation, and
 * the final up chooses a swipe glide, tap, double tap or multi-touch glide. Single taps and long
 * presses are delayed Handler messages, and atomic state fields settle the race between the
 * handler firing and the renderer cancelling. attach must be called before events are processed,
 * because onFrame does nothing while the camera is null.
 */
package com.amazon.geo.client.renderer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.interactivity.Pick;
import com.amazon.geo.client.renderer.math.Vector2f;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.touch.CachedInputEvent;
import com.amazon.geo.client.renderer.touch.Gesture;
import com.amazon.geo.client.renderer.touch.Touch;
import com.amazon.geo.client.renderer.util.TransientArray;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TouchResponder implements View.OnTouchListener {

	private static final String TAG = MapsLog.getTag(TouchResponder.class);
	
	private static final boolean DEBUG_TOUCH_XY_TIME = false;
	private static final boolean DEBUG = false;

    /**
     * States shared by mSingleTapState and mLongPressState: NONE means nothing is pending, QUEUED
     * means a delayed message is posted, and RUN is reached only by a long press that has fired.
     */
    private static final int TOUCH_EVENT_STATE_NONE = 0;
    private static final int TOUCH_EVENT_STATE_QUEUED = 1;
    private static final int TOUCH_EVENT_STATE_RUN = 2;
    
    private static final int LONG_PRESS_MESSAGE_ID = 2;
    private static final int SINGLE_TAP_MESSAGE_ID = 1;
        
	/**
	 * Measured from when the renderer thread handles ACTION_DOWN, not from the event's own
	 * timestamp.
	 */
	private static final int LONG_PRESS_DELAY = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout();

	private static long tOld;
	private static double xOld;
	private static double yOld;
	private static double sOld = 0;

	/**
	 * Static, so every instance shares it; handleZoomWithEvent keeps the camera position from
	 * before the zoom here.
	 */
	@ThreadRestricted("Renderer")
	private static final Vector3d zoomScratchVector = new Vector3d();
	
	// Race: UI writes/reads, Renderer reads/writes.
	private AtomicInteger mLongPressState = new AtomicInteger();
	/**
	 * Long press goes NONE to QUEUED on down, then to RUN when the handler fires, and RUN makes
	 * the next up skip tap handling. Single tap goes NONE to QUEUED on the first tap, and back to
	 * NONE when the handler fires or a second tap arrives.
	 */
	private AtomicInteger mSingleTapState = new AtomicInteger();
	
	// Race: UI writes, Renderer reads.
	private final TransientArray<CachedInputEvent> mEventPool;
	/**
	 * Events cycle pool to queue to buffer to pool, and every move between them holds
	 * mEventQueue's monitor.
	 */
	private final TransientArray<CachedInputEvent> mEventQueue;
	
	// Renderer thread only.
	private final TransientArray<CachedInputEvent> mEventBuffer;
	
	/**
	 * Indexed directly by MotionEvent pointer id, so ids must stay below 20.
	 */
	private final Touch[] mTouches;
	/**
	 * Tap-up positions of the previous and current tap, compared against the double-tap slop.
	 */
	private final Vector3d mLastTapUpScreenPos = new Vector3d();
	private final Vector3d mCurrTapUpScreenPos = new Vector3d();
	/**
	 * Map translation held back while a fresh touch is still short and quick, so a tap does not
	 * nudge the map.
	 */
	private final Vector3d mTranslationAccumulator = new Vector3d();
	
	/**
	 * Used as a message delay, so it is in milliseconds.
	 */
	private int mDoubleTapDelay;
	/**
	 * Screen distance summed over recent single-touch moves; it gates both long-press cancellation
	 * and release of the held-back translation.
	 */
	private double mScreenTranslationAccumulator = 0;
	private long mLastTapDownTime;
	/**
	 * Tuning values, zero until attach loads them from resources.
	 */
	private float touch_swipe_velocity_clamp;
	private float touch_swipe_detection_magnitude;
	private float touch_roll_velocity_base;
	private float touch_roll_velocity_pitch_slope;
	private float touch_roll_velocity_reference_z;
	private float touch_single_tap_threshold_ms;
	private float touch_long_press_distance_threshold;
	private float touch_double_tap_distance_threshold;
	private float touch_two_finger_zoom_out_detection_min_seconds;

	/**
	 * Kept squared so they compare against squared distances without a square root, for example a
	 * touch slop of 8 px becomes 64.
	 */
	private final int mTouchSlopSquare;
	private final int mDoubleTapSlopSquare;

	private MapsResources mMapsRes;
	
	private MapCamera mCamera;
	private Gesture mGesture;
	private final NativeSystemBridge mCore;
	
	private final Handler mHandler;
	
	public TouchResponder(NativeSystemBridge core, final Context appContext) {
		mCore = core;
		mHandler = new MessageHandler();
		
		// The pool is filled up front so onTouch never allocates. Once all 200 are queued but not
		// drained, new touches are dropped.
		mEventPool = new TransientArray<CachedInputEvent>(200);
		
		for (int i = 0; i < 200; i++) {
			mEventPool.add(new CachedInputEvent());
		}
		
		mEventQueue = new TransientArray<CachedInputEvent>(50);
		mEventBuffer = new TransientArray<CachedInputEvent>(50);
		mTouches = new Touch[20];
		
		for (int i = 0; i < mTouches.length; i++) {
			mTouches[i] = new Touch();
		}
		
		final ViewConfiguration vc = ViewConfiguration.get(appContext);
		final int touchSlop = vc.getScaledTouchSlop();
		final int doubleTapSlop = vc.getScaledDoubleTapSlop();
		
		// Each slop is squared once here and compared later against squared distances.
		mTouchSlopSquare = touchSlop * touchSlop;
		mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}
	
	/**
	 * Must run on the renderer thread before events are processed. The Gesture is bound to this
	 * camera.
	 */
	@ThreadRestricted("Renderer")
	public void attach(final MapCamera camera, final MapsResources mapsRes) {
		mCamera = camera;
		mMapsRes = mapsRes;
		
		mGesture = new Gesture(mCamera);
		
		// Resource values are read through R.string keys and converted by MapsResources.
		mDoubleTapDelay = mMapsRes.getInteger(R.string.touch_double_tap_timeout);
        touch_swipe_velocity_clamp = mMapsRes.getFloat(R.string.touch_swipe_velocity_clamp);
        touch_swipe_detection_magnitude = mMapsRes.getFloat(R.string.touch_swipe_detection_magnitude);
        touch_roll_velocity_base = mMapsRes.getFloat(R.string.touch_roll_velocity_base);
        touch_roll_velocity_pitch_slope = mMapsRes.getFloat(R.string.touch_roll_velocity_pitch_slope);
        touch_roll_velocity_reference_z = mMapsRes.getFloat(R.string.touch_roll_velocity_reference_z);
        touch_single_tap_threshold_ms = mMapsRes.getFloat(R.string.touch_single_tap_threshold_ms);
        touch_long_press_distance_threshold = mMapsRes.getFloat(R.string.touch_long_press_distance_threshold);
        touch_double_tap_distance_threshold = mMapsRes.getFloat(R.string.touch_double_tap_distance_threshold);
        touch_two_finger_zoom_out_detection_min_seconds = mMapsRes.getFloat(R.string.touch_two_finger_zoom_out_detection_min_seconds);
	}
	
	/**
	 * Cancels both pending messages before dropping camera, resources and gesture, then returns
	 * every queued or buffered event to the pool.
	 */
	@ThreadRestricted("Renderer")
	public void detach() {
	    cancelLongPress(true);
	    clearSingleTap();
	    
		mCamera = null;
		mMapsRes = null;
		mGesture = null;
		
		clearQueue();
	}

	/* EVENT LOOP ========================================================================== */
	
	@ThreadRestricted("Renderer")
	void onFrame(final long frame) {
		// While detached, events stay queued rather than processed, so the pool drains as touches
		// keep arriving.
		if (mCamera != null) {
			// Move queued events into the renderer-side buffer, holding the lock only briefly.
			synchronized (mEventQueue) {
				if (mEventQueue.pos > 0) {
					mEventBuffer.addAll(mEventQueue);
					mEventQueue.clear();
				}
			}
			
			if (mEventBuffer.pos > 0) {
				for (int i = 0; i < mEventBuffer.size(); i++) {
					CachedInputEvent e = mEventBuffer.get(i);
					if (e != null) {
						processEvent(e, mCore);
					}
				}
				// Return processed events to the pool.
				synchronized (mEventQueue) {
					for (int i = 0; i < mEventBuffer.size(); i++) {
						CachedInputEvent e = mEventBuffer.get(i);
						if (e != null) {
							mEventPool.add(e);
						}
					}
					mEventBuffer.clear();
				}
			}
		}
	}

	
	/* FLING AND SWIPE ===================================================================== */
	
	private boolean swipeCameraForTouch(final Touch touch) {
		final Vector3d screenVx = Vector3d.scratch(4);
		touch.getScreenVelocity(screenVx, touch_swipe_velocity_clamp, mCamera.getMapWidth(), mCamera.getMapHeight());

		if (screenVx.magnitude() < touch_swipe_detection_magnitude) {
		//!NOTE vector magnitude is too small to be interpreted as a swipe
			return false;
		} else {
			final Vector3d velocity = Vector3d.scratch(5);
			touch.getTranslateVelocity(mCamera, velocity);
			mCamera.glideWithVelocity(velocity, true);
			return true;
		}
	}
	
	/**
	 * Glides the zoom at the speed of the faster of the first two lifetime touches, along the
	 * zoomForward vector stored by handleZoomWithEvent. The >= comparison means candidateOut is
	 * always set after the loop, since magnitudes are not negative, so it serves only as a flag.
	 * It is also why the second touch wins a tie.
	 */
	private void fireZoomGlideFromTouches(final Gesture gesture) {
	    final List<Touch> touches = gesture.getLifetimeTouches();
	    assert touches.size() >= 2;
	    
	    Vector3d candidateOut = null;
	    double weight = 0;
	    
	    for (int i = 0; i < 2; i++) {
	        final Touch touch = touches.get(i);
	        final Vector3d screenVx = Vector3d.scratch(3);
	        touch.getScreenVelocity(screenVx, Float.MAX_VALUE, mCamera.getMapWidth(), mCamera.getMapHeight());
	        final double mag = screenVx.magnitude();
	        
	        if (mag >= weight) {
	            candidateOut = screenVx;
	            weight = mag;
	        }
	    }
	    
	    if (candidateOut != null) {
	        final Vector3d zoomForward = gesture.getZoomForward();
	        mCamera.glideWithZoom(zoomForward, weight, gesture.isZoomIn());
	    }
	}
	
	/**
	 * Takes the larger screen speed of the first two touches and scales it by the pitch. For
	 * example, base 1, slope 0.5, pitch 30 and reference 60 give a factor of 1.25, so 200 becomes
	 * 250. The sign is flipped for a clockwise roll. The signed result is returned so the caller
	 * can pass it to snapToNorth; zero starts no glide.
	 */
	private double fireRotaryGlideFromTouches(final Gesture gesture) {
	    final List<Touch> touches = gesture.getLifetimeTouches();
	    double weight = 0;
	    for (int i = 0; i < 2; i++) {
	        final Touch touch = touches.get(i);
	        final Vector3d screenVx = Vector3d.scratch(2);
	        touch.getScreenVelocity(screenVx, Float.MAX_VALUE, mCamera.getMapWidth(), mCamera.getMapHeight());
	        final double mag = screenVx.magnitude();
	        
	        if (mag > weight) {
	            weight = mag;
	        }
	    }

    weight *= (touch_roll_velocity_base + (touch_roll_velocity_pitch_slope * mCamera.getPitchClassical() / touch_roll_velocity_reference_z)); 
	        
        if (gesture.isClockwiseRoll()) {
            weight *= -1;
        }
        
        if (weight != 0) {
        	mCamera.glideWithRotationVelocity(weight);
        }
        return weight;
	}
	
	/* PROCESS ZOOM ======================================================================== */
	
	@ThreadRestricted("Renderer")
	private void handleZoomWithEvent(final Gesture gesture) {
		final List<Touch> touches = gesture.getTouches();
		assert touches.size() >= 2;
		
		final double magnitude = gesture.processZoom();
		MapsLog.debug(TAG, false, "handleZoomWithEvent() about to call zoomWithMagnitude() : ", magnitude);

		// In 3D look-around mode the zoom is not pivoted around the pinch center.
	    final boolean b3DLookAround = mCamera.is3DLookAround();

		// Copied because the camera's position changes below, and the before-value is needed for
		// the subtraction.
		final Vector3d start = zoomScratchVector;
		start.copy(mCamera.getPosition());

	    final Vector3d pinchCenterOffsetFromCameraPosition = Vector3d.scratch(6);
	    if (!b3DLookAround) {
			touches.get(0).getLastPosition().midpoint(touches.get(1).getLastPosition(), pinchCenterOffsetFromCameraPosition);
			// Converts the midpoint from top-left, y-down screen space to center-origin, y-up. For
			// example, map 1000x800 and midpoint (700, 100) give (200, 300).
			pinchCenterOffsetFromCameraPosition.x = (pinchCenterOffsetFromCameraPosition.x - (mCamera.getMapWidth() / 2.f));
			pinchCenterOffsetFromCameraPosition.y = ((mCamera.getMapHeight() / 2.f) - pinchCenterOffsetFromCameraPosition.y);
			
			mCamera.translateByScreenCoordinatesXY(pinchCenterOffsetFromCameraPosition);
		}
	
		mCamera.zoomWithMagnitude(magnitude);

	    if(!b3DLookAround) {
			pinchCenterOffsetFromCameraPosition.x = -pinchCenterOffsetFromCameraPosition.x;
			pinchCenterOffsetFromCameraPosition.y = -pinchCenterOffsetFromCameraPosition.y;
	
			mCamera.translateByScreenCoordinatesXY(pinchCenterOffsetFromCameraPosition);
	    }
        if (magnitude >= 0) {
        	mCamera.getPosition().subtract(start, gesture.getZoomForward());
            gesture.setZoomIn(true);
        } else {
           	start.subtract(mCamera.getPosition(), gesture.getZoomForward());
           	gesture.setZoomIn(false);
        }
	}
	
	
	/* MESSAGE HANDLER ===================================================================== */

	/**
	 * Handler for the delayed single-tap and long-press messages.
	 */
	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			// Both message kinds carry the tap point captured by obtainMessage; any other payload
			// throws.
			if (!(msg.obj instanceof Vector2f)) {
				throw new IllegalArgumentException("Expected Vector2f as message object");
			}
			final Vector2f point = (Vector2f) msg.obj;
			switch(msg.what) {
				case SINGLE_TAP_MESSAGE_ID:
					// The compareAndSet drops a message already dispatched when the renderer
					// cancelled it. The tap is then handed to the renderer thread through
					// queueTask.
					if (mSingleTapState.compareAndSet(TOUCH_EVENT_STATE_QUEUED, TOUCH_EVENT_STATE_NONE)) {
						mCore.queueTask(new Runnable() {
							@Override
							public void run() {
								mCore.getCamera().handleTapNative(point.x, point.y);
							}
						});
					}
					break;
				case LONG_PRESS_MESSAGE_ID:
					// Moving to RUN, not NONE, is what stops the following up from also being
					// handled as a tap.
					if (mLongPressState.compareAndSet(TOUCH_EVENT_STATE_QUEUED, TOUCH_EVENT_STATE_RUN)) {
					    final Pick pick = mCore.getPick();
					    if (pick != null) {
					        pick.didLongPressMap(point.x, point.y);
					    }
					}
					break;
				default:
					MapsLog.warn(TAG, "Unknown message id");
			}
		}
	}
	
	/* TOUCH LISTENER ====================================================================== */
	
	/**
	 * Copies the motion event into a pooled {@link CachedInputEvent} and queues it
	 * for processing on the renderer thread.
	 */
	@ThreadRestricted("UI") // TouchListener#onTouch
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		mCore.requestRender();
		
		// Events are copied into reusable pooled instances.
		try {
			synchronized (mEventQueue) {
				// removeLast yields null when the pool is exhausted; that event is then dropped
				// and logged.
				final CachedInputEvent input = mEventPool.removeLast();
				if (input != null) {
					input.wrap(event);
					mEventQueue.add(input);
				} else {
					MapsLog.error(TAG, "No more input events available -- did the renderer stop collecting events?");
				}
			}
		} catch (Exception e) {
			MapsLog.error(TAG, "onTouch()", e);
		}
		
		// Returning true consumes the event, which Android requires for the rest of the gesture's
		// events to arrive.
		return true;
	}
	
	/**
	 * Expects a masked action value; any action not listed yields an empty string.
	 */
	public static String eventActionToString(final int eventAction) {
		String s = "";
		switch (eventAction) {
			case MotionEvent.ACTION_DOWN: 
				s = "Down";
				break;
			case MotionEvent.ACTION_MOVE: 
				s = "Move";
				break;
			case MotionEvent.ACTION_POINTER_DOWN: 
				s = "Pointer Down";
				break;
			case MotionEvent.ACTION_POINTER_UP: 
				s = "Pointer Up";
				break;
			case MotionEvent.ACTION_UP: 
				s = "Up";
				break;
			case MotionEvent.ACTION_CANCEL: 
				s = "Cancel";
				break;
			case MotionEvent.ACTION_OUTSIDE: 
				s = "Outside";
				break;
			case MotionEvent.ACTION_HOVER_MOVE: 
			    s = "Hover Move";
			    break;
			case MotionEvent.ACTION_SCROLL:
			    s = "Scroll";
			    break;
			case MotionEvent.ACTION_HOVER_ENTER:
			    s = "Hover Enter";
			    break;
			case MotionEvent.ACTION_HOVER_EXIT:
			    s = "Hover Exit";
			    break;
		}
		return s;
	}

	
	/* PROCESS GESTURE UPDATE ============================================================== */
	
	private Message obtainMessage(final int id, final CachedInputEvent event) {
		// Copies x and y now, because the CachedInputEvent goes back to the pool and is reused
		// long before the delayed message runs.
		return mHandler.obtainMessage(id, new Vector2f(event.getX(), event.getY()));
	}
	
	@ThreadRestricted("Renderer")
	private void processEvent(final CachedInputEvent event, final NativeSystemBridge core) {
		// A false result means the glide could not be stopped; the event is still applied and the
		// glide overrides it.
		if (!mCamera.cancelGlideImmediate()) {
            MapsLog.info(TAG, "Uninterruptible glide in progress: motion event will be processed but overriden");
        }
		
		final int action = event.getActionMask();
		
		// Before attach or after detach the gesture is null, and non-down events are only logged.
		if (action != MotionEvent.ACTION_DOWN && mGesture == null) {
			final int pointerIdx = event.getPointerIdx();
			MapsLog.info(TAG, "Sanity check: pointer " + pointerIdx + " down but no active action...");
		}
		else if (action == MotionEvent.ACTION_DOWN) {
			final int pointerIdx = event.getPointerIdx();
			final int pointerId = event.getPointerId(pointerIdx);

		    mTouches[pointerId].clear();
		    mTouches[pointerId].addPosition(event.getX(pointerIdx), event.getY(pointerIdx), event.getTapTime());
			mGesture.clear();
			mGesture.onTouchAdded(pointerId, mTouches[pointerId]);
			mLastTapDownTime = event.getTapTime();

			cancelLongPress(true);
			
			mHandler.sendMessageDelayed(obtainMessage(LONG_PRESS_MESSAGE_ID, event), LONG_PRESS_DELAY);
			// Set to QUEUED so the handler's compareAndSet accepts the message.
			mLongPressState.set(TOUCH_EVENT_STATE_QUEUED);
		}
		else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			cancelLongPress(true);

			int pointerIdx = event.getPointerIdx();
		    int pointerId = event.getPointerId(pointerIdx);

		    mTouches[pointerId].clear();
		    mTouches[pointerId].addPosition(event.getX(pointerIdx), event.getY(pointerIdx), event.getTapTime());

		    mGesture.onTouchAdded(pointerId, mTouches[pointerId]);
		    
		    mTranslationAccumulator.clear();
		    mScreenTranslationAccumulator = 0;
		}
		else if (action == MotionEvent.ACTION_MOVE) {
			// A MOVE carries every active pointer, so each one's slot gets a new sample.
			for(int p = 0; p < event.getPointerCount(); p++) {
				int pointerId = event.getPointerId(p);
				mTouches[pointerId].addPosition(event.getX(p), event.getY(p), event.getTapTime());
			}
			
		    // Only one of roll, tilt or zoom is applied per move. The motion type is recorded so
		    // the gesture end knows which glide to fire.
		    if (mGesture.isMultitouch()) {
	            final Gesture.MotionType motionType = mGesture.motionTypeOfTouches_concluded();

	            switch (motionType) {
	            case Roll:
	            	mCamera.fireMotionEventStarted(motionType); 
					mCamera.orbitByRadians(mGesture.processRoll());												
		        	break;
	            case Tilt:
	            	mCamera.fireMotionEventStarted(motionType); 
					final double radians = mGesture.processTilt();
					mCamera.tiltByRadians(radians);
		        	break;
	            case Zoom:
	            	mCamera.fireMotionEventStarted(motionType);
					handleZoomWithEvent(mGesture);
		        	break;
	            default:
	            }
	            mGesture.recordMotionType(motionType);
			}
		    
			// Single-touch moves translate the map.
			if (!mGesture.isMultitouch() && !mGesture.isMultitouchRecently()) {
				if (mGesture.hasTouch()){
					final Touch touch = mGesture.getAnyTouch();
					final Vector3d translation = Vector3d.scratch(8);
					
					// side effect, sets translation.
			    	mGesture.processTranslation(touch, translation);
					
			    	// A Z component above 100 is logged and zeroed; the X and Y components are
			    	// still applied.
			    	if (translation.z > 100) {
            	        MapsLog.error(TAG, "Received abnormal Z translation ", translation.z);
            	        translation.z = 0;
            	        assert(translation.z <= 100);
            	    }
			    	
					final long tapMovedTime = event.getTapTime();
					double screenMagnitudeOfTranslationJustNow = 0;
					
					// A step distance needs two samples; the first move after down adds 0.
					if (touch.getNumPositionsRecorded() >= 2) {
						screenMagnitudeOfTranslationJustNow = touch.getLastPosition().distance(touch.getSecondToLastPosition());
					}
					
					mScreenTranslationAccumulator += screenMagnitudeOfTranslationJustNow;
					
					// Only cancels a queued long press; one that already ran stays RUN.
					if (mScreenTranslationAccumulator > touch_long_press_distance_threshold) {
					    cancelLongPress(false);
					}
					
					// Hold back small, quick movements so taps don't move the map.
				    if (tapMovedTime - mLastTapDownTime < touch_single_tap_threshold_ms && mScreenTranslationAccumulator < touch_double_tap_distance_threshold) {
				    	mTranslationAccumulator.add(translation, mTranslationAccumulator);
				    } else {
				        translation.add(mTranslationAccumulator, translation);
				        mTranslationAccumulator.clear();
				        mScreenTranslationAccumulator = 0;
				        mCamera.translate(translation);
				    }
				} else {
				    MapsLog.debug(TAG, false, "Skipping gesture because it has no touches.");
				}
			}
			
		}
		else if (action == MotionEvent.ACTION_POINTER_UP) {
			final int pointerIdx = event.getPointerIdx();
			final int pointerId = event.getPointerId(pointerIdx);
				
			mGesture.onTouchRemoved(pointerId);
		}
		else if (action == MotionEvent.ACTION_UP) {
			final int pointerIdx = event.getPointerIdx();
			final int pointerId = event.getPointerId(pointerIdx);

		    // A non-forced cancel keeps RUN, so processGestureEnd_singleTouch can tell a long
		    // press already fired.
		    cancelLongPress(false);
		    
		    mGesture.onTouchRemoved(pointerId);

		    mCamera.processGestureEnd();
		    
			processGestureEnd(event);		
		}
		else {
			cancelLongPress(true);
			clearSingleTap();
			MapsLog.warn(TAG, "Unknown action [" + event.getAction() + "]");
		}
	}
	
	/**
	 * Bounces back any out-of-range tilt, then chooses the ending by whether multi-touch happened
	 * recently. It finally clears every Touch slot and the gesture so the next down starts fresh.
	 */
	@ThreadRestricted("Renderer")
	private void processGestureEnd(final CachedInputEvent event) {
		if (mGesture.didTilt()) {
		    mCamera.bounceToTiltBoundary();
		}
		if (mGesture.isMultitouchRecently()) {
			processGestureEnd_multiTouch();
		} else {
			processGestureEnd_singleTouch(event);
		}
		
		//Clear
		for (int i = 0; i < mTouches.length; i++) {
			mTouches[i].clear();
		}
		mGesture.clear();
	}
	
	/**
	 * In order: a swipe glide; otherwise, unless a long press fired, a tap if the finger moved at
	 * most the touch slop. For example, slop 8 gives 64, and dx 5, dy 6 gives 61, which counts as
	 * a tap. The int cast truncates the squared distance.
	 */
	@ThreadRestricted("Renderer")
	private void processGestureEnd_singleTouch(final CachedInputEvent event) {
		mTranslationAccumulator.clear();
		mScreenTranslationAccumulator = 0;
		
		final int pointerIdx = event.getPointerIdx();
		assert(pointerIdx == 0);
		
		final Touch touch = mTouches[event.getPointerId(pointerIdx)];
		
		// Swipe for velocity.
		final boolean swipe = swipeCameraForTouch(touch);
		     	
     	if (!swipe && mLongPressState.get() != TOUCH_EVENT_STATE_RUN) {

     		if (touch.getNumPositionsRecorded() < 1) {
     			return;
     		}
     		
     		final Vector3d startPoint = touch.getStartPosition();
     		final Vector3d lastPoint = touch.getLastPosition();
     		
    		final double dx = lastPoint.x - startPoint.x;
    		final double dy = lastPoint.y - startPoint.y;
    		
    		final int distanceSquare = (int) (dx * dx + dy * dy);
	    
			if (distanceSquare <= mTouchSlopSquare) {
        		final float x = (float) lastPoint.x;
        		final float y = (float) lastPoint.y;
        		
				// First tap queues a delayed single tap; a second tap in time is a double tap.
				if (mSingleTapState.compareAndSet(TOUCH_EVENT_STATE_NONE, TOUCH_EVENT_STATE_QUEUED)) {
					mHandler.sendMessageDelayed(obtainMessage(SINGLE_TAP_MESSAGE_ID, event), mDoubleTapDelay);
				} else if (mSingleTapState.compareAndSet(TOUCH_EVENT_STATE_QUEUED, TOUCH_EVENT_STATE_NONE)) {
		            mHandler.removeMessages(SINGLE_TAP_MESSAGE_ID);

					mCurrTapUpScreenPos.set(event.getX(), event.getY(), 0);
					if (mCurrTapUpScreenPos.distanceSquared(mLastTapUpScreenPos) < mDoubleTapSlopSquare) {
						mCamera.zoomInTowardScreen(x, y);
					}
				}
				// Stored after every tap so the next tap can be compared with it.
				mLastTapUpScreenPos.set(event.getX(), event.getY(), 0);
	        }
		}
	}
	
	@ThreadRestricted("Renderer")
	private void processGestureEnd_multiTouch() {
	    final Gesture.MotionType lastMotion = mGesture.getMotionType();
	    
	    switch (lastMotion) {
	        case Tilt:
	            mCamera.bounceToTiltBoundary();
	            mCamera.fireMotionEventEnded(lastMotion);
	            break;
	        case Zoom:
	            fireZoomGlideFromTouches(mGesture);
	            mCamera.fireMotionEventEnded(lastMotion);
	            break;
	        case Roll:
	        	final double currentRotation = fireRotaryGlideFromTouches(mGesture);
	        	mCamera.snapToNorth(currentRotation);
	        	mCamera.fireMotionEventEnded(lastMotion);
	        	break;
	        case None:
	            // A short two-finger tap zooms out.
	            final double lifespan = mGesture.getLifespanOfEvent();
	            if (lifespan < touch_two_finger_zoom_out_detection_min_seconds) {
	                mCamera.zoomOutTowardScreen(mCamera.getMapWidth() / 2.0F, mCamera.getMapHeight() / 2.0F);
	            }
	            break;
	        default:
	            assert(false);
	    }
	}
	
	/**
	 * With clearState the state is forced to NONE even from RUN. Without it, only QUEUED goes back
	 * to NONE, so a fired long press stays visible to the up handling.
	 */
	private void cancelLongPress(final boolean clearState) {
		mHandler.removeMessages(LONG_PRESS_MESSAGE_ID);
		if (clearState) mLongPressState.set(TOUCH_EVENT_STATE_NONE);
		else mLongPressState.compareAndSet(TOUCH_EVENT_STATE_QUEUED, TOUCH_EVENT_STATE_NONE);
	}
	
	/**
	 * Removes any posted single tap and resets the state unconditionally.
	 */
	private void clearSingleTap() {
	    mHandler.removeMessages(SINGLE_TAP_MESSAGE_ID);
	    mSingleTapState.set(TOUCH_EVENT_STATE_NONE);
	}

	
	/* HELPERS ===================================================================== */

	public void clearQueue() {
		synchronized (mEventQueue) {
			mEventPool.addAll(mEventQueue);
			mEventPool.addAll(mEventBuffer);
			mEventQueue.clear();
			mEventBuffer.clear();
		}
	}
}

/*
 * Watches one camera glide, identified by its id, and reports on the UI thread whether it
 * completed or was changed. activate registers a camera listener only while the camera's current
 * glide id matches. Camera callbacks, marked for the renderer thread, compare ids and post one of
 * two reusable Runnables to the UI thread through ActivityComponentHandler. The UI-side handlers
 * act only while mIsActive is set, and they clear it and unregister the listener when stopping, so
 * duplicate posts or posts queued after cancel do nothing.
 */
package com.amazon.geo.client.renderer.util;

import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapCameraListener;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.motion.Glide;
import com.amazon.geo.client.renderer.touch.Gesture;

/**
 * Class for monitoring a glide.
 * 
 */
public class GlideMonitor {
 
	/**
	 * Used to forward UI events for this monitor.
	 * <p/>
     * All callbacks will happen on the UI thread
	 */
	public interface GlideListener {
		/**
		 * Invoked if this glide was canceled or superseded by a new glide.
		 */
	    @ThreadRestricted("UI")
		void onGlideChanged(final GlideMonitor glideMonitor);
	   
	    /**
	     * Invoked once this glide completes.
	     */
	    @ThreadRestricted("UI")
	    void onGlideCompleted(final GlideMonitor glideMonitor);
 
	}
	
	/**
	 * The same instance is reused for every post, so posting it twice before it runs gives two
	 * runs; once the first run clears mIsActive, later runs do nothing.
	 */
	private class OnGlideChangedThreadHandoff implements Runnable {
        @Override
        @ThreadRestricted("UI")
        public void run() {
            doOnGlideChanged_UI();
        }
	    
	}
	
	private class OnGlideCompleteThreadHandoff implements Runnable {
	    /**
	     * Written on the renderer thread just before posting and read on the UI thread, so it is
	     * volatile to make the write visible across threads.
	     */
	    private volatile boolean mMarkInactiveOnComplete = false;

        @Override
        @ThreadRestricted("UI")
        public void run() {
            doOnGlideComplete_UI(mMarkInactiveOnComplete);
        }
        
	}
 
    /**
	 * Listener for map camera events.
	 */
	private class CameraListener implements MapCameraListener {
	    
		@Override
		public void onCameraMoved(final MapCamera camera, final Vector3d position, final boolean animationFinished) {
			fireIfGlideChanged(camera);
		}

		@Override
		public void onCameraRolled(final MapCamera camera, final double rollDegrees) {
			fireIfGlideChanged(camera);
		}

		@Override
		public void onCameraTilted(final MapCamera camera, final double tiltDegrees) {
			fireIfGlideChanged(camera);
		}

		@Override
		public void onCameraGlideStarted(final MapCamera camera, final Glide glide) {
        }

		@Override
		public void onCameraGlideFinished(final MapCamera camera, final Glide glide) {
		    // If the camera's glide is still this one, the finish counts as completion; otherwise
		    // a newer glide has taken over and the change path reports it.
		    if (camera.getGlideId() == mGlideId) {
		        fireCompleted();
		    } else {
		        fireIfGlideChanged(camera);
		    }
		}

        @Override
        public void onCameraGlideCanceled(final MapCamera camera, final Glide glide, final long canceledGlideId) {
            // Passing null forces fireIfGlideChanged to post a change whatever the camera's
            // current glide id is.
            if (canceledGlideId == mGlideId) {
                fireIfGlideChanged(null);
            }
        }

		@Override
		public void onCameraStartedEvent(final MapCamera camera, final Gesture.MotionType motionType, final Vector3d focalpoint) {
			fireIfGlideChanged(camera);
		}

		@Override
		public void onCameraEndedEvent(final MapCamera camera, final Gesture.MotionType motionType, final Vector3d focalpoint) {
			fireIfGlideChanged(camera);
		}

	}

    /**
     * Compared against the camera's getGlideId() in every check.
     */
    private final long mGlideId;

    private final MapControl mMapControl;
    
    /**
     * When false, completion leaves the monitor active and listening, so later camera events may
     * still report a change after onGlideCompleted.
     */
    private final boolean mStopOnCompleted;

	private final GlideListener mListener;

	private final CameraListener mCameraListener = new CameraListener();

	private final OnGlideChangedThreadHandoff mGlideChangedHandoff = new OnGlideChangedThreadHandoff();
	
	private final OnGlideCompleteThreadHandoff mGlideCompleteHandoff = new OnGlideCompleteThreadHandoff();

	/**
	 * Set and cleared only from UI-thread methods, and every listener callback is guarded by it.
	 */
	@ThreadRestricted("UI")
	private boolean mIsActive = false;

	/**
	 * Initializes a new instance.
	 */
	public GlideMonitor(final long glideID, MapControl mapControl, final boolean stopOnCompleted,
			final GlideListener listener) {
		mGlideId = glideID;
		mMapControl = mapControl;
		mStopOnCompleted = stopOnCompleted;
		mListener = listener;
	}
	
    /**
     * @return the id of the monitored glide
     */
    @ThreadSafe
    public long getGlideId() {
        return mGlideId;
    }
    
    /**
     * Starts monitoring.
     * @return true if the glide was found to be active when this method was called
     */
    @ThreadRestricted("UI")
    public boolean activate() {
        // Stays true when the monitor is already active, so a repeated call reports the glide as
        // still on without checking again.
        boolean isGlideStillOn = true;
    	if (!mIsActive) {
    	    MapCamera camera = mMapControl.getCamera();
    	    if (camera != null) {
    	    	// The listener is attached before the id comparison, so a glide change just after
    	    	// the check still reaches it; on a mismatch it is detached again and mIsActive
    	    	// stays false.
    	    	camera.addListener(mCameraListener);
                if (camera.getGlideId() != mGlideId) {
                	camera.removeListener(mCameraListener);
                    isGlideStillOn = false;
                } else {
                    mIsActive = true;
                }
            } else {
            	isGlideStillOn = false;
            }
    	}
        return isGlideStillOn;
    }
    
    /**
     * Stops glide monitoring without informing the listener. 
     */
    @ThreadRestricted("UI")
    public void cancel() {
    	// Handoffs already posted stay queued, but they find mIsActive false and skip the
    	// listener.
    	if (mIsActive) {
    		mIsActive = false;
    		if (mMapControl.getCamera() != null) {
    			mMapControl.getCamera().removeListener(mCameraListener);
    		}
    	}
    }
    
    
    @ThreadRestricted("Renderer")
    private void fireIfGlideChanged(final MapCamera camera) {
        // Events that arrive while the camera still runs this glide are ignored; only a different
        // id or a null camera posts a change.
        if (camera == null || camera.getGlideId() != mGlideId) {
            queueOnGlideChangedHandoff();
        }
    }

    @ThreadRestricted("Renderer")
    private void queueOnGlideChangedHandoff() {
        ActivityComponentHandler.from(mMapControl.getActivityContext()).post(mGlideChangedHandoff);
    }

    @ThreadRestricted("UI")
    private void doOnGlideChanged_UI() {
        if (mIsActive) {
            mIsActive = false;
            MapCamera camera = mMapControl.getCamera();
            if (camera != null) {
                camera.removeListener(mCameraListener);
            }
            mListener.onGlideChanged(this);
        }
    }

    @ThreadRestricted("Renderer")
    private void fireCompleted() {
        boolean markInactiveOnComplete = mStopOnCompleted;
        queueOnGlideCompleteHandoff(markInactiveOnComplete);
    }

    @ThreadRestricted("Renderer")
    private void queueOnGlideCompleteHandoff(final boolean markInactiveOnComplete) {
        // The flag is stored before the post so the UI run reads the value chosen for this
        // completion.
        mGlideCompleteHandoff.mMarkInactiveOnComplete = markInactiveOnComplete;
        ActivityComponentHandler.from(mMapControl.getActivityContext()).post(mGlideCompleteHandoff);
    }

    @ThreadRestricted("UI")
    private void doOnGlideComplete_UI(final boolean markInactiveOnComplete) {
        if (mIsActive) {
            if (markInactiveOnComplete) {
                mIsActive = false;
                MapCamera camera = mMapControl.getCamera();
                if (camera != null) {
                    camera.removeListener(mCameraListener);
                }
            }
            mListener.onGlideCompleted(this);
        }
    }

	
}

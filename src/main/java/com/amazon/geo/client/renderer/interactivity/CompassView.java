package com.amazon.geo.client.renderer.interactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapCamera;

/**
 * Custom button that tracks the camera in order to ignore input when the camera roll is 0.
 */
public class CompassView extends ScreenOverlayView {
    private static final String TAG = MapsLog.getTag(CompassView.class);

    private MapCamera mCamera;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @ThreadRestricted("UI")
    public void attachCamera(MapCamera camera) {
        mCamera = camera;
    }

    /**
     * A touch is forwarded only when no camera is attached yet or the map is rotated. The roll
     * test is an exact comparison, so any non-zero roll enables the button.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean eventHandled;
        
        if (mCamera == null || mCamera.getRoll() != 0) {
            eventHandled = super.onTouchEvent(event);
        } else {
            // Ignore touch events while north is up.
            MapsLog.debug(TAG, "Compass ignoring touch since north is up");
            // Returning false reports the touch as unhandled, so it can reach views beneath.
            eventHandled = false;
        }
        
        return eventHandled;
    }
}

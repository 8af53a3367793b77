/*
 * Supplies the Polaris versions of the components the base maps activity asks for: an interactive
 * map control, a pin overlay view, and a native locator bound to that map control.
 */
package com.amazon.geo.client.renderer;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.geo.client.maps.MapsAppActivity;
import com.amazon.geo.client.renderer.interactivity.PinOverlayView;
import com.amazon.geo.client.renderer.interactivity.PinOverlayViewImpl;
import com.amazon.geo.client.renderer.location.Locator;
import com.amazon.geo.client.renderer.location.LocatorNative;

/**
 * Application activity for Polaris devices.
 * 
 */
public class MapsAppActivityPolaris extends MapsAppActivity {

    /**
     * Constructor.
     */
    public MapsAppActivityPolaris() {
        super("MapsAppActivityPolaris");
    }

    @Override
    protected MapControl onCreateComponentMapControl(
            final ActivityComponent activityComponent) {

        // The factory's interactive variant constructs MapControlPolaris with its interactive flag
        // set to true.
        return (new MapControlFactory()).createNewInteractiveMapControl(activityComponent);
    }
    
    @Override
    protected PinOverlayView onCreatePinOverlayView(
            final ActivityComponent activityComponent, final MapControl mapControl) {
        
        final PinOverlayViewImpl pinOverlayViewImpl = new PinOverlayViewImpl(activityComponent, mapControl);
        // initialize() runs before the view is returned, so the caller always gets a ready
        // overlay.
        pinOverlayViewImpl.initialize();
        return pinOverlayViewImpl;
    }

    @Override
    protected Locator onCreateComponentLocator(final ActivityComponent activityComponent, final MapControl mapControl) {
        return new LocatorNative(activityComponent, mapControl);
    }

}

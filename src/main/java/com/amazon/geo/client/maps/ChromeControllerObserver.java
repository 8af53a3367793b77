/*
 * Applies the map chrome for each new root state of the controller tree. The entered controller is
 * asked, when it is a MapsFeatureController, for its settings for the new state URI. Those
 * settings drive the camera and rendering, the compass, locator and legend, the side panels,
 * desaturation and the border. Any other controller gets defaults: everything shown and enabled,
 * no desaturation unless traffic is on, and the border off. Dependencies come from the activity
 * once, at construction; the optional ones may be null and are checked before each use.
 */
package com.amazon.geo.client.maps;

import android.view.View;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.ControllerObserver;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.util.widget.FixedWidthBorder;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;
import com.amazon.geo.client.renderer.location.Locator;

import java.net.URI;

public class ChromeControllerObserver implements ControllerObserver {

    protected boolean mHyperCameraEnabled = true;
    protected boolean mMapIsVisible = true;
    private boolean mCompassLocatorAndLegendVisible = true;

    protected final MapsAppActivity mMapsAppActivity;
    protected final MapControl mMapControl;
    protected final Locator mLocator;
    /**
     * Read once here, so a later change to this resource does not affect this instance.
     */
    private final boolean mRenderMapOnlyWhenVisible;
    private final SidePanelController mSidePanelController;
    private final DesaturationController mDesaturationController;
    private final TrafficService mTrafficService;
    private final FixedWidthBorder mBorder;

    public ChromeControllerObserver(MapsAppActivity mapsAppActivity) {
        this.mMapsAppActivity = mapsAppActivity;
        this.mMapControl = Required.from(mMapsAppActivity, MapControl.class);
        this.mLocator = Required.from(mMapsAppActivity, Locator.class);

        MapsResources res = Required.from(mMapsAppActivity, MapsResources.class);
        mRenderMapOnlyWhenVisible = res.getBoolean(com.amazon.geo.client.maps.common.R.string.render_map_only_when_visible);

        mSidePanelController = Optional.from(mMapsAppActivity, SidePanelController.class);

        mDesaturationController = new DesaturationController(mapsAppActivity, mMapControl, res);
        mTrafficService = Optional.from(mapsAppActivity, TrafficService.class);

        View border = mapsAppActivity.findViewById(com.amazon.geo.client.maps.common.R.id.fixed_width_border);
        // findViewById yields null when the layout lacks this view; then mBorder stays null and
        // checkBorder does nothing.
        mBorder = (border == null) ? null : (FixedWidthBorder) border;
    }

    @Override
    public void onRootStateChange(Controller enteredController, URI oldState, URI newState) {
        // Each step reads the same controller and URI on its own, so one step's result does not
        // feed another.
        updateCompassLocatorAndLegend(enteredController, newState);
        checkPowerUsage(enteredController, newState);
        checkSidePanels(enteredController, newState);
        checkMapDesaturation(enteredController, newState);
        checkBorder(enteredController, newState);
    }

    /**
     * Left empty: only root state changes drive the chrome.
     */
    @Override
    public void onEnteredStateChange(Controller changedController, boolean isEntered) {
    }

    private void checkBorder(Controller controller, URI uri) {
        if (mBorder != null) {
            boolean enable = false;
            if (controller instanceof MapsFeatureController) {
                MapsFeatureController mapsFeatureController = (MapsFeatureController) controller;
                enable = mapsFeatureController.borderEnabled(uri);
            }
            // Runs for every controller, so a controller that is not a feature controller always
            // turns the border off.
            mBorder.enable(enable);
        }
    }

    private void checkPowerUsage(Controller controller, URI uri) {
        boolean hyperCameraEnabled = true;
        boolean mapIsVisible = true;
        if (controller instanceof MapsFeatureController) {
            MapsFeatureController mapsFeatureController = (MapsFeatureController) controller;
            hyperCameraEnabled = mapsFeatureController.hyperCameraEnabled(uri);
            mapIsVisible = mapsFeatureController.mapIsVisible(uri);
        }
        // Kept in fields so that later calls to tunePowerUsage, including calls from subclasses,
        // use the latest state.
        mHyperCameraEnabled = hyperCameraEnabled;
        mMapIsVisible = mapIsVisible;

        checkAndTunePowerUsage();
    }

    protected void tunePowerUsage(boolean hyperCameraOverride) {
        MapCamera mapCamera = mMapControl.getCamera();
        if (mapCamera != null) {
            // True only with no override, hyper camera enabled and the map visible; for example, a
            // visible map with hyperCameraOverride true gives false.
            mapCamera.setMapState(!hyperCameraOverride && mHyperCameraEnabled && mMapIsVisible );
        }
        if (mRenderMapOnlyWhenVisible) {
            // When the map is hidden, one render is requested before rendering is switched off.
            if (!mMapIsVisible) {
                mMapControl.requestRender();
            }

            mMapControl.setRenderingEnabled(mMapIsVisible);
        }
    }

    /**
     * Does not handle temporarily disabling power saving. If this is needed check views and update
     * accordingly.
     */
    protected void checkAndTunePowerUsage() {
        // Passes false, so the camera state follows only the stored flags.
        tunePowerUsage(false);
    }

    private void updateCompassLocatorAndLegend(Controller enteredController, URI state) {
        boolean displayButtons = true;
        if (enteredController instanceof MapsFeatureController) {
            displayButtons =
                    ((MapsFeatureController) enteredController)
                            .displayCompassLocatorAndLegend(state);
        }

        // Acts only when the visibility changes, so repeated states with the same setting touch no
        // views.
        if (displayButtons != mCompassLocatorAndLegendVisible) {
            mCompassLocatorAndLegendVisible = displayButtons;
            if (displayButtons) {
                // Show the buttons later, only if they are still meant to be visible then
                ActivityComponentHandler.from(mMapsAppActivity).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a later state change may hide the buttons before
                        // this posted task runs; hiding is applied at once, while showing is
                        // deferred.
                        if (mCompassLocatorAndLegendVisible) {
                            setCompassLocatorAndLegendVisibility(true);
                        }
                    }
                });
            } else {
                setCompassLocatorAndLegendVisibility(false);
            }
        }
    }

    private void setCompassLocatorAndLegendVisibility(boolean visible) {
        mLocator.setButtonVisible(visible);
        mMapControl.setCompassVisibility(visible);
        mMapControl.setAllowLegends(visible);
    }

    private void checkSidePanels(Controller controller, URI uri) {
        boolean leftEnabled = true;
        boolean rightEnabled = true;
        if (controller instanceof MapsFeatureController) {
            MapsFeatureController mapsFeatureController = (MapsFeatureController) controller;
            // Both panels default to enabled when the controller is not a feature controller.
            leftEnabled =
                    mapsFeatureController.panelIsEnabled(uri, SidePanelController.SidePanelType.LEFT);
            rightEnabled =
                    mapsFeatureController.panelIsEnabled(uri, SidePanelController.SidePanelType.RIGHT);
        }
        setSidePanels(leftEnabled, rightEnabled);
    }

    private void setSidePanels(boolean leftEnabled, boolean rightEnabled) {
        if (mSidePanelController != null) {
            mSidePanelController.setPanelEnabled(SidePanelController.SidePanelType.LEFT, leftEnabled);
            mSidePanelController.setPanelEnabled(SidePanelController.SidePanelType.RIGHT, rightEnabled);
        }
    }

    private void checkMapDesaturation(Controller controller, URI state) {
        DesaturationController.DesaturationType type = DesaturationController.DesaturationType.NONE;
        if (controller instanceof MapsFeatureController) {
            MapsFeatureController mapsFeatureController = (MapsFeatureController) controller;
            type = mapsFeatureController.getDesaturationType(state);
        }

        // Traffic replaces only NONE or NO_CHANGE, and only while traffic is shown; any other type
        // the controller asks for is kept.
        if ((type == DesaturationController.DesaturationType.NONE
                || type == DesaturationController.DesaturationType.NO_CHANGE)
                && mTrafficService != null
                && mTrafficService.isTrafficDisplayed()) {
            type = DesaturationController.DesaturationType.TRAFFIC;
        }

        mDesaturationController.updateDesaturationType(type);
    }

}

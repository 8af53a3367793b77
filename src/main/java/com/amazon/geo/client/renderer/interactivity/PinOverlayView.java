package com.amazon.geo.client.renderer.interactivity;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentLifecycle;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.OptionalUIComponent;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;

import java.util.List;

/**
 * The component is looked up by this registered name, so the string must stay in step with its
 * registration.
 */
@RegisteredComponent("comp.activity.geo.PinOverlayView")
public interface PinOverlayView extends ActivityComponent, OptionalUIComponent, ActivityComponentLifecycle {

    /**
     * The normal scale for a pin whose appearance is unchanged. Use this value for
     * {@link #setPins(List, SearchType, float, boolean, String, boolean)} when you don't want to change the default scale.
     */
    public static final float NORMAL_PIN_SCALE = 10.0F;

    /**
     * pinScale is relative to NORMAL_PIN_SCALE (10.0), so 10.0 keeps the default size. The
     * wildcard accepts a list of any Pinnable subtype.
     */
    @ThreadRestricted("UI")
    public void setPins(List<? extends Pinnable> pins, SearchType model, float pinScale, boolean zoomToAfterAdded,
            String imageResourceFullName, boolean requestSelection);

    @ThreadRestricted("UI")
    public void removePins();

    @ThreadRestricted("UI")
    public void removePins(String animKey);

    /**
     * Purges all pins that have tag with prefix tagPrefix from the pins array and refreshes the view.
     * 
     * @param tagPrefix
     *            the prefix of the tag
     */
    @ThreadRestricted("UI")
    public void purgePinsWithTagPrefix(String tagPrefix);

    /**
     * Purges the currently selected pin from the pins array and refreshes the view.
     */
    @ThreadRestricted("UI")
    public void purgeSelectedPin();

    /**
     * The wildcard return type lets callers read elements as Pinnable but not add to the list.
     */
    @ThreadRestricted("UI")
    public List<? extends Pinnable> getCurrentPinList();

    /**
     * Returns the selected pin's position as a vector; getCurrentSelectedPinIndex gives its index.
     */
    @ThreadRestricted("UI")
    public Vector3d getCurrentSelectedPin();

    @ThreadRestricted("UI")
    public int getCurrentSelectedPinIndex();

    @ThreadRestricted("UI")
    public void selectPin(int pinIndex);

    @ThreadRestricted("UI")
    public void deselectPin();

    /**
     * Unlike the other pin methods, this is called on the renderer thread, so implementations must
     * not touch UI state directly.
     */
    @ThreadRestricted("renderer")
    public void notifyPinTapped(Model model);

    /**
     * Sets a listener for pin taps.
     * 
     * @param listener
     *            The tap listener.
     */
    public void setPinTapListener(final OnPinTapListener listener, String listenerId);

    /**
     * Shows or hides all flags.
     * 
     * @param visible
     *            True to show the flags.
     */
    void setAllFlagsVisible(boolean visible);

    /**
     * @return True if all flags are currently visible, false if hidden.
     */
    boolean getFlagsVisible();

    /**
     * Show or hide the pin flags
     * 
     * @param isOn boolean to show or hide flags
     */
    void setFlagBehaviorEnabled(boolean isOn);

    /**
     * Get the current state of the flag behavior
     * 
     * @return boolean for flag behavior 
     */
    boolean getFlagBehaviorEnabled();
}

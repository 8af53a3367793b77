/*
 * Exposes the map's satellite hybrid mode as a side panel layer switch. In onCreate it looks up
 * the MapControl through the controller and registers an options listener that asks the controller
 * to refresh both panels whenever map options change, and onDestroy removes that listener.
 * Availability comes from a boolean resource, while the activated and enabled states are read from
 * the cached MapControl and are false before onCreate or when no MapControl is found.
 */
package com.amazon.geo.client.maps.sidepanels;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.MapControl;

public class SatelliteSidePanelLayer extends SidePanelLayer {

  private MapControl mMapControl = null;

  private MapControl.MapControlOptionsListener mMapOptionsListener = new MapControl.MapControlOptionsListener() {
    @Override
    public void onOptionsChanged(MapControl mapControl) {
      // Any option change, not only a satellite one, refreshes every attached panel.
      mController.onNotifyDataChange();
    }
  };

  public SatelliteSidePanelLayer(SidePanelController controller) {
    super(controller, R.id.menu_item_satellite, R.string.menu_satellite);
  }

  @Override
  public boolean isAvailable() {
    boolean available = false;
    if (mController != null) {
      final MapsResources res = Required.from(mController, MapsResources.class);
      available = res.getBoolean(R.string.satellite_hybrid_mode_available);
    }
    return available;
  }

  @Override
  public boolean isActivated() {
    return mMapControl != null ? mMapControl.isSatelliteHybridEnabled() : false;
  }

  @Override
  public boolean isEnabled() {
    return mMapControl != null ? mMapControl.isSatelliteHybridAvailable() : false;
  }

  /**
   * Toggles the satellite hybrid layer.
   * 
   * @return true iff the value has changed as a result of calling toggle
   */
  @Override
  public boolean toggle() {
    boolean changed = false;
    // This is logged on every call, even when no MapControl is found and nothing changes.
    Clickstream.logAction(A9Actions.LEFT_PANEL_SATELLITE);

    // The MapControl is looked up again here rather than taken from the cached field.
    MapControl mapControl = Optional.from(mController, MapControl.class);
    if (mapControl != null) {
      final boolean prevState = mapControl.isSatelliteHybridEnabled();
      final boolean newState = mapControl.toggleSatelliteHybridEnabled();
      // The result is true only when the state returned by the toggle differs from the one read
      // before it. It stays false when no MapControl is found.
      if (prevState != newState) {
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public void onCreate() {
    mMapControl = Optional.from(mController, MapControl.class);
    if (mMapControl != null) {
      mMapControl.addMapOptionsListener(mMapOptionsListener);
    }
  }

  @Override
  public void onDestroy() {
    if (mMapControl != null) {
      mMapControl.removeMapOptionsListener(mMapOptionsListener);
    }
  }

}

package com.amazon.geo.client.maps.sidepanels;

/**
 * Base for a switchable map layer listed in the side panel; the item id is the key for
 * findLayerById.
 */
public abstract class SidePanelLayer {

  private final int mItemId;
  private final int mTitleId;
  protected final SidePanelController mController;

  public SidePanelLayer(SidePanelController controller, int id, int titleId) {
    mController = controller;
    mItemId = id;
    mTitleId = titleId;
  }

  public int getItemId() {
    return mItemId;
  }

  public int getTitleId() {
    return mTitleId;
  }

  /** Whether to add this layer to the UI. */
  public abstract boolean isAvailable();

  /** Whether the user is currently enabling this layer. */
  public abstract boolean isActivated();

  /** Whether this layer can be used by the user. */
  public boolean isEnabled() {
    // Layers without a precondition are usable by default.
    return true;
  }
  
  /**
   * Toggles the status of the associated layer switch.
   * 
   * @return true iff the value has changed as a result of calling toggle
   */
  public abstract boolean toggle();

  /**
   * Called by the controller on activity create and destroy.
   */
  public void onCreate() {
    // No-op fails safely by default.
  }

  public void onDestroy() {
    // No-op fails safely by default.
  }

}

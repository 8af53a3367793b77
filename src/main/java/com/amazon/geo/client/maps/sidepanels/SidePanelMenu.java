/*
 * View contract that the controller drives: the controller attaches itself with the panel's side,
 * then refreshes, opens, closes and enables the panel.
 */
package com.amazon.geo.client.maps.sidepanels;

public interface SidePanelMenu {

  public void attachController(final SidePanelController controller, final boolean isLeftMenu);
  public void setInteractive(final boolean isInteractive);
  public void refreshData();
  public boolean isMenuOpened();
  public void openMenu();
  public void closeMenu();
  public void onMenuClosed();
}

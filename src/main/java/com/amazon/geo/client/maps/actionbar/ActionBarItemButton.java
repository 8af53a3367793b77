package com.amazon.geo.client.maps.actionbar;

import com.amazon.geo.client.maps.util.widget.ViewFacade;

/**
 * The base interface for a component on a ActionBar button.
 */
public interface ActionBarItemButton extends ViewFacade {
    /**
     * @return the item this button represents
     */
    ActionBarItem getItem();

    /**
     * @param item The component to set the view to
     */
    void setItem(ActionBarItem item);

}

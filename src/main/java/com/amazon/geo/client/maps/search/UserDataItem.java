/*
 * Declares the display-name accessor that bounds the item type of user data presenters and
 * adapters.
 */
package com.amazon.geo.client.maps.search;

public interface UserDataItem {
    public String getDisplayName();
}

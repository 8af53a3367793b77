package com.amazon.geo.client.maps.util;

import android.text.Spanned;

/**
 * General spanned object, meant to accommodate portions of an address.
 */
public interface CollapsibleListItem
{
    /**
     * Spanned keeps markup spans along with the text.
     */
    Spanned getText();
}

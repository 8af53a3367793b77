/*
 * Reports whether contact integration is enabled by reading a boolean resource from the
 * MapsResources service obtained through the given context.
 */
package com.amazon.geo.client.maps.datasource.contacts;

import android.content.Context;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

public class ContactIntegration {
  /**
   * Throwing here stops instantiation even through reflection, leaving only the static check.
   */
  private ContactIntegration() {
    throw new UnsupportedOperationException("do not instantiate");
  }
  
  public static boolean isEnabled(Context context) {
    MapsResources mapsResources = Required.from(context, MapsResources.class);
    return mapsResources.getBoolean(R.string.bookmarks_contact_integration);
  }
}

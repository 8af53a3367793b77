/*
 * Registers SecureBroadcastModule with Dagger 1 without contributing any provides bindings; it
 * only includes ContextModule, so the Context that SecureBroadcastManager's constructor adapter
 * requests can be resolved when this module is part of the graph.
 */
package com.amazon.mas.client.security.broadcast;

import com.amazon.android.dagger.application.ContextModule;

import dagger.internal.ModuleAdapter;

public final class SecureBroadcastModule$$ModuleAdapter extends ModuleAdapter<SecureBroadcastModule>
{
  private static final String[] INJECTS = new String[0];
  private static final Class<?>[] STATIC_INJECTIONS = new Class[0];
  private static final Class<?>[] INCLUDES = { ContextModule.class };

  public SecureBroadcastModule$$ModuleAdapter()
  {
    super(SecureBroadcastModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  public SecureBroadcastModule newModule()
  {
    return new SecureBroadcastModule();
  }
}

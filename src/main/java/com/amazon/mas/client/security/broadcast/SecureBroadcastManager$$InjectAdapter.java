/*
 * Supplies SecureBroadcastManager to the Dagger 1 graph by calling its constructor with the
 * graph's Context. The linker calls attach to resolve that Context binding before get,
 * getDependencies lists it as a constructor dependency, and the true flag makes the binding a
 * singleton so one manager is shared.
 */
package com.amazon.mas.client.security.broadcast;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SecureBroadcastManager$$InjectAdapter extends Binding<SecureBroadcastManager>
  implements Provider<SecureBroadcastManager>
{
  private Binding<Context> context;

  public SecureBroadcastManager$$InjectAdapter()
  {
    super("com.amazon.mas.client.security.broadcast.SecureBroadcastManager", "members/com.amazon.mas.client.security.broadcast.SecureBroadcastManager", true, SecureBroadcastManager.class);
  }

  public void attach(Linker linker)
  {
    this.context = (Binding<Context>) linker.requestBinding("android.content.Context", SecureBroadcastManager.class, getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(this.context);
  }

  public SecureBroadcastManager get()
  {
    return new SecureBroadcastManager((Context)this.context.get());
  }
}

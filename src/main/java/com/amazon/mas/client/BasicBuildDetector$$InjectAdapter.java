/*
 * Supplies BasicBuildDetector instances to the Dagger 1 object graph by calling its constructor
 * with a Context looked up from the graph. The linker calls attach to resolve the Context binding,
 * getDependencies reports it as a constructor dependency, and get then builds the object; calling
 * get before attach would dereference a null binding.
 */
package com.amazon.mas.client;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BasicBuildDetector$$InjectAdapter extends Binding<BasicBuildDetector>
  implements Provider<BasicBuildDetector>
{
  private Binding<Context> context;

  public BasicBuildDetector$$InjectAdapter()
  {
    super("com.amazon.mas.client.BasicBuildDetector", "members/com.amazon.mas.client.BasicBuildDetector", true, BasicBuildDetector.class);
  }

  public void attach(Linker linker)
  {
    this.context = (Binding<Context>) linker.requestBinding("android.content.Context", BasicBuildDetector.class, getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(this.context);
  }

  public BasicBuildDetector get()
  {
    return new BasicBuildDetector((Context)this.context.get());
  }
}

/*
 * Registers BasicBuildDetectorModule with Dagger 1 and exposes its single provider: the
 * BuildDetector key is bound to whatever provideBasicBuildDetector returns when handed a
 * BasicBuildDetector resolved from the graph. getBindings contributes the nested adapter; that
 * adapter's attach resolves the implementation binding, and its get passes the resolved instance
 * to the module method.
 */
package com.amazon.mas.client;

import com.amazon.android.dagger.application.ContextModule;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class BasicBuildDetectorModule$$ModuleAdapter extends ModuleAdapter<BasicBuildDetectorModule>
{
  private static final String[] INJECTS = new String[0];
  private static final Class<?>[] STATIC_INJECTIONS = new Class[0];
  /**
   * ContextModule is pulled in so the Context needed by BasicBuildDetector's own binding can be
   * resolved.
   */
  private static final Class<?>[] INCLUDES = { ContextModule.class };

  public BasicBuildDetectorModule$$ModuleAdapter()
  {
    // In Dagger 1's ModuleAdapter argument order, the flags mark the module as not overriding,
    // complete, and a library, so bindings left unused are not reported.
    super(BasicBuildDetectorModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  public BasicBuildDetectorModule newModule()
  {
    return new BasicBuildDetectorModule();
  }

  public void getBindings(BindingsGroup bindings, BasicBuildDetectorModule module)
  {
    bindings.contributeProvidesBinding("com.amazon.mas.client.BuildDetector", new ProvideBasicBuildDetectorProvidesAdapter(module));
  }

  public static final class ProvideBasicBuildDetectorProvidesAdapter extends ProvidesBinding<BuildDetector>
    implements Provider<BuildDetector>
  {
    private Binding<BasicBuildDetector> impl;
    private final BasicBuildDetectorModule module;

    public ProvideBasicBuildDetectorProvidesAdapter(BasicBuildDetectorModule module)
    {
      super("com.amazon.mas.client.BuildDetector", false, "com.amazon.mas.client.BasicBuildDetectorModule", "provideBasicBuildDetector");
      this.module = module;
      // Library marking lets this binding go unused without a graph validation error.
      setLibrary(true);
    }

    public void attach(Linker linker)
    {
      this.impl = (Binding<BasicBuildDetector>) linker.requestBinding("com.amazon.mas.client.BasicBuildDetector", BasicBuildDetectorModule.class, getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
      getBindings.add(this.impl);
    }

    public BuildDetector get()
    {
      return this.module.provideBasicBuildDetector((BasicBuildDetector)this.impl.get());
    }
  }
}

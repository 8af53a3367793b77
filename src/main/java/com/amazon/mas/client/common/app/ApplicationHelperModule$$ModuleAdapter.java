/*
 * Registers ApplicationHelperModule with Dagger 1 and binds the ApplicationVersionProvider
 * interface key to the result of provideApplicationVersionProvider, which receives a
 * DefaultApplicationVersionProvider resolved from the graph. The module also declares
 * InjectionWrapper as an injectable entry point, which is how that wrapper's field binding gets
 * requested. The nested adapter follows the attach, getDependencies, get order.
 */
package com.amazon.mas.client.common.app;

import com.amazon.android.dagger.application.ContextModule;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationHelperModule$$ModuleAdapter extends ModuleAdapter<ApplicationHelperModule>
{
  /**
   * The members/ prefix names a members-injection key, matching the second key in the wrapper
   * adapter's constructor.
   */
  private static final String[] INJECTS = { "members/com.amazon.mas.client.common.app.ApplicationHelper$InjectionWrapper" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class[0];
  private static final Class<?>[] INCLUDES = { ContextModule.class };

  public ApplicationHelperModule$$ModuleAdapter()
  {
    // Unlike BasicBuildDetectorModule, the final flag is false, so this module is not a library
    // and its bindings are expected to be used within the graph.
    super(ApplicationHelperModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  public ApplicationHelperModule newModule()
  {
    return new ApplicationHelperModule();
  }

  public void getBindings(BindingsGroup bindings, ApplicationHelperModule module)
  {
    bindings.contributeProvidesBinding("com.amazon.mas.client.common.app.ApplicationVersionProvider", new ProvideApplicationVersionProviderProvidesAdapter(module));
  }

  public static final class ProvideApplicationVersionProviderProvidesAdapter extends ProvidesBinding<ApplicationVersionProvider>
    implements Provider<ApplicationVersionProvider>
  {
    private Binding<DefaultApplicationVersionProvider> impl;
    private final ApplicationHelperModule module;

    public ProvideApplicationVersionProviderProvidesAdapter(ApplicationHelperModule module)
    {
      super("com.amazon.mas.client.common.app.ApplicationVersionProvider", false, "com.amazon.mas.client.common.app.ApplicationHelperModule", "provideApplicationVersionProvider");
      this.module = module;
      // Agrees with the module's non-library flag.
      setLibrary(false);
    }

    public void attach(Linker linker)
    {
      this.impl = (Binding<DefaultApplicationVersionProvider>) linker.requestBinding("com.amazon.mas.client.common.app.DefaultApplicationVersionProvider", ApplicationHelperModule.class, getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
      getBindings.add(this.impl);
    }

    public ApplicationVersionProvider get()
    {
      return this.module.provideApplicationVersionProvider((DefaultApplicationVersionProvider)this.impl.get());
    }
  }
}

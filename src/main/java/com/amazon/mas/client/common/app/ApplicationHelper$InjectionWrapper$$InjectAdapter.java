/*
 * Fills the applicationVersionProvider field of an ApplicationHelper.InjectionWrapper from the
 * Dagger 1 graph. The wrapper is built with its no-argument constructor and then populated by
 * injectMembers, so the dependency is reported as a members-injection dependency rather than a
 * constructor one. attach must run first to resolve the ApplicationVersionProvider binding.
 */
package com.amazon.mas.client.common.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationHelper$InjectionWrapper$$InjectAdapter extends Binding<ApplicationHelper.InjectionWrapper>
  implements Provider<ApplicationHelper.InjectionWrapper>, MembersInjector<ApplicationHelper.InjectionWrapper>
{
  private Binding<ApplicationVersionProvider> applicationVersionProvider;

  public ApplicationHelper$InjectionWrapper$$InjectAdapter()
  {
    // The false flag means this is not a singleton, so each get returns a fresh wrapper.
    super("com.amazon.mas.client.common.app.ApplicationHelper$InjectionWrapper", "members/com.amazon.mas.client.common.app.ApplicationHelper$InjectionWrapper", false, ApplicationHelper.InjectionWrapper.class);
  }

  public void attach(Linker linker)
  {
    this.applicationVersionProvider = (Binding<ApplicationVersionProvider>) linker.requestBinding("com.amazon.mas.client.common.app.ApplicationVersionProvider", ApplicationHelper.InjectionWrapper.class, getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this.applicationVersionProvider);
  }

  public ApplicationHelper.InjectionWrapper get()
  {
    ApplicationHelper.InjectionWrapper result = new ApplicationHelper.InjectionWrapper();
    injectMembers(result);
    return result;
  }

  /**
   * Can also be called on a wrapper created elsewhere to inject it after construction.
   */
  public void injectMembers(ApplicationHelper.InjectionWrapper object)
  {
    object.applicationVersionProvider = ((ApplicationVersionProvider)this.applicationVersionProvider.get());
  }
}

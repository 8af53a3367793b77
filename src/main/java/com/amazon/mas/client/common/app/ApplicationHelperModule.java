/*
 * Dagger module for ApplicationHelper.InjectionWrapper that includes ContextModule for the Context
 * and binds ApplicationVersionProvider to DefaultApplicationVersionProvider.
 */
package com.amazon.mas.client.common.app;

import com.amazon.android.dagger.application.ContextModule;

import dagger.Module;
import dagger.Provides;

@Module(injects = ApplicationHelper.InjectionWrapper.class, includes = ContextModule.class)
public class ApplicationHelperModule {
    @Provides
    ApplicationVersionProvider provideApplicationVersionProvider(
            DefaultApplicationVersionProvider impl) {
        return impl;
    }
}

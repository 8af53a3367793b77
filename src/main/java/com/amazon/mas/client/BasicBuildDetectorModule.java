/*
 * Binds BuildDetector to the singleton BasicBuildDetector, whose Context comes from the included
 * ContextModule.
 */
package com.amazon.mas.client;

import com.amazon.android.dagger.application.ContextModule;

import dagger.Module;
import dagger.Provides;

@Module(includes = ContextModule.class, library = true)
public class BasicBuildDetectorModule {
    @Provides
    BuildDetector provideBasicBuildDetector(BasicBuildDetector impl) {
        return impl;
    }
}

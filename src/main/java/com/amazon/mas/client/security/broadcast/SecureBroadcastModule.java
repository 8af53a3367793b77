/*
 * Dagger module that includes ContextModule and declares no bindings of its own.
 */
package com.amazon.mas.client.security.broadcast;

import com.amazon.android.dagger.application.ContextModule;

import dagger.Module;

@Module(includes = ContextModule.class)
public class SecureBroadcastModule {
}

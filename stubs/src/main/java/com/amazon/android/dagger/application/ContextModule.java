// Stand-in for the platform's Dagger module that provides the application Context; the app only names it in includes.
package com.amazon.android.dagger.application;

import dagger.Module;

@Module(library = true)
public class ContextModule {
}

// Stand-in for the platform's Dagger module that provides the application Context to object graphs.
package com.amazon.android.dagger.application;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module(library = true)
public class ContextModule {
    private final Context mContext;

    public ContextModule(Context context) {
        mContext = context.getApplicationContext();
    }

    @Provides
    Context provideContext() {
        return mContext;
    }
}

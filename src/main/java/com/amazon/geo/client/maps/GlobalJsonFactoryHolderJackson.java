/*
 * Holds one process-wide Jackson JSON factory and hands out object mappers built on it that ignore
 * unknown properties. The factory sits in an AtomicReference so it can be swapped while other
 * threads read it. Under moderate or stronger memory pressure it is replaced with a fresh plain
 * JsonFactory, and mappers created before the swap keep the factory they were given.
 */
package com.amazon.geo.client.maps;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;

import java.util.concurrent.atomic.AtomicReference;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;

@RegisteredComponent("jsonfactory-jackson")
public class GlobalJsonFactoryHolderJackson implements ApplicationComponent {

    /**
     * Instance field initializers run inside the constructor, so mFactory is already set when this
     * static field is assigned, even though it is declared further down.
     */
    private static final GlobalJsonFactoryHolderJackson sSingleton = new GlobalJsonFactoryHolderJackson();

    /**
     * Singleton, so the holder shouldn't be constructable.
     */
    private GlobalJsonFactoryHolderJackson() {
        // do nothing
    }

    public static GlobalJsonFactoryHolderJackson getInstance() {
        return sSingleton;
    }

    public JsonFactory getJsonFactory() {
        return mFactory.get();
    }

    public ObjectMapper createNewObjectMapper() {
        // Each call wraps whatever factory is current at that moment. With
        // FAIL_ON_UNKNOWN_PROPERTIES off, JSON fields with no matching Java property are skipped
        // instead of raising an error.
        ObjectMapper newMapper = new ObjectMapper(mFactory.get());

        newMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        return newMapper;
    }

    /**
     * The factory.
     */
    private final AtomicReference<JsonFactory> mFactory = new AtomicReference<JsonFactory>(new MappingJsonFactory());

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // do nothing
    }

    @Override
    public void onLowMemory() {
        // do nothing
    }

    @Override
    public void onTrimMemory(final int level) {
        // The swap happens only at TRIM_MEMORY_MODERATE or higher. The replacement is a plain
        // JsonFactory, so after it getJsonFactory returns a factory without the ObjectMapper codec
        // that MappingJsonFactory carries.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            mFactory.set(new JsonFactory());
        }
    }
}
